package com.minelor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * PreferenceUtil
 */
public class PreferenceUtil {

  public static String getString2(String key, Context context) {
    SharedPreferences preferences = context.getSharedPreferences("secretary",
            Context.MODE_PRIVATE);
    String str = preferences.getString(key, "");
    return str;
  }

  public static void putInt(String key, int v, Context context) {
    SharedPreferences preferences2 = context.getSharedPreferences("secretary",
            Context.MODE_PRIVATE);
    SharedPreferences.Editor editor2 = preferences2.edit();
    editor2.putInt(key, v);
    editor2.commit();
  }

  public static void putString(String key, String v, Context context) {
    SharedPreferences preferences = context.getSharedPreferences("secretary",
            Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(key, v);
    editor.commit();
  }

  public static int getInt2(String key, Context context) {
    SharedPreferences preferences3 = context.getSharedPreferences("secretary",
            Context.MODE_PRIVATE);
    int i = preferences3.getInt(key, 0);
    return i;
  }

}
