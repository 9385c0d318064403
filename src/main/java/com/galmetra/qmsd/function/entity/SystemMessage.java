/*
 * One system message; isRead is the only settable field, so a list item can be flipped to read in
 * place.
 */
package com.galmetra.qmsd.function.entity;

/**
 * 一条系统消息
 */
public class SystemMessage {
    private String id; // 消息id
    private String content; // 消息内容
    private int isRead; // 1已读，其他未读

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
