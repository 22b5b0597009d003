/*
 * Static helpers for the bridge classes: the app label, API level, wlan0 MAC, running script on
 * the GL thread, restarting the process and opening developer settings. The helpers that take no
 * context use Cocos2dxActivity.getContext(), so the game activity must already exist. callJsFun is
 * how CosKit and PhotoPicker reach the scripts.
 */
package com.pridanex;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.net.SocketException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AppHelper {
    /**
     * Log tag for the PhotoPicker, CameraUtil and ShareKit messages.
     */
    public static String appTag = "pridanex";

    /**
     * 应用名，也是应用自己的 deep link scheme
     */
    public static String getAppName() {
        Context context = Cocos2dxActivity.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static int getAPILevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * wlan0 的 MAC 地址，没有时为 ""
     */
    public static String getMac(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) return "";
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // A colon goes before every byte except the first, so six bytes print as
                // 0A:1B:2C:3D:4E:5F.
                if (sb.length() > 0) sb.append(':');
                // Formatter treats a Byte as unsigned for %X, so negative bytes still print as two
                // digits.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (SocketException e) {
            return "";
        }
    }

    /**
     * 在 GL 线程执行 JS
     */
    public static void callJsFun(final String js) {
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // This runs later on the GL thread, so callJsFun returns before the script is
                // evaluated.
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    /**
     * 以新任务重新打开启动页，并结束当前进程
     */
    public static void restartApp() {
        Context context = Cocos2dxActivity.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // CLEAR_TASK only takes effect with NEW_TASK; together they replace the current task with
        // a fresh launch activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // The process is killed right after the start request, so the relaunch comes up in a new
        // process.
        Process.killProcess(Process.myPid());
    }

    /**
     * 打开系统的开发者选项
     */
    public static void openDebuggerSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Cocos2dxActivity.getContext().startActivity(intent);
    }
}
