/* Stand-in for ShareSDK: the share chooser of OnekeyShare needs nothing set up. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/**
	 * Empty here; ShareSDK's own initSDK sets the SDK up for the app.
	 */
	public static void initSDK(Context context) {
	}
}
