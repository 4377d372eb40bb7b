package com.talvetro.crypto.cipher.impl;

import android.content.Context;
import android.provider.Settings;

import com.talvetro.lib.util.KeyCipher;

/** Encrypts saved secrets with a key bound to this device and app (android_id + package name). */
public class DeviceCipher extends KeyCipher {
    public DeviceCipher(Context context) {
        super(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + context.getPackageName());
    }
}
