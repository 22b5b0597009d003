/*
 * Certificate and ids come in two stages. setConfig must run first, and initCert then passes the
 * certificate text to onCertInited. getDeviceIds takes that text as cert. The updater that
 * initCert keeps receives onIdsValid, and the "oaid" SharedPreferences file holds the last id so
 * getCachedOAID can answer without the SDK.
 */
package com.pridanex.oaid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * OAID：证书来自 assets 或证书地址，交给 MSA SDK 取得 OAID，并缓存供以后启动使用
 */
public class OAIDHelper {
    private static final String TAG = "OAIDHelper";
    private static OAIDHelper instance;
    private String certPath;
    private String certUrl;
    private AppIdsUpdater updater;

    public interface AppIdsUpdater {
        void onIdsValid(String oaid);

        void onCertInited(String ca);
    }

    public static synchronized OAIDHelper getInstance() {
        if (instance == null) instance = new OAIDHelper();
        return instance;
    }

    public void setConfig(String certPath, String certUrl, String appKey) {
        this.certPath = certPath;
        this.certUrl = certUrl;
    }

    private static SharedPreferences cache(Context context) {
        return context.getSharedPreferences("oaid", Context.MODE_PRIVATE);
    }

    /**
     * 以前取得的 OAID，没有时为 ""
     */
    public String getCachedOAID(Context context) {
        return cache(context).getString("oaid", "");
    }

    /**
     * 先读 assets 中的证书，没有时在后台从证书地址下载
     */
    public void initCert(Activity activity, final AppIdsUpdater updater) {
        this.updater = updater;
        // A readable asset ends the search; a missing one is logged and the code falls through to
        // the URL.
        if (certPath != null) try {
            updater.onCertInited(read(activity.getAssets().open(certPath)));
            return;
        } catch (IOException e) {
            Log.w(TAG, "no cert asset " + certPath + ", trying " + certUrl);
        }
        if (certUrl == null) return;
        // The download runs on a new thread, so onCertInited is called on that thread, and a
        // failure is only logged.
        new Thread(() -> {
            try {
                updater.onCertInited(read(new URL(certUrl).openStream()));
            } catch (IOException e) {
                Log.e(TAG, "cert download failed: " + e);
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        // The \\A delimiter matches only at the start of the input, so next() returns the whole
        // stream; an empty stream gives an empty string.
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    /**
     * 把证书交给 MSA SDK，取得 OAID 后缓存并回调 onIdsValid
     */
    public void getDeviceIds(final Activity activity, String cert, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID) {
        // A refused certificate stops here: the SDK is not started and the cache is left as it
        // was.
        if (!MdidSdkHelper.InitCert(activity, cert)) {
            Log.w(TAG, "cert refused by the OAID SDK");
            return;
        }
        int code = MdidSdkHelper.InitSdk(activity, false, isGetOAID, isGetVAID, isGetAAID, supplier -> {
            // With no supplier or an unsupported device this returns without touching the cache,
            // so getCachedOAID keeps the earlier id, if there is one.
            if (supplier == null || !supplier.isSupported()) return;
            String oaid = supplier.getOAID();
            cache(activity).edit().putString("oaid", oaid).apply();
            if (updater != null) updater.onIdsValid(oaid);
        });
        Log.d(TAG, "OAID SDK init: " + code);
    }
}
