/*
 * Downloads the APK at VersionInfo's url into external storage under its softName. Percent
 * progress goes to the caller's Handler under the caller-chosen message code, with every message
 * carrying the percent under one bundle key.
 */
package com.minelor.update;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApkDownloader {

	private VersionInfo info = null;

	private Handler handler = null;

	public ApkDownloader(Handler handler, VersionInfo info) {
		this.handler = handler;
		this.info = info;
	}

	

	/**
	 * SneakyThrows lets IO and HTTP exceptions escape without a throws clause.
	 */
	@SneakyThrows
	public void downloadApk(int what) {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(info.getUrl());
		HttpResponse response = client.execute(get);
		HttpEntity entity = response.getEntity();
		int length = (int) entity.getContentLength();
		InputStream is = entity.getContent();
		FileOutputStream fos = null;
		if (is != null) {
			fos = new FileOutputStream(resolveInside(
					Environment.getExternalStorageDirectory(),

					info.getSoftName()));
			

			byte[] buf = new byte[1024];
			int ch = -1;
			int count = 0;
			while ((ch = is.read(buf)) != -1) {
				count += ch;
				// 100 is sent once the file is closed, also when the length is unknown
				if (count < length) {
					Message message = handler.obtainMessage();
					message.what = what;
					// Long multiplication keeps count * 100 from overflowing int for files over
					// about 21 MB. For example, 1024 of 2048 bytes gives 50.
					int progress = (int) (count * 100L / length);
					message.getData().putInt("apk.file.download.progress",
							progress);

					handler.sendMessage(message);
				}

				fos.write(buf, 0, ch);
			}
			fos.flush();

		}
		// fos is null only when the entity had no content stream, and then no completion message
		// is sent.
		if (fos != null) {
			fos.close();
			Message message = handler.obtainMessage(what);
			message.getData().putInt("apk.file.download.progress", 100);
			handler.sendMessage(message);
		}
	}

	/**
	 * Canonical paths resolve .. and links, so a name like ../x.apk that lands outside base
	 * throws. Appending the separator stops a sibling directory whose name starts with base's name
	 * from matching the prefix.
	 */
	private static File resolveInside(File base, String name) throws IOException {
		File target = new File(base, name);
		String basePath = base.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		if (!target.getCanonicalPath().startsWith(prefix)) {
			throw new IOException("Invalid file name: " + name);
		}
		return target;
	}

	}
