package com.pridanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the launcher activity and reads the scripts that the app hands to the engine. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected static ActivityController<AppActivity> start(Intent intent) {
        return Robolectric.buildActivity(AppActivity.class, intent).setup();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The manifest's meta-data, as the app reads it, for a test to change. */
    protected static Bundle metaData() {
        return shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) scripts.add(item.msg);
        return scripts;
    }

    protected static String lastScript(String containing) {
        String script = null;
        for (String s : scripts()) if (s.contains(containing)) script = s;
        return script;
    }

    /** The Base64 JSON that follows {@code before} up to a quote, in the last script holding it. */
    protected static JSONObject payload(String before) throws Exception {
        String script = lastScript(before);
        int from = script.indexOf(before) + before.length();
        return new JSONObject(new String(Base64.decode(script.substring(from, script.indexOf('\'', from)), Base64.DEFAULT)));
    }
}
