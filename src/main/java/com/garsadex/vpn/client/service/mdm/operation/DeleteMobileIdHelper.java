package com.garsadex.vpn.client.service.mdm.operation;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.utils.DesUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.network.HttpsClient;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMobileIdHelper {

    private final int DEFAULT_RETRY_DELAY = 1000 * 60;//重试间隔

    private HandlerThread mHandlerThread;
    Runnable mPostTask;//上报任务
    Handler mHandler;
    Context mContext;
    static String cipherKey = "CIPHER_KEY_PLACEHOLDER";


    public DeleteMobileIdHelper(Context context) {
        mContext = context;
        mHandlerThread = new HandlerThread("PostThread");
        mHandlerThread.start();
        mHandler = new DeleteMobileIdHandler(this, mHandlerThread.getLooper());
    }

    public void startReporting() {
        mPostTask = new DeleteStatusTask(this);
        mHandler.post(mPostTask);
    }

    /**
     * 发送消息
     * @param url:服务器地址
     * @param data:消息内容
     * @param msgType：消息类型,report或check或delete
     * @param retry：上报失败重试的任务
     */
    final void sendRecord(String url, String data, String msgType, Runnable retry) {
        Boolean isPostSuccess = true;
        try {
            String hardwareId = EMMUtils.getHardwareId(mContext);
            String checkCode = EMMUtils.generateRandomString(8)
                    + "KEY_PART_PLACEHOLDER" + hardwareId;
            String content = "record=" + URLEncoder.encode(DesUtils.encrypt(data,
                    checkCode),"UTF-8") + "&channel=ext" + "&type=" + msgType;
            HttpsClient client = new HttpsClient();
            final String ENC = "UTF-8";
            String response = client.post(url, null, content, ENC, null);
            Log.logDebug("DeleteMobileId", "response:" + response);
            isPostSuccess = handleResponse(response, msgType);
        } catch (Exception ex) {
            isPostSuccess = false;
            Log.logErrorThrowable("DeleteMobileId", "post fail!",ex);
        }


        //如果当前未能成功上报，延迟后重新发送该任务
        if (!isPostSuccess) {
            long delayMillis = DEFAULT_RETRY_DELAY;
            mHandler.postDelayed(retry, delayMillis);
        } else {
            Log.logInfo("DeleteMobileId", "Sucess!Stop task.");
        }
    }
    /**
     * 处理响应
     * @param response
     * @param msgType
     * @return：true:成功，false:失败
     */
    private Boolean handleResponse(String response, String msgType) {
        //解析返回消息中的code：0:成功 -1:消息有误 -2:服务器存在此id -3:没有查到这条记录
        Boolean result = true;
        int resultCode = -5;
        if (response == null) {
            Log.logError("DeleteMobileId", "Invalid response");
            result = false;
        } else if (!"report".equals(msgType)&&!"check".equals(msgType)
                &&!"delete".equals(msgType)) {
            result = false;
            Log.logError("DeleteMobileId", "Invalid response");
        } else{
            resultCode = parseResultCode(response);
            if ("report".equals(msgType)) {
                switch (resultCode) {
                    case 0:
                        Log.logDebug("DeleteMobileId", "上报成功");
                        break;
                    case -1:
                        result = false;
                        Log.logError("DeleteMobileId", "The post msg is invalid!");
                        break;
                    case -2:
                        Log.logDebug("DeleteMobileId", "服务器存在此id");
                        Log.logDebug("DeleteMobileId", "server has the mobileId");
                        break;
                    default:
                        result = false;
                        Log.logErrorFormat("DeleteMobileId","invalid response:%d",resultCode);
                        break;
                }
            } else if ("check".equals(msgType)) {
                switch (parseResultCode(response)) {
                    case 0:
                        //check返回0表示服务器不存在该条id
                        mHandler.sendEmptyMessage(1);
                        return result;
                    case -1:
                        result = false;
                        Log.logError("DeleteMobileId", "The post msg is invalid!");
                        break;
                    case -2:
                        Log.logDebug("DeleteMobileId", "server has the mobileId");
                        //服务器仍存在该id，稍后重试
                        result = false;
                        Log.logError("DeleteMobileId", "The post msg is invalid!");
                        break;
                    default:
                        result = false;
                        Log.logError("DeleteMobileId", "invalid response");
                        return result;
                }
            } else if ("delete".equals(msgType)) {
                switch (resultCode) {
                    case 0:
                        Log.logDebug("DeleteMobileId", "delete success");
                        sendDeleteBroadcast();//删除数据成功，上报id已成功
                        break;
                    case -1:
                        result = false;
                        Log.logError("DeleteMobileId", "delete data fail");
                        break;
                    case -3:
                        Log.logDebug("DeleteMobileId", "do not have data");
                        sendDeleteBroadcast();//没有查到记录，上报id已成功
                        break;
                    default:
                        result = false;
                        Log.logErrorFormat("DeleteMobileId","invalid response:%d",resultCode);
                        break;
                }
            } else {
                result = false;
                Log.logErrorFormat("DeleteMobileId", "unknown msg type:%s", msgType);
            }
        }
        return result;
    };
    private int parseResultCode(String data) {
      //解析json字符串
        int resultCode = -5;
        try {
            JSONObject jsonObject = new JSONObject(data);
            resultCode = jsonObject.getInt("code");
        } catch (JSONException ex) {
            Log.logErrorThrowable("DeleteMobileId","Invalid argument",ex);
        }
        return resultCode;
    }

    /**
     * 发送删除mobileId的广播
     *
     * */
    private void sendDeleteBroadcast() {
        Intent intent = new Intent("com.garsadex.vpn.client.mdm.delete.mobile");
        mContext.sendBroadcast(intent);
    }
}
