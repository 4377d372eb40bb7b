/*
 * Keeps the last user in the private dgc_account preferences: saveLastUser writes id and nickname
 * in one synchronous commit, and getLastUserName reads the nickname back, null before any save.
 * Each getInstance call makes a new wrapper over the same file.
 */
package com.talvetro.gc.account;

import android.content.Context;
import android.content.SharedPreferences;

/** The last player who logged in on this device. */
public final class AccountStore {
    private final SharedPreferences prefs;

    private AccountStore(Context context) {
        prefs = context.getSharedPreferences("dgc_account", Context.MODE_PRIVATE);
    }

    public static AccountStore getInstance(Context context) {
        return new AccountStore(context);
    }

    public String getLastUserName() {
        return prefs.getString("last_user_name", null);
    }

    public void saveLastUser(String id, String nickname) {
        prefs.edit().putString("last_user_id", id).putString("last_user_name", nickname).commit();
    }
}
