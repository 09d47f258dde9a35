/*
 * Builds a PushAppInfo from the activity's default display size and the Android release string,
 * leaving phpCookie at its default. EdzService reads an object of this type from the "PushAppInfo"
 * intent extra.
 */
package com.minelor.util;

import android.app.Activity;
import android.os.Build;
import android.view.Display;

import com.minelor.push.PushAppInfo;

/**
 * 设备信息的构造
 */
public class DeviceInfo {
    public static PushAppInfo buildAppInfo(Activity activity){
        PushAppInfo appInfo = new PushAppInfo();
        Display display = activity.getWindowManager().getDefaultDisplay();
        appInfo.screenWidth = display.getWidth();
        appInfo.screenHeight = display.getHeight();
        appInfo.systemVersion = Build.VERSION.RELEASE;
        return appInfo;
    }

}
