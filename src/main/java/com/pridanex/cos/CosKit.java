/*
 * Singleton that holds the COS region and bucket. Both stay empty until init_environment copies
 * them from manifest meta-data and publishes them to the scripts as the window.CosKit object, and
 * that call needs the game activity's context.
 */
package com.pridanex.cos;

import android.os.Bundle;

import com.pridanex.AppHelper;
import com.pridanex.utils.AppUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CosKit {
    private static CosKit instance;
    private String region = "";
    private String bucket = "";

    public static synchronized CosKit getInstance() {
        if (instance == null) instance = new CosKit();
        return instance;
    }

    /**
     * 读取清单 meta-data 中的 COS 配置，并告诉脚本 COS 桥已就绪
     */
    public void init_environment() {
        Bundle metaData = AppUtils.getMetaData(Cocos2dxActivity.getContext());
        region = metaData.getString("COS_REGION");
        bucket = metaData.getString("COS_BUCKET");
        AppHelper.callJsFun("window.CosKit={region:'" + region + "',bucket:'" + bucket + "'}");
    }
}
