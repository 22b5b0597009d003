/*
 * Game activity: after the base setup it calls registerKey and setAppJSBEnv, then starts JPush
 * with the key and channel from manifest meta-data.
 */
package com.pridanex;

import android.os.Bundle;

import com.pridanex.utils.AppUtils;

public class AppActivity extends CocosBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerKey();
        setAppJSBEnv();
        Bundle metaData = AppUtils.getMetaData(this);
        initJPush(metaData.getString("JPUSH_APPKEY"), metaData.getString("JPUSH_CHANNEL"));
    }
}
