/*
 * The singleton has no instance state. Each sendImgToWeixin call builds and registers a fresh
 * WeChat API object with the WX_APP_ID meta-data value and sends one image message. Whether
 * sendReq accepted the message is only logged; nothing is returned to the caller.
 */
package com.pridanex.share;

import android.content.Context;
import android.util.Log;

import com.pridanex.AppHelper;
import com.pridanex.utils.AppUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ShareKit {
    private static ShareKit instance;
    // 分享到朋友圈（否则发给好友）
    public static boolean isTimeline = false;

    public static synchronized ShareKit getInstance() {
        if (instance == null) instance = new ShareKit();
        return instance;
    }

    /**
     * 通过微信 OpenSDK 把图片文件发给好友，timeline 时发到朋友圈
     */
    public void sendImgToWeixin(String path, boolean timeline) {
        Context context = Cocos2dxActivity.getContext();
        String appId = AppUtils.getMetaData(context).getString("WX_APP_ID");
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
        WXImageObject image = new WXImageObject();
        image.setImagePath(path);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction identifies the request; the millisecond suffix gives each send its own
        // value.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = new WXMediaMessage(image);
        // WXSceneTimeline posts to the timeline; WXSceneSession sends to a chat.
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        boolean sent = api.sendReq(req);
        // This log line is the only record of the outcome.
        Log.d(AppHelper.appTag, "sendImgToWeixin " + path + " timeline:" + timeline + " sent:" + sent);
    }
}
