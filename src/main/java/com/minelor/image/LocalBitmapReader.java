/*
 * Reads a bitmap back from an app-private file by name, such as the file ImageDownloader saved
 * under the MD5 hex of its URL.
 */
package com.minelor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LocalBitmapReader {

	private Context context;

	public LocalBitmapReader(Context context) {
		this.context = context;
	}

	/**
	 * Returns null if the file is missing or cannot be decoded, and failures while closing are
	 * ignored.
	 */
	public Bitmap loadBitmap(String fileName) {
		Bitmap bitmap = null;
		FileInputStream in = null;
		try {
			in = context.openFileInput(fileName);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}
		return bitmap;
	}
}
