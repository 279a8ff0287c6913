/*
 * An ArrayList that also carries a tag saying whether it holds prices or areas; the tag is null
 * until set.
 */
package com.telrifen.realestate.components;

import java.util.ArrayList;

public class ItemList<T> extends ArrayList<T> {

    public enum ItemType {
        TYPE_PRICE, TYPE_AREA
    }

    private ItemType itemType;

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }
}
