/*
 * Orders map entries whose values are FileEntry objects by their metadata: higher mode first, then
 * lower offset first within the same mode. Each value must carry metadata, since it is read
 * without a check.
 */
package com.garsadex.vpn.client.service.easyfile;

import java.util.Comparator;
import java.util.Map;

class TransferSortComparator implements Comparator
{
    final TransferFM transferFm;

    TransferSortComparator(TransferFM transferfm)
    {
        transferFm = transferfm;
    }

    public int compare(Object o1, Object o2)
    {
        return compareEntries((Map.Entry)o1, (Map.Entry)o2);
    }

    public int compareEntries(Map.Entry<String, FileEntry> entry, Map.Entry<String, FileEntry> entry1)
    {
        FileEntry entry_a = (FileEntry)entry.getValue();
        FileEntry entry_b = (FileEntry)entry1.getValue();
        FileMetadata meta_data1 = entry_a.getMetadata();
        FileMetadata meta_data2 = entry_b.getMetadata();

        // Example: modes 2 and 1 give -1, so mode 2 sorts first. Equal modes with offsets 10 and
        // 20 also give -1, so offset 10 sorts first.
        if(meta_data1.getMode() < meta_data2.getMode())
            return 1;
        if(meta_data1.getMode() > meta_data2.getMode())
            return -1;
        if(meta_data1.getMode() == meta_data2.getMode())
        {
            if(meta_data1.getOffset() > meta_data2.getOffset())
                return 1;
            return meta_data1.getOffset() != meta_data2.getOffset() ? -1 : 0;
        } else
        {
            return 0;
        }
    }
}
