/* Stand-in for ShareSDK's OnekeyShare: show() opens Android's share chooser (ACTION_SEND) carrying what was set. */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
	private String title;
	private final StringBuilder text = new StringBuilder();

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		append(titleUrl);
	}

	public void setText(String text) {
		append(text);
	}

	public void setImageUrl(String imageUrl) {
		append(imageUrl);
	}

	public void setUrl(String url) {
		append(url);
	}

	/**
	 * All setters but setTitle join one newline-separated text; ShareSDK's OnekeyShare keeps each
	 * field apart.
	 */
	private void append(String line) {
		text.append(text.length() == 0 ? "" : "\n").append(line);
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, text.toString());
		context.startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
