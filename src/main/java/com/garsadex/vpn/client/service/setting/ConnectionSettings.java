/*
 * Mutable holder for one connection profile: server and proxy addresses, port, credentials with an
 * auth type, certificate path, timeout, retry count, mode, and enabled and auto-connect flags,
 * plus the SettingManager passed in. Accessors only read and write the fields; nothing here
 * checks, saves or sends them.
 */
package com.garsadex.vpn.client.service.setting;

public class ConnectionSettings
{
    final SettingManager settingManager;
    private boolean      autoConnect;
    private int          authType;
    private boolean      enabled;
    private String       certPath;
    private int          mode;
    private String       password;
    private int          port;
    private String       proxyAddress;
    private int          retryCount;
    private String       serverAddress;
    private int          timeout;
    private String       userName;

    /**
     * Only the manager reference is set; every other field keeps its Java default (null, 0 or
     * false) until its setter runs, so the string getters can return null.
     */
    public ConnectionSettings(SettingManager settingmanager)
    {
        settingManager = settingmanager;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public int getAuthType()
    {
        return authType;
    }

    public void setAuthType(int authType)
    {
        this.authType = authType;
    }

    public String getServerAddress()
    {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress)
    {
        this.serverAddress = serverAddress;
    }

    public String getProxyAddress()
    {
        return proxyAddress;
    }

    public void setProxyAddress(String proxyAddress)
    {
        this.proxyAddress = proxyAddress;
    }

    public String getCertPath()
    {
        return certPath;
    }

    public void setCertPath(String certPath)
    {
        this.certPath = certPath;
    }

    public int getTimeout()
    {
        return timeout;
    }

    /**
     * No unit is attached here; timeout and retryCount are stored as the raw ints supplied.
     */
    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    public int getRetryCount()
    {
        return retryCount;
    }

    public void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }

    public int getPort()
    {
        return port;
    }

    /**
     * Any int is stored as given; nothing here limits it to the 0..65535 port range.
     */
    public void setPort(int port)
    {
        this.port = port;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public int getMode()
    {
        return mode;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public boolean isAutoConnect()
    {
        return autoConnect;
    }

    public void setAutoConnect(boolean autoConnect)
    {
        this.autoConnect = autoConnect;
    }
}
