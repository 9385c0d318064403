/*
 * Page of withdrawal records. The list starts empty and non-null, and totalSize, which covers all
 * pages, is the only settable field.
 */
package com.galmetra.qmsd.function.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页的提现记录；totalSize为记录总数
 */
public class WithdrawRecordList {
    private int totalSize;
    private List<WithdrawInfo> list;

    public WithdrawRecordList() {
        list = new ArrayList<>();
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public List<WithdrawInfo> getList() {
        return list;
    }
}
