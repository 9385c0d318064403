/*
 * Wraps the ticker entries; a new instance starts with an empty, non-null list.
 */
package com.galmetra.qmsd.function.entity;

import java.util.ArrayList;
import java.util.List;

public class LoanMsgList {
    private List<LoanMsg> list;

    public LoanMsgList() {
        list = new ArrayList<>();
    }

    public List<LoanMsg> getList() {
        return list;
    }
}
