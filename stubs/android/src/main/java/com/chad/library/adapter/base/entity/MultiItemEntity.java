// Stand-in for BaseRecyclerViewAdapterHelper 2.x MultiItemEntity: an item that names its own view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    /** The view type; BaseMultiItemQuickAdapter maps it to a layout registered with addItemType. */
    int getItemType();
}
