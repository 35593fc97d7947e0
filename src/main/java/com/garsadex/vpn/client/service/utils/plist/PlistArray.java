package com.garsadex.vpn.client.service.utils.plist;

/**
 * A plist array.
 */
public class PlistArray extends ConfigItem {

    private final ConfigItem[] items;

    public PlistArray(ConfigItem... items) {
        this.items = items == null ? new ConfigItem[0] : items;
    }

    public ConfigItem[] getArray() {
        return items;
    }

    public ConfigItem[] getItems() {
        return items;
    }

    public int count() {
        return items.length;
    }

    /**
     * Returns the items as plain Java values: strings as String, numbers as Long, Double or
     * Boolean, data as byte[]; dicts and arrays are returned as they are.
     */
    public Object[] getValues() {
        Object[] values = new Object[items.length];
        for (int i = 0; i < items.length; i++) {
            ConfigItem item = items[i];
            if (item instanceof PlistString) {
                values[i] = ((PlistString) item).getValue();
            } else if (item instanceof PlistNumber) {
                PlistNumber number = (PlistNumber) item;
                if (number.isBoolean()) {
                    values[i] = Boolean.valueOf(number.boolValue());
                } else if (number.isReal()) {
                    values[i] = Double.valueOf(number.doubleValue());
                } else {
                    values[i] = Long.valueOf(number.longValue());
                }
            } else if (item instanceof PlistData) {
                values[i] = ((PlistData) item).getBytes();
            } else {
                values[i] = item;
            }
        }
        return values;
    }

    @Override
    void appendXml(StringBuilder out, int level) {
        indent(out, level);
        if (items.length == 0) {
            out.append("<array/>\n");
            return;
        }
        out.append("<array>\n");
        for (ConfigItem item : items) {
            if (item == null) {
                new PlistString("").appendXml(out, level + 1);
            } else {
                item.appendXml(out, level + 1);
            }
        }
        indent(out, level);
        out.append("</array>\n");
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                out.append(", ");
            }
            out.append(items[i]);
        }
        return out.append(']').toString();
    }
}
