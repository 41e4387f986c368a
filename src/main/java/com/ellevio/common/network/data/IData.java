/*
 * Lets any parsed item be reset through this one method, whatever its concrete type.
 */
package com.ellevio.common.network.data;

/**
 * A parsed response item that can be reset.
 */
public interface IData {
	void clear();
}
