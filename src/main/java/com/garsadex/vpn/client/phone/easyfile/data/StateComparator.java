/*
 * Orders FileEntry objects by metadata index ascending, which groups transfer rows as download
 * (0), upload (1), then transferred (2).
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import com.garsadex.vpn.client.service.easyfile.FileEntry;

import java.util.Comparator;

class StateComparator implements Comparator
{

	public int compare(Object a, Object b)
	{
		return compareByState((FileEntry) a, (FileEntry) b);
	}

	/**
	 * Equal indexes return 0, so a stable sort keeps the earlier size order inside each group.
	 */
	public int compareByState(FileEntry src, FileEntry dis)
	{
		if (src.getMetadata().getIndex() < dis.getMetadata().getIndex())
		{
			return -1;
		}
		if (src.getMetadata().getIndex() > dis.getMetadata().getIndex())
		{
			return 1;
		}
		return 0;
	}
}
