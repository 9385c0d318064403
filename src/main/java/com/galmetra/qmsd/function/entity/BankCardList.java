/*
 * Wraps a list of bank cards; the constructor sets an empty list, so a new instance never returns
 * null.
 */
package com.galmetra.qmsd.function.entity;

import java.util.ArrayList;
import java.util.List;

public class BankCardList {
    private List<BankCard> list;

    public BankCardList() {
        list = new ArrayList<>();
    }

    public List<BankCard> getList() {
        return list;
    }
}
