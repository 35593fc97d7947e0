/*
 * Holds the settings for a text watermark as public fields, and copies them into an Android Bundle
 * or into a one-line readable string.
 */
package com.garsadex.vpn.client.service.setting;

import android.os.Bundle;

/**
 * 添加字符水印的一系列参数
 *
 */
public class TextOverlayStyle {
    /**
     * Only bit 0x1 of flags is read in this class, by isFlagSet; other bits are passed through
     * toBundle unchanged.
     */
    public int          flags;              /* 标志位 */
    public String       text;               /* 水印文本字符串 */
    public int          textColor;          /* 字体颜色 */
    public int          textSize;           /* 字体大小 */
    public int          borderColor;        /* 水印边框颜色 */
    public int          borderSize;         /* 水印边框的宽度 */
    public int          gradient;           /* 水印渐变色 */
    public int          horizontalSpacing;  /* 水印水平间距 */
    public int          lineSpacing;        /* 水印行间距 */

    /**
     * Tests the lowest bit only: flags 3 gives true, flags 2 gives false.
     */
    public boolean isFlagSet() {
        return (flags & 0x1) != 0;
    }


    /**
     * Each Bundle key equals its field name, so a reader must use the same strings; a null text is
     * stored as a null string entry.
     */
    public Bundle toBundle(){
        Bundle bundle = new Bundle();
        bundle.putInt("flags", flags);
        bundle.putString("text", text);
        bundle.putInt("textColor", textColor);
        bundle.putInt("textSize", textSize);
        bundle.putInt("borderColor", borderColor);
        bundle.putInt("borderSize", borderSize);
        bundle.putInt("gradient", gradient);
        bundle.putInt("horizontalSpacing", horizontalSpacing);
        bundle.putInt("lineSpacing", lineSpacing);
        return bundle;
    }

    @Override
    public String  toString(){
        StringBuilder stringBuilder = new StringBuilder();
        // Both colors are printed as unsigned hex without a prefix, for example 0xFFFF0000 as
        // ffff0000; every other number is printed in decimal.
        stringBuilder.append("{")
                .append("flags=").append(flags)
                .append(", text=").append(text)
                .append(", textColor=").append(Integer.toHexString(textColor))
                .append(", textSize=").append(textSize)
                .append(", borderColor=").append(Integer.toHexString(borderColor))
                .append(", borderSize=").append(borderSize)
                .append(", gradient=").append(gradient)
                .append(", horizontalSpacing=").append(horizontalSpacing)
                .append(", lineSpacing=").append(lineSpacing)
                .append("}");

        return stringBuilder.toString();
    }

}
