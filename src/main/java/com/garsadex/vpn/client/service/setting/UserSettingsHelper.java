/*
 * Reads account flags from section 3 of SystemConfiguration and the stored phone number, and sends
 * password and phone changes to the server through VpnConfigLoader, reducing each reply to a
 * numeric code or -1.
 */
package com.garsadex.vpn.client.service.setting;

import com.garsadex.vpn.client.service.cache.VpnConfigLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户个人中心相关操作
 */
public class UserSettingsHelper {


    /**
     * Returns true when Other.isPubUser is missing or holds anything other than
     * SystemConfiguration.trueValue; only an exact trueValue yields false.
     */
    public static boolean isPubUser(){
        String ret = (String) SystemConfiguration.getInstance().getValue(3, "Other.isPubUser");
        if(ret == null) return true;
        return !ret.equals(SystemConfiguration.trueValue);
    }

    /**
     * Same rule as isPubUser, applied to Other.isExtern: a missing or non-true value gives true.
     */
    public static boolean isExternUser() {
        String ret = (String) SystemConfiguration.getInstance().getValue(3, "Other.isExtern");
        if(ret == null) return true;
        return !ret.equals(SystemConfiguration.trueValue);
    }

    public static String getTelephone(){
        String ret = (String)SettingManager.getInstance().lookupSetting("twfid.tel");
        // A missing number and an empty one both come back as an empty string, never null.
        if(ret == null || ret.length() == 0) return "";
        return ret;
    }

    /**
     * 修改密码
     * @param newPassword 新密码
     * @param priorPassword 原密码
     * @return 服务端返回码, 失败为-1
     */
    public int changePassword(String newPassword, String priorPassword){
        Map<String, String> params = new HashMap<String, String>();
        params.put("newpsw", newPassword);
        params.put("pripsw", priorPassword);
        String ret = (String)VpnConfigLoader.getInstance().requestWithMethod("/por/changepwd.csp?cknote=0&type=cs", params, "POST");
        if(ret == null) return -1;
        // The reply is trimmed and stripped of CR and LF, then must be all digits: a reply of "
        // 12" followed by CRLF yields 12, while "-2" or any text yields -1, since the pattern
        // admits no minus sign.
        ret = ret.trim().replaceAll("\\r","").replaceAll("\\n","");
        if(ret.matches("^\\d+$")) return Integer.parseInt(ret);
        return -1;
    }

    /**
     * 修改手机号
     * @param newTelephone 新手机号
     * @return 成功为0, 失败为-1
     */
    public int changeTelephone(String newTelephone){
        Map<String, String> params = new HashMap<String, String>();
        params.put("newtel", newTelephone);
        String ret = (String)VpnConfigLoader.getInstance().requestWithMethod("/por/changetelnum.csp?type=cs", params, "POST");
        if(ret == null) return -1;
        ret = ret.trim().replaceAll("\\r","").replaceAll("\\n","");
        int ret_i ;
        // Only a reply of exactly 0 stores the new number under twfid.tel and persists it with
        // saveTwfid; any other code is turned into -1, so callers only see 0 or -1.
        if(ret.matches("^\\d+$")){
            ret_i = Integer.parseInt(ret);
            if(ret_i == 0){
                SettingManager settingManager = SettingManager.getInstance();
                settingManager.putSetting("twfid.tel", newTelephone);
                settingManager.saveTwfid();
            }else{
                return -1;
            }
            return ret_i;
        }
        return -1;
    }

    /**
     * <p>是否允许更改手机号码</p>
     * Other.isPubUser 是否为公用用户
     * Other.chg_phone_enable 是否允许修改手机号
     * Other.auth_sms 是否开启短信认证
     */
    public static boolean canChangePhone(){
        // Requires isPubUser to be true and both Other.chg_phone_enable and Other.auth_sms to
        // equal trueValue; a missing value for either gives false.
        if(!isPubUser()) return false;
        String isTelchanged = (String)SystemConfiguration.getInstance().getValue(3, "Other.chg_phone_enable");
        if(isTelchanged == null)return false;
        String authtype = (String)SystemConfiguration.getInstance().getValue(3, "Other.auth_sms");
        if(isTelchanged.equals(SystemConfiguration.trueValue) && authtype != null && authtype.equals(SystemConfiguration.trueValue)) return true;
        return false;
    }

    /**
     * <p>是否允许修改密码</p>
     * Other.isPubUser 是否为公用用户
     * Other.isExtern
     * Other.chg_pwd_enable 是否允许修改密码
     */
    public static boolean canChangePassword(){
        // Requires both isPubUser and isExternUser to be true, and Other.chg_pwd_enable to equal
        // trueValue.
        if(!isPubUser() || !isExternUser()) return false;
        String isModify = (String)SystemConfiguration.getInstance().getValue(3, "Other.chg_pwd_enable");
        if(isModify==null || !isModify.equals(SystemConfiguration.trueValue)) return false;
        return true;
    }
}
