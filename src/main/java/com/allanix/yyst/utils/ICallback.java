/*
 * Untyped result hook; PostUtils passes one JSONObject, or null on failure.
 */
package com.allanix.yyst.utils;

public interface ICallback {
	public void execute(Object... objs);
}
