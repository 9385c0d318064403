/*
 * Read-only bound bank card; with no setters, its fields are filled directly, for example by a
 * JSON mapper.
 */
package com.galmetra.qmsd.function.entity;

/**
 * 已绑定的银行卡
 */
public class BankCard {
    private String id; // 银行卡id，删除时作为bank_id
    private String bankName; // 银行名
    private String cardNum; // 卡号
    private String typeName; // 卡类型，如储蓄卡

    public String getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardNum() {
        return cardNum;
    }

    public String getTypeName() {
        return typeName;
    }
}
