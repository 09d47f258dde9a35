/*
 * Turns the download worker's empty messages into ImageCallback calls on the thread that owns this
 * handler.
 */
package com.minelor.image;

import android.os.Handler;
import android.os.Message;

class DownloadHandler extends Handler {
	final ImageDownloader downloader;

	DownloadHandler(ImageDownloader downloader) {
		super();
		this.downloader = downloader;
	}

	@Override
	public void handleMessage(Message msg) {
		// Code 2 is start, 3 is progress, 1 is complete and 4 is error. The downloader's fields
		// are read when the message is handled, not when it was sent.
		switch (msg.what) {
		case 2:
			downloader.callback.onStart();
			break;
		case 3:
			downloader.callback.onProgress(downloader.totalLength,
					downloader.downloaded);
			break;
		case 1:
			downloader.callback.onComplete(downloader.bitmap);
			break;
		case 4:
			downloader.callback.onError(downloader.error);
			break;
		default:
			break;
		}
	}
}
