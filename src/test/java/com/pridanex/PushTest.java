/*
 * Robolectric tests of push handling. They check whether meta-data turns push on, and how received
 * messages, custom messages and opened notifications reach the scripts or the running game. They
 * also check how JPushKit results reach a named script callback or a queue, and when a
 * connectivity change restarts the push service. SDK callbacks are invoked directly on new
 * receiver instances, broadcasts are aimed at the app's own package, and the main looper is idled
 * to deliver what they post.
 */
package com.pridanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.PushService;

import com.pridanex.push.JPushKit;
import com.pridanex.push.NotifyActivity;
import com.pridanex.push.PushMessageReceiver;
import com.pridanex.push.pushProtectActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class PushTest extends GameTestBase {
    /**
     * Results go to the callback named through the static regCallback, so it is cleared after
     * every test and the next test starts with the queue.
     */
    @After
    public void noCallback() {
        JPushKit.regCallback("");
    }

    /**
     * A JPush-style broadcast limited to this app's package, so only its receivers get it.
     */
    private static Intent jpush(String action) {
        return new Intent("cn.jpush.android.intent." + action).setPackage(app().getPackageName());
    }

    @Test
    public void pushStartsWithAnAppKeyAndStaysOffOnATv() {
        // With an app key and no tv target, push is on and the window.JPushKit script is sent.
        assertTrue(start(null).get().isPushEnabled);
        assertTrue(scripts().contains("window.JPushKit='4.3.0'"));
        assertFalse(JPushKit.registrationID().isEmpty());
        ShadowLog.clear();
        // A tv target turns push off even when there is an app key.
        metaData().putString("TARGET_DEVICE", "tv");
        assertFalse(start(null).get().isPushEnabled);
        metaData().putString("TARGET_DEVICE", "phone");
        // Without JPUSH_APPKEY push stays off and the window.JPushKit script is not sent; clearing
        // the log earlier stops the first start from satisfying that check.
        metaData().remove("JPUSH_APPKEY");
        assertFalse(start(null).get().isPushEnabled);
        assertFalse(scripts().contains("window.JPushKit='4.3.0'"));
        metaData().remove("TARGET_DEVICE");
        metaData().putString("JPUSH_APPKEY", "key");
        assertTrue("no target device: not a tv", start(null).get().isPushEnabled);
    }

    @Test
    public void foregroundMessageReachesOnPushCMD() throws Exception {
        start(null);
        // The message holds a quote and a newline; the payload decodes back to them intact, and
        // extra arrives as a JSON object, not a string.
        app().sendBroadcast(jpush("MESSAGE_RECEIVED").putExtra("cn.jpush.android.MESSAGE", "say \"hi\"\n").putExtra("cn.jpush.android.EXTRA", "{\"k\":1}"));
        idle();
        assertEquals("{\"msg\":\"say \\\"hi\\\"\\n\",\"extra\":{\"k\":1}}", payload("window.onPushCMD('").toString());
        Intent forwarded = null;
        // The last broadcast with MESSAGE_RECEIVED_ACTION is kept, and it must name this app's
        // package.
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) if (CocosBaseActivity.MESSAGE_RECEIVED_ACTION.equals(sent.getAction())) forwarded = sent;
        assertEquals("only this app hears it", app().getPackageName(), forwarded.getPackage());
        app().sendBroadcast(jpush("MESSAGE_RECEIVED").putExtra("cn.jpush.android.MESSAGE", "yo").putExtra("cn.jpush.android.EXTRA", "{}"));
        idle();
        assertEquals("{\"msg\":\"yo\",\"extra\":{}}", payload("window.onPushCMD('").toString());
    }

    @Test
    public void customMessageIsBroadcastLocallyAndSentToTheScripts() throws Exception {
        start(null);
        final List<Intent> local = new ArrayList<>();
        // Collects what PushMessageReceiver sends through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        }, new IntentFilter(PushMessageReceiver.MESSAGE_RECEIVED_ACTION));
        CustomMessage message = new CustomMessage();
        message.messageId = "m1";
        message.message = "hello";
        message.extra = "{\"k\":2}";
        // onMessage is called directly; idling then delivers the local broadcast and the script.
        new PushMessageReceiver().onMessage(app(), message);
        idle();
        assertEquals("{\"k\":2}", local.get(0).getStringExtra("extras"));
        // The script tags the message recv_msg; its JSON carries the content and the message id as
        // _j_msgid.
        JSONObject sent = payload("type:'recv_msg',content:'");
        assertEquals("hello", sent.getString("content"));
        assertEquals("m1", sent.getString("_j_msgid"));
    }

    /** Opens the NotifyActivity that a receiver started, and hands what it starts to the running game. */
    private static JSONObject openedNotification(ActivityController<AppActivity> game) throws Exception {
        Intent notify = shadowOf(app()).getNextStartedActivity();
        assertEquals(NotifyActivity.class.getName(), notify.getComponent().getClassName());
        // Creating it is enough: it starts the launch intent and finishes in onCreate.
        assertTrue(Robolectric.buildActivity(NotifyActivity.class, notify).create().get().isFinishing());
        // The launch intent it started is handed to the game as a new intent.
        // getIntentExtras(true) then gives its extras as Base64 JSON and consumes them.
        game.newIntent(shadowOf(app()).getNextStartedActivity());
        return new JSONObject(new String(Base64.decode(game.get().getIntentExtras(true), Base64.DEFAULT)));
    }

    @Test
    public void openedNotificationBringsTheGameForwardWithItsExtras() throws Exception {
        ActivityController<AppActivity> game = start(null);
        // The broadcast's extras, such as the alert text, reach the game unchanged.
        app().sendBroadcast(jpush("NOTIFICATION_OPENED").putExtra("cn.jpush.android.ALERT", "hi"));
        idle();
        assertEquals("hi", openedNotification(game).getString("cn.jpush.android.ALERT"));
        NotificationMessage message = new NotificationMessage();
        message.notificationTitle = "title";
        message.notificationContent = "content";
        message.notificationExtras = "{}";
        // onNotifyMessageOpened puts the title and content under notify_title and notify_content.
        new PushMessageReceiver().onNotifyMessageOpened(app(), message);
        JSONObject extras = openedNotification(game);
        assertEquals("title", extras.getString("notify_title"));
        assertEquals("content", extras.getString("notify_content"));
    }

    @Test
    public void jpushKitResultsReachTheRegisteredCallbackOrTheQueue() throws Exception {
        start(null);
        // With a callback name set, alias results arrive as cb('alias','<Base64 JSON>'), and the
        // sequence passed as the text 7 comes back as the number 7.
        JPushKit.regCallback("cb");
        JPushKit.setAlias("me", "7");
        idle();
        JSONObject alias = payload("cb('alias','");
        assertEquals("me", alias.getString("alias"));
        assertEquals(7, alias.getInt("seq"));
        assertEquals(0, alias.getInt("errorCode"));

        // With no callback set, results are pushed onto window.__jpush_msg, which is created if
        // absent.
        JPushKit.regCallback("");
        JPushKit.setTags("a,b,a", "8");
        idle();
        assertTrue(lastScript("type:'tags'").startsWith("window.__jpush_msg=window.__jpush_msg||[];window.__jpush_msg.push({type:'tags'"));
        // Duplicate tags collapse: a,b,a reports a and b.
        assertEquals("a, b", payload("content:'").getString("tags"));
        JPushKit.checkTagBindState("b", "9");
        idle();
        assertTrue(payload("content:'").getBoolean("isBind"));
        JPushKit.setMobileNumber("13800000000", "10");
        idle();
        assertEquals("13800000000", payload("type:'setMobileNumber',content:'").getString("phone"));

        // filterValidTags keeps only a, dropping b c, the second a and the empty last entry.
        assertEquals("a", JPushKit.filterValidTags("a,b c,a,"));
        // stopPush marks push as stopped and the connection as down; resumePush brings the
        // connection back.
        JPushKit.stopPush();
        assertTrue(JPushKit.isPushStopped());
        assertFalse(JPushKit.getConnectionState());
        JPushKit.resumePush();
        assertTrue(JPushKit.getConnectionState());
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        // Local notifications are posted and removed by the id given as text.
        JPushKit.addLocalNotification("3", "title", "content");
        assertEquals(1, shadowOf(notifications).size());
        JPushKit.removeLocalNotification("3");
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void networkPresentButNotConnectedRestartsThePushService() {
        start(null);
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        // An active network that is present but still connecting.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        // With noConnectivity false but no connection, the receiver stops PushService, starts
        // pushProtectActivity and starts PushService again.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app().getPackageName()).putExtra("noConnectivity", false));
        idle();
        ShadowApplication shadow = shadowOf(app());
        assertEquals(PushService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
        assertEquals(pushProtectActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(PushService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Once connected, even a user-present broadcast starts no service.
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT).setPackage(app().getPackageName()).putExtra("any", 1));
        idle();
        assertNull(shadow.getNextStartedService());
    }
}
