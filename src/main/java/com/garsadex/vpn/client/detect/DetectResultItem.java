/*
 * One row of the connection test table, with name, status, network, elapsed time, URL and address,
 * plus a level that picks its text colour. toRowStrings lists the fields in COLUMN_LABELS_ALT
 * order, where URL and address are swapped compared with COLUMN_LABELS and COLUMN_KEYS.
 */
package com.garsadex.vpn.client.detect;

import com.garsadex.vpn.client.awork.std.R;

/**
 * ClassName:DetectResultItem (描述一个网络测试项在UI中显示的格式)<br/>
 */
public class DetectResultItem
{
    /**
     * 列的宽度
     */
    public static final int[]    COLUMN_WIDTHS      = {10, 10, 10, 10, 20, -1};
    /**
     * 列的名称
     */
    public static final String[] COLUMN_LABELS      = {"名称", "状态", "网络", "耗时(ms)", "URL", "IP"};
    /**
     * Same labels with the last two swapped, matching the order used by toRowStrings.
     */
    public static final String[] COLUMN_LABELS_ALT  = {"名称", "状态", "网络", "耗时(ms)", "IP", "URL"};
    /**
     * 列名称的K值
     */
    public static final String[] COLUMN_KEYS        = {"name", "status", "network", "use", "url", "address"};

    public String name;
    public String status;
    public String network;
    public String url;
    public String address;
    public int    useTime;

    public int getLevelColor()
    {
        // LEVEL_COLORS is indexed by the level ordinal, so ordinal 4 gives red_text.
        return LEVEL_COLORS[level.ordinal()];
    }

    public int flag = 0;

    /**
     * 不同级别的颜色
     */
    public static final int[] LEVEL_COLORS = {R.color.normal_text, R.color.normal_text, R.color.notify_text,
            R.color.warn_text, R.color.red_text};

    DetectLevel level = DetectLevel.LEVEL_NORMAL;

    public DetectResultItem(String name, String value, String othet, String url, int used, String address,
            DetectLevel level)
    {
        // Rows built without flags get a flag of 0.
        this(name, value, othet, url, used, address, level, 0);
    }

    public DetectResultItem(String name, String value, String othet, String url, int used, String address,
            DetectLevel level, int flags)
    {
        this.name = name;
        this.status = value;
        this.network = othet;
        this.url = url;
        this.useTime = used;
        this.address = address;
        this.level = level;
        this.flag = flags;
    }

    public String[] toRowStrings()
    {
        // Sized from COLUMN_LABELS_ALT, so the row always has six cells.
        String row[] = new String[DetectResultItem.COLUMN_LABELS_ALT.length];
        row[0] = name;
        row[1] = status;
        row[2] = network;
        row[3] = String.valueOf(useTime);
        row[4] = address;
        row[5] = url;
        return row;
    }

}
