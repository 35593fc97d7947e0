/*
 * Orders FileEntry objects by modified time, newest first: the larger time returns -1.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import com.garsadex.vpn.client.service.easyfile.FileEntry;

import java.util.Comparator;

class TimeComparator implements Comparator
{

	public int compare(Object a, Object b)
	{
		return compareByTime((FileEntry) a, (FileEntry) b);
	}

	/**
	 * For times 200 and 100 the result is -1, so the entry at 200 sorts ahead; equal times return
	 * 0.
	 */
	public int compareByTime(FileEntry src, FileEntry dis)
	{
		long l1 = src.getModifiedTime();
		long l2 = dis.getModifiedTime();
		if (l1 > l2)
		{
			return -1;
		}
		if (l1 < l2)
		{
			return 1;
		}
		return 0;
	}

}
