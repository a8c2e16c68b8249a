/*
 * One-method hook that hands over a message typed only as Object.
 */
package com.allanix.yyst.utils;

public interface SendMessage {
	public void Send(Object message);
}
