/*
 * Sets no content and finishes inside onCreate, so its only effect is being started.
 */
package com.pridanex.push;

import android.app.Activity;
import android.os.Bundle;

/**
 * 推送服务重启时短暂拉起，随即结束
 */
public class pushProtectActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
