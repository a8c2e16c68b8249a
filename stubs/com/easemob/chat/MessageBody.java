/* Stand-in for the Easemob chat SDK: a message's text body; toString() gives the SDK's form txt:"<text>". */
package com.easemob.chat;

public class MessageBody {
	private final String message;

	MessageBody(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "txt:\"" + message + "\"";
	}
}
