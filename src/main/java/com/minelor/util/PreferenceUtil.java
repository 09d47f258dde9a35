/*
 * Static helpers over one private SharedPreferences file named "secretary", which all four methods
 * share. Missing keys read as "" for strings and 0 for ints, so a stored empty string or zero
 * can't be told apart from an absent key. Reading a key with the other type's getter throws
 * ClassCastException. Writes use commit(), which saves synchronously before returning.
 */
package com.minelor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * PreferenceUtil
 */
public class PreferenceUtil {

  public static String getString(String key, Context context) {
    SharedPreferences preferences = context.getSharedPreferences("secretary",
            Context.MODE_PRIVATE);
    return preferences.getString(key, "");
  }

  public static void putInt(String key, int v, Context context) {
    SharedPreferences preferences = context.getSharedPreferences("secretary",
            Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt(key, v);
    editor.commit();
  }

  public static void putString(String key, String v, Context context) {
    SharedPreferences preferences = context.getSharedPreferences("secretary",
            Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(key, v);
    editor.commit();
  }

  public static int getInt(String key, Context context) {
    SharedPreferences preferences = context.getSharedPreferences("secretary",
            Context.MODE_PRIVATE);
    return preferences.getInt(key, 0);
  }

}
