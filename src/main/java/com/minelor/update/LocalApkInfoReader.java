/*
 * Reads the running app's own version code and name from the package manager into a new
 * VersionInfo.
 */
package com.minelor.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class LocalApkInfoReader {

	public static VersionInfo read(Context context) {
		VersionInfo info = new VersionInfo();
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			info.setCode(packageInfo.versionCode);
			info.setName(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package is not found, the caller still gets a VersionInfo, only with neither
			// value set.
			e.printStackTrace();
		}
		return info;
	}
}
