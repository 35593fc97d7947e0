/*
 * Titled, ordered list of result entries, shown as one expandable group in the activity's result
 * list. getItems returns the list itself, so changes made through it show up in the group.
 */
package com.garsadex.vpn.client.detect;

import java.util.ArrayList;
import java.util.List;

public class DetectResultGroup
{
    private String                    title;
    private List<DetectResultEntry> items = new ArrayList<DetectResultEntry>();

    public DetectResultGroup(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return this.title;
    }

    public void addItem(DetectResultEntry entry)
    {
        items.add(entry);
    }

    public List<DetectResultEntry> getItems()
    {
        return this.items;
    }

    public DetectResultEntry getItem(int position)
    {
        return items.get(position);
    }

    public int size()
    {
        return items.size();
    }

    public void clear()
    {
        items.clear();
    }
}
