/*
 * Frames outgoing text and writes it to the push socket: an 8-character length header,
 * right-aligned with leading spaces, followed by the message.
 */
package com.minelor.push;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 消息发送处理
 * 
 */
public class WriteHandler {
	
	private Socket socket;

	public WriteHandler(Socket socket) {
		this.socket = socket;
	}

	public void write(String msg) throws IOException {
		String frame = packMessage(msg);
		Log.d("PushClient", "write length = " + msg.length());
		OutputStream out = socket.getOutputStream();
		DataOutputStream dout = new DataOutputStream(out);
		dout.write(frame.getBytes());
		dout.flush();
	}

	/**
	 * 给消息头增加一些字符使其达到指定长度
	 */
	public String packMessage(String msg) {
		// For "hello" the length 5 gets seven leading spaces, giving "       5hello". A length of
		// 8 or more digits gets no padding.
		String len = msg.length() + "";
		/* 将消息长度转换成指定字数（8位）的 */
		for (int i = 0; i < 8 - ("" + msg.length()).length(); i++) {
			len = " " + len;
		}
		return len + msg;
	}

}
