package com.lorlania.meifeng.pickerview.adapter;

/**
 * Wheel adapter
 * 
 */
public interface WheelAdapter<T> {

	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text or null
	 */
	T getItem(int index);

	/**
	 * Counterpart of getItem: returns the index of the given item.
	 */
	int indexOf(T o);
}
