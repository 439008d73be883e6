package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for Tencent MMKV (com.tencent:mmkv): its native library can't load on the JVM host.
 * Only the member the app calls: initialize(context), which prepares MMKV's root folder
 * (files/mmkv) and answers its path, as the library does.
 */
public class MMKV {
    public static String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
