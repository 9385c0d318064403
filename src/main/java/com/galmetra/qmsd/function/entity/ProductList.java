/*
 * Wraps a list of products; a new instance starts with an empty, non-null list.
 */
package com.galmetra.qmsd.function.entity;

import java.util.ArrayList;
import java.util.List;

public class ProductList {
    private List<ProductInfo> list;

    public ProductList() {
        list = new ArrayList<>();
    }

    public List<ProductInfo> getList() {
        return list;
    }
}
