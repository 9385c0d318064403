/*
 * Wraps a list of banners; a new instance starts with an empty, non-null list.
 */
package com.galmetra.qmsd.function.entity;

import java.util.ArrayList;
import java.util.List;

public class BannerList {
    private List<BannerInfo> list;

    public BannerList() {
        list = new ArrayList<>();
    }

    public List<BannerInfo> getList() {
        return list;
    }
}
