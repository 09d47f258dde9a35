/*
 * The empty default methods let a subclass override only the download events it needs, and
 * DownloadHandler invokes them.
 */
package com.minelor.image;

import android.graphics.Bitmap;

public abstract class ImageCallback {
	public void onStart() {

	}

	public void onProgress(long total, long progress) {

	}

	public void onComplete(Bitmap bitmap) {

	}

	public void onError(ImageException e) {

	}
}
