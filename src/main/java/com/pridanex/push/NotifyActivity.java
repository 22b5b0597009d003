/*
 * Copies its own extras onto the app's launch intent. CLEAR_TOP with SINGLE_TOP reuses a running
 * game activity, which gets them through onNewIntent, and finish removes this activity at once.
 */
package com.pridanex.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 点击通知后打开：带着通知的参数把游戏页带到前台，由 handleIntentData 交给脚本
 */
public class NotifyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        launch.putExtras(getIntent());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(launch);
        finish();
    }
}
