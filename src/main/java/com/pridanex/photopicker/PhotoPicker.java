/*
 * The script call first checks window.onRecordEnd for null, so a result sent while no handler is
 * defined is dropped.
 */
package com.pridanex.photopicker;

import android.util.Base64;
import android.util.Log;

import com.pridanex.AppHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoPicker {
    // 一次最多可选的照片数
    public static int maxCount = 1;

    /**
     * 选图结束：结果码、图片路径与缩略图以 Base64 JSON 交给脚本
     */
    public static void onRecordEnd(int code, ArrayList<String> paths, ArrayList<String> thumbs) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("paths", new JSONArray(paths));
            json.put("thumbs", new JSONArray(thumbs));
        } catch (JSONException e) {
            Log.e(AppHelper.appTag, "photo result not sent: " + e);
            return;
        }
        // Base64 output has no quote or newline, so the data cannot end the quoted argument early;
        // NO_WRAP keeps out line breaks.
        String data = new String(Base64.encode(json.toString().getBytes(), Base64.NO_WRAP));
        AppHelper.callJsFun("if(window.onRecordEnd!=null){window.onRecordEnd('" + data + "')}");
    }
}
