package com.galvevo.chdhd.common.view.datepiker;

/**
 * Adapter interface for wheel.
 */
public interface WheelAdapter {
    /**
     * Gets items count
     * @return the number of items in wheel
     */
    int getItemsCount();

    /**
     * Gets a wheel item by index.
     * @param index the item index
     * @return the wheel item text
     */
    String getItem(int index);

    /**
     * Gets the maximum length of the wheel items.
     */
    int getMaximumLength();
}
