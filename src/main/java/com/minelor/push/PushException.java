/*
 * Checked exception that PushClient.connect() throws, wrapping the cause of a failed connection
 * attempt.
 */
package com.minelor.push;

/**
 * 推送消息异常
 * 
 */
public class PushException extends Exception {

	public PushException() {
		super();
	}

	public PushException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
