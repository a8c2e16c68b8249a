/* Stand-in for the Easemob chat SDK: listener of the chat connection state. */
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
