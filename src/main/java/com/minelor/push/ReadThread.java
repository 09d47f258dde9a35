/*
 * Reads length-prefixed frames from the push socket until the stream ends or fails, handing each
 * payload to the listener as UTF-8 text. Each frame is an 8-byte header holding the payload length
 * as text, padded with spaces the way WriteHandler builds it, followed by that many bytes. The
 * loop ends without a callback if the socket is already closed, calls onClose on a short header or
 * a negative length, and calls onError on an IOException. In every case running is cleared so the
 * thread exits.
 */
package com.minelor.push;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Read server message thread
 * 
 */
public class ReadThread extends Thread {

    private Socket socket;
    private boolean running = true;
    private PushListener listener;

    public ReadThread(Socket socket, PushListener listener) {
        this.socket = socket;
        this.listener = listener;
    }

    /**
     * Trimming removes the padding, so "      12" gives 12. Text that is not a number is logged
     * and yields 0, which the caller skips as an empty frame.
     */
    public int parseLength(byte[] bytes) {
        int len = 0;

        try {
            String text = new String(bytes, "UTF-8");
            len = Integer.parseInt(text.trim());
        } catch (Exception e) {
            Log.e("PushClient", "NumberFormatException" + e.getMessage());
        }
        return len;
    }

    @Override
    public void run() {
        super.run();
        InputStream in = null;
        while (running) {
            try {
                if (socket == null) {
                    running = false;
                    Log.e("PushClient", "this socket is closed.");
                    break;
                }
                // isClosed() catches a socket that PushClient.disconnect() has closed, since
                // isConnected() stays true after close.
                if (!socket.isConnected() || socket.isClosed() || socket.isInputShutdown()) {
                    running = false;
                    Log.e("PushClient", "this socket is closed.");
                    break;
                }
                in = socket.getInputStream();
                // 8-byte header holding the message length as text
                byte[] bs = new byte[8];
                int readCnt = 0;
                int read;
                // read() may return fewer bytes than asked for, so this loops until all 8 header
                // bytes arrive or the stream ends with -1.
                while (readCnt < 8 && (read = in.read(bs, readCnt, 8 - readCnt)) != -1) {
                    readCnt += read;
                }

                // Fewer than 8 bytes means the server ended the stream, possibly mid-header; this
                // is reported as a close, not an error.
                if (readCnt != 8) {
                    Log.d("PushClient", "Read content length = " + readCnt);
                    running = false;
                    listener.onClose();
                    break;
                }
                int len = parseLength(bs);
                Log.d("PushClient", "rend len = " + len);
                // A header such as "       0", or one that doesn't parse, carries no payload, so
                // reading resumes at the next header.
                if (len == 0) {
                    continue;
                }
                if (len < 0) {
                    Log.e("PushClient", "Invalid content length = " + len);
                    running = false;
                    listener.onClose();
                    break;
                }

                // Buffers are capped at 8192 bytes. A 20000-byte payload is read in pieces of at
                // most 8192 into valBuf, which grows as needed, so a large header value does not
                // allocate one huge array up front.
                int chunkSize = Math.min(len, 8192);
                ByteArrayOutputStream valBuf = new ByteArrayOutputStream(chunkSize);
                byte[] chunk = new byte[chunkSize];
                int remaining = len;
                while (remaining > 0) {
                    int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
                    // If the stream ends mid-payload the loop stops, and the bytes received so far
                    // are still passed on below.
                    if (n < 0) {
                        break;
                    }
                    valBuf.write(chunk, 0, n);
                    remaining -= n;
                }
                String readJson = new String(valBuf.toByteArray(), "UTF-8");
                listener.onMessage(readJson);
            } catch (IOException e) {
                running = false;
                listener.onError(e);
            }
        }
    }

}
