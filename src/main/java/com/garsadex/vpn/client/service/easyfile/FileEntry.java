/*
 * Models one cloud file or folder. fromMap fills an entry from a response map, getSpaceId and
 * getRelativePath read segments of its slash-separated path, and copy duplicates it. Equality and
 * hashing both rest on name, path and the metadata hash, so entries that match in those three are
 * interchangeable in sets and maps. Sorting a file list is done by FileSortComparator; compareTo
 * defers to compareEntry.
 */
package com.garsadex.vpn.client.service.easyfile;

import java.util.Map;
import java.util.Objects;

public class FileEntry implements Comparable {
    /** 文件名 */
    private String name = " ";

    /** 是否是目录 */
    private boolean folder = false;

    /** 文件路径 */
    private String path = " ";

    /**
     * Has no accessor here; copy is the only code that reads or writes it.
     */
    private boolean hidden;
    /**
     * 文件父目录
     */
    private String parentDir = "";

    /**
     * 修改时间 单位 ms / 毫秒
     */
    private long modifiedTime = 0L;

    /**
     * 文件大小 单位:字节 byte
     */
    private long size = 0L;

    /**
     * 扩展字段，文件后缀名
     */
    private String extension = "file";

    /**
     * Caller-attached object; copy sets it to null, so a copied entry never carries the original's
     * tag.
     */
    private Object tag;

    /**
     * Starts as a fresh FileMetadata whose hash takes part in equals and hashCode; fromMap leaves
     * it at its defaults.
     */
    private FileMetadata metadata = new FileMetadata();

    @Override
    public Object clone() {
        return copy();
    }

    public FileEntry() {

    }

    @Override
    public int compareTo(Object o) {
        return compareEntry((FileEntry)o);
    }

    public String getParentDir() {
        return parentDir;
    }

    public void setParentDir(String parentDir) {
        this.parentDir = parentDir;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FileMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(FileMetadata metadata) {
        this.metadata = metadata;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public Object getTag() {

        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * 功能描述: 从 path 中以斜杠分隔的第三段解析 SpaceId
     *
     * @return SpaceId，path 为空时返回 -1
     */
    public int getSpaceId() {
        // E.g. path "/x/7/a" splits into "", x, 7, a, so element 2 is "7" and the result is 7; a
        // path with fewer than three parts or a non-numeric third part throws instead.
        String spaceId = "-1";
        if (this.path == null || this.path.equals("")) {
            return Integer.parseInt(spaceId);
        }
        String[] pathElements = this.path.split("/");
        spaceId = pathElements[2];
        return Integer.parseInt(spaceId);
    }

    /**
     * 功能描述: 解析 path，提取第三级之后的各级名称，以反斜杠连接
     *
     * @return 以反斜杠连接的路径，无下级时返回空串
     */
    public String getRelativePath() {
        StringBuilder result = new StringBuilder();
        if (this.path == null || this.path.equals("")) {
            return result.toString();
        }
        // E.g. "/s/12/docs/a.txt" splits into "", s, 12, docs, a.txt; parts from index 3 on give
        // "docs\a.txt", while "/s/12" gives the empty string.
        String[] elements = this.path.split("/");
        if (elements == null || elements.length <= 3) {
            return result.toString();
        }

        for (int i = 3; i < elements.length; i++) {
            if ( i != elements.length - 1 ) {
                result.append(elements[i]).append('\\');
            } else {
                // 最后一个元素
                result.append(elements[i]);
            }
        }

        return result.toString();
    }


    /**
     * 总是返回 -1
     *
     * @param another
     * @return -1
     */
    public int compareEntry(FileEntry another) {
        return -1;
    }

    @Override
    public boolean equals(Object another) {
        if (another == null || !(another instanceof FileEntry)) {
            return false;
        }

        FileEntry otherEntry = (FileEntry)another;

        if ( otherEntry == null || otherEntry.getMetadata() == null) {
            return false;
        }

        FileMetadata selfMeta = this.getMetadata();
        FileMetadata otherMeta = otherEntry.getMetadata();
        if (selfMeta == null || otherMeta == null) {
            return false;
        }

        // Name, path and hash are compared by calling equals on this entry's values, so all three
        // must be non-null on this side.
        return this.getName().equals(otherEntry.getName()) &&
                this.getPath().equals(otherEntry.getPath()) &&
                selfMeta.getHash().equals(otherMeta.getHash());
    }

    @Override
    public int hashCode() {
        FileMetadata selfMeta = this.getMetadata();
        // Uses the same three values as equals, with null metadata hashed as null, so equal
        // entries get equal hash codes.
        return Objects.hash(this.getName(), this.getPath(), selfMeta == null ? null : selfMeta.getHash());
    }

    /**
     * 功能描述: 由云文件 response中 文件成员信息构造为文件对象
     * @return 新建的文件对象
     */
    FileEntry fromMap(String indexPath, Map<String, Object> fileMap) {
        // last_modify holds seconds; e.g. "1700" becomes 1700000 ms, and a missing, empty or
        // non-numeric value leaves 0.
        String modifyTime = (String)fileMap.get("last_modify");
        long time = 0L;
        if ( modifyTime != null && !modifyTime.equals("")) {
            try {
                time = Long.parseLong(modifyTime) * 1000L;
            } catch (NumberFormatException e) {
                time = 0L;
            }
        }
        // size is parsed without a guard, so a missing or non-numeric size throws out of fromMap
        // instead of defaulting.
        long fileSize = Long.parseLong((String)fileMap.get("size"));

        FileEntry cloudFile = new FileEntry();
        String temp_name = (String) fileMap.get("name");
        // E.g. "dir/sub/a.txt" becomes "a.txt".
        if ( temp_name.contains("/")) {
            // 名称带有路径前缀时只保留最后一段
            int index = temp_name.lastIndexOf("/");
            if ( index != -1 ) {
                temp_name = temp_name.substring(index + 1);
            }
        }
        cloudFile.setName(temp_name);
        String type = (String)fileMap.get("type");
        // Only the exact string "1" marks a folder; any other type value gives a file.
        boolean isFolder = type.equals("1");
        cloudFile.setFolder(isFolder);
        final String parentPath = indexPath;
        // The path is indexPath as passed, without the name appended, so entries built with the
        // same indexPath share one path.
        cloudFile.setPath(parentPath);
        cloudFile.setModifiedTime(time);
        cloudFile.setSize(fileSize);
        // Folders get "folder"; files take the text after the last dot, e.g. "a.tar.gz" gives
        // "gz", "README" gives "file" and "x." gives the empty string.
        String extension = "";
        if ( isFolder ) {
            extension = "folder";
        } else {
            int index = temp_name.lastIndexOf(".");
            if ( index == -1 ) {
                extension = "file";
            } else {
                extension = temp_name.substring(index + 1);
            }
        }
        cloudFile.setExtension(extension);
        return cloudFile;
    }

    public FileEntry copy() {
        // Strings are duplicated, metadata goes through FileMetadata.copy, which drops its byte
        // data, and tag becomes null.
        FileEntry entry = new FileEntry();
        entry.name = new String(this.name);
        entry.folder = this.folder;
        entry.path = new String(this.path);
        entry.modifiedTime = this.modifiedTime;
        entry.size = this.size;
        entry.extension = new String(this.extension);
        entry.hidden = this.hidden;
        entry.parentDir = new String(this.parentDir);
        entry.tag = null;
        entry.metadata = this.metadata.copy();
        return entry;
    }
}
