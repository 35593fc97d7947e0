package com.garsadex.vpn.client.service.auth.task;

/**
 * 鉴权任务类型。
 */
public enum AuthTaskType {
    /**
     * MDM注册。
     */
    TYPE_MDM_REGISTER,
    /**
     * 获取登录界面的密码输入框验证码。
     */
    TYPE_REFRESH,
    /**
     * 重新获取短信。
     */
    TYPE_REACQUIRE_SMS,
    /**
     * 取消任务。
     */
    TYPE_CANCEL,
    /**
     * 初始化VPN配置。
     */
    TYPE_INIT_VPN_CONFIG,
    /**
     * 登出。
     */
    TYPE_LOGOUT,
    /**
     * 获取密码策略。
     */
    TYPE_PASSWORD_POLICY,
}
