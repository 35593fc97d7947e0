/*
 * Maps the integer acknowledgement codes 1 to 6 to named constants, with getValue for the number
 * and fromValue for the reverse lookup.
 */
package com.garsadex.vpn.client.service.timeqry;

public enum AckMessageType {
    ACK_QUERY(1), ACK_UPDATE(2), ACK_SHUTDOWN(3), ACK_NEWSESSION(4), ACK_CONNEC(5), ACK_QUERY_EXT(6);

    private int value;
    private AckMessageType(int _value){
        value = _value;
    }

    public int getValue(){
        return value;
    }

    /**
     * Each case returns the constant built with that same number, so fromValue(x.getValue()) gives
     * back x; any code outside 1 to 6, such as 0 or 7, throws IllegalArgumentException instead of
     * returning null.
     */
    public static AckMessageType fromValue(int _value){
        AckMessageType type;
        switch (_value) {
            case 1:
                type = ACK_QUERY;
                break;
            case 2:
                type =  ACK_UPDATE;
                break;
            case 3:
                type = ACK_SHUTDOWN;
                break;
            case 4:
                type = ACK_NEWSESSION;
                break;
            case 5:
                type = ACK_CONNEC;
                break;
            case 6:
                type = ACK_QUERY_EXT;
                break;
            default:
                throw new IllegalArgumentException("Invalid AckMessageType. Value is " + _value);
        }

        return type;
    }
}
