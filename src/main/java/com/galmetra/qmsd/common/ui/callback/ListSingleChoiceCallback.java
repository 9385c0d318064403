package com.galmetra.qmsd.common.ui.callback;

/**
 * 列表单选回调
 */
public interface ListSingleChoiceCallback {

    /**
     * @param item 选中的数据
     */
    void onDataSelected(Object item);
}
