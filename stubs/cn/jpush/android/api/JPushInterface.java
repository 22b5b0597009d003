// Stand-in for the JPush Android SDK's API: the real client needs JPush's servers, and no registry
// serves it. It keeps what the app sets on this device and reports each result, as the SDK does,
// to the app's receiver of cn.jpush.android.intent.RECEIVER_MESSAGE.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jpush.android.data.JPushLocalNotification;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    public static final String ACTION_RECEIVER_MESSAGE = "cn.jpush.android.intent.RECEIVER_MESSAGE";
    private static final Pattern VALID_TAG = Pattern.compile("[\\w\\u4e00-\\u9fa5@!#$&*+=.|]+");
    private static final int ERROR_INVALID_TAGS = 6001;
    private static final String LOCAL_CHANNEL = "jpush_local";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    /**
     * Ignores its argument and does nothing, whereas the SDK turns its debug logging on or off.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        if (getRegistrationID(context).isEmpty()) {
            // The registration ID is a random UUID with its dashes removed, made and kept on the
            // device, whereas the SDK gets it from JPush's servers after registering.
            prefs(context).edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    /**
     * Empty here; nothing is recorded on resume or pause.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * Only stores a flag; nothing is actually stopped or resumed.
     */
    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    public static void setChannel(Context context, String channel) {
        prefs(context).edit().putString("channel", channel).apply();
    }

    public static boolean getConnectionState(Context context) {
        // Derived only from the stored ID and stop flag, not from a live server connection as in
        // the SDK.
        return !getRegistrationID(context).isEmpty() && !isPushStopped(context);
    }

    /** Keeps the tags made of letters, digits, _, Chinese and @!#$&*+=.| of at most 40 bytes. */
    public static Set<String> filterValidTags(Set<String> tags) {
        Set<String> valid = new HashSet<>();
        for (String tag : tags) {
            if (VALID_TAG.matcher(tag).matches() && tag.getBytes(StandardCharsets.UTF_8).length <= 40) valid.add(tag);
        }
        return valid;
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        getAlias(context, sequence);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
        getAlias(context, sequence);
    }

    public static void getAlias(Context context, int sequence) {
        JPushMessage message = new JPushMessage(sequence, 0);
        message.alias = prefs(context).getString("alias", null);
        report(context, "alias", message);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        changeTags(context, sequence, tags, new HashSet<>(tags));
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        Set<String> kept = keptTags(context);
        kept.addAll(tags);
        changeTags(context, sequence, tags, kept);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> kept = keptTags(context);
        kept.removeAll(tags);
        changeTags(context, sequence, tags, kept);
    }

    public static void cleanTags(Context context, int sequence) {
        changeTags(context, sequence, new HashSet<>(), new HashSet<>());
    }

    public static void getAllTags(Context context, int sequence) {
        JPushMessage message = new JPushMessage(sequence, 0);
        message.tags = keptTags(context);
        report(context, "tags", message);
    }

    private static Set<String> keptTags(Context context) {
        return new HashSet<>(prefs(context).getStringSet("tags", new HashSet<>()));
    }

    private static void changeTags(Context context, int sequence, Set<String> given, Set<String> kept) {
        if (filterValidTags(given).size() != given.size()) {
            JPushMessage message = new JPushMessage(sequence, ERROR_INVALID_TAGS);
            message.tags = given;
            report(context, "tags", message);
            return;
        }
        prefs(context).edit().putStringSet("tags", kept).apply();
        getAllTags(context, sequence);
    }

    public static void checkTagBindState(Context context, int sequence, String tag) {
        JPushMessage message = new JPushMessage(sequence, 0);
        message.tags = new HashSet<>();
        message.tags.add(tag);
        message.tagCheckOperator = true;
        message.tagCheckStateResult = keptTags(context).contains(tag);
        report(context, "check", message);
    }

    public static void setMobileNumber(Context context, int sequence, String mobileNumber) {
        prefs(context).edit().putString("mobile", mobileNumber).apply();
        JPushMessage message = new JPushMessage(sequence, 0);
        message.mobileNumber = mobileNumber;
        report(context, "mobile", message);
    }

    /**
     * Each result is broadcast straight away to the app's own package, with no server round trip,
     * whereas the SDK reports after its servers answer.
     */
    private static void report(Context context, String kind, JPushMessage message) {
        Intent intent = new Intent(ACTION_RECEIVER_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra("kind", kind);
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }

    /**
     * Empty here; no crash handler is installed or removed.
     */
    public static void initCrashHandler(Context context) {
    }

    public static void stopCrashHandler(Context context) {
    }

    public static void addLocalNotification(Context context, JPushLocalNotification notification) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(LOCAL_CHANNEL, "JPush", NotificationManager.IMPORTANCE_DEFAULT));
        Notification shown = new Notification.Builder(context, LOCAL_CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getContent())
                .build();
        manager.notify((int) notification.getNotificationId(), shown);
        Set<String> ids = new HashSet<>(prefs(context).getStringSet("local_ids", new HashSet<>()));
        ids.add(String.valueOf(notification.getNotificationId()));
        prefs(context).edit().putStringSet("local_ids", ids).apply();
    }

    public static void removeLocalNotification(Context context, long notificationId) {
        context.getSystemService(NotificationManager.class).cancel((int) notificationId);
    }

    public static void clearLocalNotifications(Context context) {
        for (String id : prefs(context).getStringSet("local_ids", new HashSet<>())) {
            removeLocalNotification(context, Long.parseLong(id));
        }
        prefs(context).edit().remove("local_ids").apply();
    }

    /**
     * Only logs the ID, whereas the SDK reports the open to its servers.
     */
    public static void reportNotificationOpened(Context context, String msgId) {
        Log.d(TAG, "notification opened: " + msgId);
    }

    public static void clearAllNotifications(Context context) {
        context.getSystemService(NotificationManager.class).cancelAll();
    }
}
