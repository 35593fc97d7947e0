/*
 * Orders FileEntry objects by the manager's current sort type: 0 by name, 1 by size, 2 by modified
 * time and 3 by extension. In every mode folders come before files. Names and extensions compare
 * case-insensitively, while size and time put the largest or newest first. compare only casts its
 * arguments and hands them to compareEntries.
 */
package com.garsadex.vpn.client.service.easyfile;

import java.util.Comparator;

class FileSortComparator implements Comparator {

    /**
     * mCurrentSortType is read on every comparison, not captured when the comparator is built.
     */
    final BaseFileManager fileManager;

    FileSortComparator(BaseFileManager fileManager){
        this.fileManager = fileManager;
    }
    @Override
    public int compare(Object object1, Object object2) {

        // Elements that are not FileEntry throw ClassCastException here.
        FileEntry baseFile1 = (FileEntry) object1;
        FileEntry baseFile2 = (FileEntry) object2;

        return this.compareEntries(baseFile1, baseFile2);
    }

    public int compareEntries(FileEntry baseFile1, FileEntry baseFile2) {
        int result = 0;

        switch (this.fileManager.mCurrentSortType) {
            case 0: // 按名称排序
                // 目录始终排在文件前面。如果文件1是目录，2是文件，返回-1
                if(baseFile1.isFolder() && !baseFile2.isFolder()) {
                    result = -1;
                }
                else if(baseFile1.isFolder() && baseFile2.isFolder())
                {
                    // 目录按照名字排序
                    result = baseFile1.getName().toLowerCase().compareTo(baseFile2.getName().toLowerCase());
                }
                else if(!baseFile1.isFolder() && baseFile2.isFolder())
                {
                    result = 1;
                }
                else{
                    // Names are lowered first; e.g. "b.txt" against "A.txt" compares "b.txt" with
                    // "a.txt" and returns positive, so "A.txt" sorts first.
                    result = baseFile1.getName().toLowerCase().compareTo(baseFile2.getName().toLowerCase());
                }
                break;
            case 1: // 按大小降序
                if(baseFile1.isFolder() && !baseFile2.isFolder())
                {
                    result = -1;
                }
                else if(!baseFile1.isFolder() && baseFile2.isFolder())
                {
                    result = 1;
                }
                else if(baseFile1.isFolder() && baseFile2.isFolder())
                {
                    // 目录按照名字排序
                    result = baseFile1.getName().toLowerCase().compareTo(baseFile2.getName().toLowerCase());
                }
                else {
                    // 文件按照文件大小降序排序
                    if (baseFile1.getSize() > baseFile2.getSize()) {
                        // Larger first: sizes 200 and 100 give -1, so the 200-byte file comes
                        // first; equal sizes return 0 with no name tie-break.
                        result = -1;
                    } else if (baseFile1.getSize() == baseFile2.getSize()) {
                        result = 0;
                    } else {
                        result = 1;
                    }
                }

                break;

            case 2: // 按修改时间降序
                // Unlike the other modes, two folders here are ordered by modified time, newest
                // first, not by name.
                if(baseFile1.isFolder() && !baseFile2.isFolder())
                {
                    result = -1;
                }
                else if(!baseFile1.isFolder() && baseFile2.isFolder())
                {
                    result = 1;
                }
                else if (baseFile1.getModifiedTime() > baseFile2.getModifiedTime()) {
                    result = -1;
                } else if (baseFile1.getModifiedTime() == baseFile2.getModifiedTime()) {
                    result = 0;
                } else {
                    result = 1;
                }

                break;

            case 3: // 按扩展名排序
            {
                // 比较顺序，目录、文件
                if(baseFile1.isFolder() && !baseFile2.isFolder())
                {
                    result = -1;
                }
                else if(baseFile1.isFolder() && baseFile2.isFolder())
                {
                    result = baseFile1.getName().toLowerCase().compareTo(baseFile2.getName().toLowerCase());
                }
                else if(!baseFile1.isFolder() && baseFile2.isFolder())
                {
                    result = 1;
                }
                else{
                    String fileName1 = baseFile1.getName();
                    String fileName2 = baseFile2.getName();

                    // The extension is the text after the last dot, or empty when there is none;
                    // e.g. "a.TXT" against "b.doc" compares "txt" with "doc", so "b.doc" comes
                    // first, and a name with no dot precedes both.
                    int index1 = fileName1.lastIndexOf(".");
                    int index2 = fileName2.lastIndexOf(".");

                    String pattern1 = "";
                    String pattern2 = "";

                    if (index1 != -1){
                        pattern1 = fileName1.substring(index1+1);
                    }

                    if (index2 != -1){
                        pattern2 = fileName2.substring(index2+1);
                    }

                    // Files with the same extension return 0; their names are not compared.
                    result = pattern1.toLowerCase().compareTo(pattern2.toLowerCase());
                }
            }
                break;

            default:
                // Any other sort type treats all entries as equal.
                result = 0;
                break;
        }

        return result;
    }
}
