/*
 * Wraps a list of loan applications; a new instance starts with an empty, non-null list.
 */
package com.galmetra.qmsd.function.entity;

import java.util.ArrayList;
import java.util.List;

public class LoanProgressList {
    private List<LoanProgress> list;

    public LoanProgressList() {
        list = new ArrayList<>();
    }

    public List<LoanProgress> getList() {
        return list;
    }
}
