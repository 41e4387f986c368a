/*
 * Items are reached by index. add returns an int, and remove works either by index, returning the
 * item, or by item, returning a boolean.
 */
package com.ellevio.common.network.data;

/**
 * A list of parsed response items.
 */
public interface IDataList {
	void clear();

	int size();

	int add(IData data);

	IData remove(int index);

	boolean remove(IData data);

	IData get(int index);
}
