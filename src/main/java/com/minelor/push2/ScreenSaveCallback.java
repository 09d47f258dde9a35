/*
 * Records a finished splash-image download in preferences: the server's lastUpdate value and the
 * file name, which is the same MD5 of the image URL that ImageDownloader used when saving.
 */
package com.minelor.push2;

import android.graphics.Bitmap;
import android.util.Log;

import com.minelor.image.ImageCallback;
import com.minelor.image.Md5Util;
import com.minelor.util.PreferenceUtil;

import org.json.JSONObject;

class ScreenSaveCallback extends ImageCallback {
	final UpdateHandler owner;
	private final String imageUrl;
	private final JSONObject json;

	ScreenSaveCallback(UpdateHandler updateHandler, String imageUrl,
			JSONObject json) {
		super();
		this.owner = updateHandler;
		this.imageUrl = imageUrl;
		this.json = json;
	}

	@Override
	public void onComplete(Bitmap bitmap) {
		super.onComplete(bitmap);
		Log.d(UpdateHandler.TAG, "欢迎界面图面保存成功");
		String filename = Md5Util.md5Text(imageUrl);
		// These values are stored only on completion, so a failed download keeps the old value and
		// a later update message retries.
		PreferenceUtil.putInt("lastUpdate",
				json.optInt("lastUpdate"), owner.activity);
		PreferenceUtil.putString("screen_file_name", filename,
				owner.activity);
	}
}
