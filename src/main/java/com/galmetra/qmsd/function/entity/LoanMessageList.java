/*
 * Page of loan messages. The list starts empty and non-null, and totalSize, which covers all
 * pages, is the only settable field.
 */
package com.galmetra.qmsd.function.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页的借款消息；totalSize为消息总数
 */
public class LoanMessageList {
    private int totalSize;
    private List<LoanMessage> list;

    public LoanMessageList() {
        list = new ArrayList<>();
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public List<LoanMessage> getList() {
        return list;
    }
}
