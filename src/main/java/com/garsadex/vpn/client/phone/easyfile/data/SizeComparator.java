/*
 * Orders FileEntry objects by metadata length, smallest first, with 0 for equal lengths;
 * TransferFileAdapter.sortFiles uses it as the first of two sorts.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import com.garsadex.vpn.client.service.easyfile.FileEntry;

import java.util.Comparator;

class SizeComparator implements Comparator
{
	/**
	 * Raw Comparator, so any argument that is not a FileEntry fails the cast.
	 */
	public int compare(Object a, Object b)
	{
		return compareBySize((FileEntry)a, (FileEntry)b);
	}
	
	public int compareBySize(FileEntry src, FileEntry dis)
	{
		if (src.getMetadata().getLength() > dis.getMetadata().getLength())
		{
			return 1;
		}
		if (src.getMetadata().getLength() == dis.getMetadata().getLength())
		{
			return 0;
		}
		return -1;
	}
}
