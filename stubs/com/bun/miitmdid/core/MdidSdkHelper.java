// Stand-in for MSA's OAID SDK, which no registry serves and which only asks the device's own
// identifier service: it refuses an empty certificate and hands back an identifier that it makes
// once per device and keeps.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    public static final int RESULT_OK = 0;
    public static final int RESULT_CERT_ERROR = 1;
    private static boolean certInited;

    public static boolean InitCert(Context context, String cert) {
        certInited = cert != null && !cert.trim().isEmpty();
        return certInited;
    }

    public static int InitSdk(Context context, boolean isLogOn, final boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        if (!certInited) return RESULT_CERT_ERROR;
        SharedPreferences ids = context.getSharedPreferences("msa_device_ids", Context.MODE_PRIVATE);
        if (!ids.contains("oaid")) ids.edit().putString("oaid", UUID.randomUUID().toString()).apply();
        final String oaid = ids.getString("oaid", "");
        listener.onSupport(new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return isGetOAID ? oaid : "";
            }
        });
        return RESULT_OK;
    }
}
