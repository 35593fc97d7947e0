/*
 * Lists the states of the VPN service, each with an int code, and maps states to display text
 * taken from string resources. fromCode turns a code back into a state, and getStatusText gives
 * the text shown for a state.
 */
package com.garsadex.vpn.l3vpn.service;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.utils.ResourceStrings;

/**
 * description: 描述VpnService当前服务的状态
 */
public enum VpnStatus
{
    /**
     * The code -1 has no case in fromCode, so NONE cannot be rebuilt from its code.
     */
    VPN_STATUS_NONE(-1),
    VPN_STATUS_INIT(0),
    VPN_STATUS_CONNECTED(1),
    VPN_STATUS_RECONNECTING(2),
    VPN_STATUS_DISCONNECTED(3),
    VPN_STATUS_EXIT(4);

    private int code;


    VpnStatus(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    public static VpnStatus fromCode(int val)
    {
        VpnStatus status = null;

        // Only codes 0 to 4 are accepted; any other value, -1 included, throws
        // IllegalArgumentException.
        switch (val)
        {
            case 0:
                status = VPN_STATUS_INIT;
                break;
            case 1:
                status = VPN_STATUS_CONNECTED;
                break;
            case 2:
                status = VPN_STATUS_RECONNECTING;
                break;
            case 3:
                status = VPN_STATUS_DISCONNECTED;
                break;
            case 4:
                status = VPN_STATUS_EXIT;
                break;
            default:
                throw new IllegalArgumentException("VpnStatus invalid valueof ,int is " + val);
        }
        return status;
    }

    public static String getStatusText(VpnStatus status)
    {
        String message = "";
        // INIT and RECONNECTING share the connecting text, NONE falls to the default and gives an
        // empty string, and a null status throws NullPointerException at the switch.
        switch (status)
        {
            case VPN_STATUS_INIT:
                message = ResourceStrings.getString(R.string.svpn_status_connecting);
                break;
            case VPN_STATUS_CONNECTED:
                message = ResourceStrings.getString(R.string.svpn_status_online);
                break;
            case VPN_STATUS_RECONNECTING:
                message = ResourceStrings.getString(R.string.svpn_status_connecting);
                break;
            case VPN_STATUS_DISCONNECTED:
                message = ResourceStrings.getString(R.string.svpn_status_offline);
                break;
            case VPN_STATUS_EXIT:
                message = ResourceStrings.getString(R.string.svpn_status_exit);
                break;
            default:
                break;
        }
        return message;
    }
}
