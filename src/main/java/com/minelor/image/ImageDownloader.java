/*
 * Downloads one image URL on its own thread, saves the bytes in an app-private file named by the
 * URL's MD5 hex, and decodes that file into a Bitmap. Results and progress are kept in package
 * fields, and each event is signalled to DownloadHandler, which reads those fields and calls the
 * ImageCallback.
 */
package com.minelor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader extends Thread {
	int downloaded;
	int totalLength = 0;
	ImageException error;
	private String url;
	Bitmap bitmap;
	private Context context;
	ImageCallback callback;
	/**
	 * This handler is created in a field initializer, so it binds to the Looper of the thread that
	 * constructs this object, not to the download thread.
	 */
	private Handler handler = new DownloadHandler(this);

	public ImageDownloader(Context context, String url, ImageCallback callback) {
		this.url = url;
		this.context = context;
		this.callback = callback;
	}

	private String saveToFile(String filename, InputStream in)
			throws IOException {
		InputStream input = new BufferedInputStream(in);

		BufferedOutputStream out = new BufferedOutputStream(
				context.openFileOutput(filename, Context.MODE_PRIVATE));
		byte[] buffer = new byte[1024];
		int i = 0;
		// read returns -1 at end of stream, which ends the loop, and one progress message is
		// queued for each chunk of up to 1024 bytes.
		while ((i = input.read(buffer)) > 0) {
			downloaded += i;
			out.write(buffer, 0, i);
			// 进度
			handler.sendEmptyMessage(3);
		}

		if (out != null)
			out.close();
		if (input != null)
			input.close();
		return context.getFilesDir() + File.separator + filename;
	}

	public Bitmap download(String url) {
		HttpURLConnection conn;
		Bitmap bitmap = null;
		try {
			conn = (HttpURLConnection) (new URL(url)).openConnection();
			totalLength = conn.getContentLength();
			downloaded = 0; 

			InputStream in = conn.getInputStream(); 
			bitmap = BitmapFactory.decodeFile(saveToFile(Md5Util.md5Text(url), in));

		} catch (Exception e) {
			error = new ImageException(e);
			// 出错
			handler.sendEmptyMessage(4);
		}
		return bitmap;
	}

	@Override
	public void run() {
		super.run();
		if (null == url)
			return;
		// 开始
		handler.sendEmptyMessage(2);
		bitmap = download(url);
		// 完成
		if (error == null) {
			handler.sendEmptyMessage(1);
		}
	}

}
