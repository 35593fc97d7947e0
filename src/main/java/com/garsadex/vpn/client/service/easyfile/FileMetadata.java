/*
 * Per-file metadata carried by FileEntry, made mostly of getters and setters; copy duplicates
 * every field except data, which the copy leaves null, and clone goes through copy.
 */
package com.garsadex.vpn.client.service.easyfile;

public class FileMetadata {
    private int level = -1; // 默认-1
    private long timestamp = 0L; // 默认0
    private int index = -1; // 默认-1
    private int count = -1; // 默认-1
    private String hash = ""; // 默认""
    /**
     * Has a setter but no getter here, and copy never carries it over.
     */
    private byte[] data;
    private String owner = ""; // 默认""
    private long offset; // 默认0
    private long length; // 默认0
    private int mode; // 默认-1
    private boolean encrypted; // 默认false
    private int retryLimit;

    /**
     * Calls copy rather than super.clone, so no CloneNotSupportedException can arise even though
     * the class does not implement Cloneable.
     */
    @Override
    protected Object clone() {
        return copy();
    }

    /**
     * Sets mode to -1 and retryLimit to 23, so new and copied instances do not hold the zero field
     * defaults for these two.
     */
    public FileMetadata() {
        hash = "";
        data = null;
        owner = "";
        offset = 0;
        length = 0;
        mode = -1;
        retryLimit = 23;
        encrypted = false;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    protected FileMetadata copy() {
        FileMetadata metadata = new FileMetadata();
        metadata.level = this.level;
        metadata.timestamp = this.timestamp;
        metadata.count = this.count;
        metadata.index = this.index;
        // hash and owner go through new String, which throws on null, so setting either to null
        // makes a later copy fail.
        metadata.hash = new String(this.hash);
        // data is dropped rather than shared, so a copy never holds the original byte array.
        metadata.data = null;
        metadata.owner = new String(this.owner);
        metadata.length = this.length;
        metadata.mode = this.mode;
        metadata.encrypted = this.encrypted;
        metadata.offset = this.offset;
        metadata.retryLimit = this.retryLimit;
        return metadata;
    }
}
