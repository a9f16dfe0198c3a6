package com.taltalio.worker;

/**
 * One message of a query conversation, as AwesomeAdapter shows it.
 */
public class Message {

	private final String message;
	private final boolean mine;

	public Message(String message, boolean mine) {
		this.message = message;
		this.mine = mine;
	}

	public String getMessage() {
		return message;
	}

	public boolean isMine() {
		return mine;
	}

	// A query or a reply is never a status message.
	public boolean isStatusMessage() {
		return false;
	}
}
