/*
 * Owns one TCP socket to the configured push server and the two helpers built on it: a ReadThread
 * that hands incoming frames to the listener, and a WriteHandler that frames outgoing text.
 * connect() blocks and is run from ConnectThread. disconnect() closes the socket and drops both
 * helpers, so send() does nothing until the next connect(). The connecting flag is only stored
 * here; callers set and clear it.
 */
package com.minelor.push;

import android.util.Log;

import com.minelor.tech.EdzConfig;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * PushClient
 * 
 */
public class PushClient {

    private Socket socket;
    private PushListener listener;
    private boolean connecting;
    private WriteHandler writeHandler;
    private ReadThread readThread;

    public PushClient(PushListener listener) {
        this.listener = listener;
    }

    /**
     * 与服务器建立链接
     * 
     * @throws PushException
     */
    public void connect() throws PushException {
        try {
            // 如果是当前是连接状态退出
            if (socket != null && socket.isConnected()) {
                Log.d("PushClient", "正在处于连接状态，无需再连接");
                return;
            }

            socket = new Socket(EdzConfig.SERVER_IP, EdzConfig.SERVER_PORT);
            readThread = new ReadThread(socket, listener);
            readThread.start();
            writeHandler = new WriteHandler(socket);
            Log.d("PushClient", "开始监听推送服务器");
            // The listener is told only after both helpers exist, because EdzService.onConnected
            // sends through writeHandler straight away.
            listener.onConnected();
        } catch (UnknownHostException e) {
            Log.e("PushClient", "unknown host ip=" + EdzConfig.SERVER_IP);
            // Every failure, including an unknown host, is wrapped in PushException; ConnectThread
            // then clears the connecting flag.
            throw new PushException("Connect raise an error!", e);
        } catch (Exception e) {
            throw new PushException("Connect raise an error!", e);
        }

    }

    public void send(String msg) {
        try {
            // Before any connect, or after disconnect(), there is no handler and the message is
            // dropped. Write errors are logged and are not passed to the listener.
            if (writeHandler != null) {
                writeHandler.write(msg);
            }
        } catch (IOException e) {
            Log.e("PushClient", "WriteHandler raise an error");
            e.printStackTrace();
        }
    }

    public void setConnecting(boolean b) {
        connecting = b;
    }

    /**
     * leave push server when connection exception or shutdown
     */
    public void disconnect() {
        Log.d("PushClient", "停止监听推送服务器");
        try {
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
            // With socket null, isConnected() returns false and the next connect() opens a fresh
            // socket.
            socket = null;
            readThread = null;
            writeHandler = null;
        } catch (IOException e) {
            Log.d("PushClient", "Close socket raise an error!");
        }
    }

    public boolean isConnected() {
        // Socket.isConnected() stays true after the socket is closed, so this turns false only
        // once disconnect() has cleared the field.
        return socket == null ? false : socket.isConnected();
    }

    public boolean isConnecting() {
        return connecting;
    }

}
