/*
 * Builds a OnekeyShare dialog from a JSON string. title and titleUrl always apply, and mediaType
 * decides which of content, imageUrl and url are added. Empty or absent fields are skipped, since
 * optString yields an empty string for them.
 */
package com.minelor.share;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper {
	private static final String TAG = ShareHelper.class.getSimpleName();

	public static void share(Context c, String json) {
		ShareSDK.initSDK(c);
		OnekeyShare oks = new OnekeyShare();
		Log.d(TAG, json);
		JSONObject info;
		try {
			info = new JSONObject(json);
		} catch (JSONException e) {
			Log.d(TAG, "Share info error, json=" + json);
			// Malformed JSON returns here, before any dialog is shown.
			return;
		}
		// title标题
		String title = info.optString("title");
		if (!TextUtils.isEmpty(title)) {
			oks.setTitle(title);
		}
		// titleUrl链接
		String titleUrl = info.optString("titleUrl");
		if (!TextUtils.isEmpty(titleUrl)) {
			oks.setTitleUrl(titleUrl);
		}
		// text是分享文本
		switch (info.optInt("mediaType")) {
		case 0:
			String text = info.optString("content");
			if (!TextUtils.isEmpty(text)) {
				oks.setText(text);
			}
			break;
		case 1:
			String content = info.optString("content");
			if (!TextUtils.isEmpty(content)) {
				oks.setText(content);
			}
			String imageUrl = info.optString("imageUrl");
			if (!TextUtils.isEmpty(imageUrl)) {
				oks.setImageUrl(imageUrl);
			}
			break;

		case 2:
			String text2 = info.optString("content");
			if (!TextUtils.isEmpty(text2)) {
				oks.setText(text2);
			}
			String imageUrl2 = info.optString("imageUrl");
			if (!TextUtils.isEmpty(imageUrl2)) {
				oks.setImageUrl(imageUrl2);
			}
			String url = info.optString("url");
			if (!TextUtils.isEmpty(url)) {
				oks.setUrl(url);
			}
			break;

		}

		// 启动分享GUI
		oks.show(c);
	}
}
