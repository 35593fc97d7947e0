/*
 * Plain mutable holder for one file operation result, with path, state, index, name, type and
 * count set through setters; the fields start as an empty path and name, state 0, index -1, type
 * "file" and count 0.
 */
package com.garsadex.vpn.client.service.easyfile;

/**
 * 文件操作的结果项
 */
public class FileOperation {
    /**
     * Returns "" rather than null until a path is set, since the field starts empty.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 文件路径
     */
    private String path = "";
    /**
     * 操作状态
     */
    private int state = 0;

    /**
     * 序号，默认-1
     */
    private int index = -1;

    /**
     * 文件名称
     */
    private String name = "";

    /**
     * 文件类型
     */
    private String type = "file";

    /**
     * 对象个数
     */
    private int count = 0;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
