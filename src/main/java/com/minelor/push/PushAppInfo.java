/*
 * Holds the device details sent to the push server and turns them into its registration message:
 * an object with "op" set to 2 and a nested "val" object carrying fixed app fields plus these
 * values.
 */
package com.minelor.push;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android App Live Info
 * 
 */
public class PushAppInfo implements Serializable {
    /**
     * These defaults go into the message when no caller sets them; DeviceInfo fills in the version
     * and screen size but not phpCookie.
     */
    public String systemVersion = "4.0";
    public int screenWidth = 0;
    public int screenHeight = 0;
    public String phpCookie = "";

    public String toJson() {
        JSONObject params = new JSONObject();
        try {
            params.put("op", 2);
            JSONObject val = new JSONObject();
            val.put("App_Name", "GUEST");
            val.put("App_Ver", 1);
            val.put("App_M", "Android");
            val.put("App_M_Ver", systemVersion);
            val.put("X_points", screenWidth);
            val.put("Y_points", screenHeight);
            val.put("Cookie_PHP", phpCookie);
            params.put("val", val);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params.toString();
    }

}
