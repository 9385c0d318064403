/*
 * Page of system messages. The list starts empty and non-null, and totalSize, which covers all
 * pages, is the only settable field.
 */
package com.galmetra.qmsd.function.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页的系统消息；totalSize为消息总数
 */
public class SystemMessageList {
    private int totalSize;
    private List<SystemMessage> list;

    public SystemMessageList() {
        list = new ArrayList<>();
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public List<SystemMessage> getList() {
        return list;
    }
}
