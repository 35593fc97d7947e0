package com.garsadex.vpn.client.phone.activitylock;

import java.util.ArrayList;
import java.util.List;

public class PatternCodec {
    // 标识数字表示的位置
    private static final char[][] LABELS = {
            {'A', 'B', 'C'},
            {'D', 'E', 'F'},
            {'G', 'H', 'I'},
    };

    // 图案转换为字符串
    public static String toPatternString(List<LockRecord> list) {
        StringBuilder builder = new StringBuilder(9);
        for (LockRecord lockRecord : list) {
            builder.append(LABELS[lockRecord.getRow()][lockRecord.getColumn()]);
        }
        return builder.toString();
    }

    // 字符串转换为图案
    public static List<LockRecord> fromPatternString(String pattern) {
        List<LockRecord> list = new ArrayList<>(9);
        for (int i = 0; i < pattern.length(); i++) {
            // 65 is the code of 'A', so 'E' gives 4: row 1, column 1. 'J' gives row 3, and a char
            // below 'A' gives a negative column; either makes the whole result null. An empty
            // string gives an empty list.
            int row = (pattern.charAt(i) - 65) / 3;
            int column = (pattern.charAt(i) - 65) % 3;
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                list = null;
                break;
            }
            list.add(LockRecord.of(row, column));
        }
        return list;
    }
}
