/*
 * Prefers the system ANDROID_ID; when that is null or empty it builds a name-based UUID from
 * brand, model, device and serial, so the same hardware values always give the same id.
 */
package com.lanrilia.gobang.tools;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device code that the open-screen report carries.
 */
public class DeviceIdUtil {
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            id = UUID.nameUUIDFromBytes((Build.BRAND + Build.MODEL + Build.DEVICE + Build.SERIAL).getBytes()).toString();
        }
        return id;
    }
}
