/*
 * Result sink for DifferentCallback: success receives the parsed value, and fail receives any
 * error.
 */
package com.easefun.polyvsdk.sub.auxilliary;

/**
 * 监听
 */
public interface IListener<T> {
	
	void success(T t);

	void fail(Throwable t);
}
