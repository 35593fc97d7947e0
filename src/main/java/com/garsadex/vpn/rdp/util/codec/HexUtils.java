package com.garsadex.vpn.rdp.util.codec;

/**
 * Hex text to bytes and back, two lowercase digits a byte.
 */
public class HexUtils
{
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String toHexString(byte[] data)
    {
        if (data == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data)
        {
            sb.append(HEX_DIGITS[(b >> 4) & 0xf]);
            sb.append(HEX_DIGITS[b & 0xf]);
        }
        return sb.toString();
    }

    /**
     * Reads pairs of hex digits in either case; a trailing odd digit and anything after the first
     * non-hex character are ignored. Null gives an empty array.
     */
    public static byte[] decode(String hex)
    {
        if (hex == null)
        {
            return new byte[0];
        }
        int count = hex.length() / 2;
        byte[] out = new byte[count];
        for (int i = 0; i < count; i++)
        {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0)
            {
                byte[] part = new byte[i];
                System.arraycopy(out, 0, part, 0, i);
                return part;
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
