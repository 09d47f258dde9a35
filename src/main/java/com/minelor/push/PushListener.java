/*
 * Callbacks that PushClient and ReadThread use to report connection, messages, close and read
 * errors.
 */
package com.minelor.push;

/**
 * PushClient listener
 * 
 */
public interface PushListener {
	public void onConnected();

	public void onClose();

	public void onMessage(String msg);

	public void onError(Exception ex);

}
