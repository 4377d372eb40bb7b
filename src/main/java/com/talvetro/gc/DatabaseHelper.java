/*
 * Opens the SDK's SQLite database through one shared helper, which is recreated only when a
 * different application context is seen. Both tables are created on the first open.
 */
package com.talvetro.gc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The SDK's database "dgc.db": payment records and the saved access token. */
final class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper helper;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, "dgc.db", null, 1);
        this.context = context;
    }

    private static synchronized DatabaseHelper get(Context context) {
        // Keyed on the application context, so calls from different activities share one helper.
        Context app = context.getApplicationContext();
        if (helper == null || helper.context != app)
            helper = new DatabaseHelper(app);
        return helper;
    }

    static SQLiteDatabase openWritable(Context context) {
        return get(context).getWritableDatabase();
    }

    static SQLiteDatabase openReadable(Context context) {
        return get(context).getReadableDatabase();
    }

    @Override public void onCreate(SQLiteDatabase db) {
        // The date is stored as text, the method as an integer and the amount paid as a real
        // number.
        db.execSQL("CREATE TABLE pay_records(_date TEXT, _method INTEGER, _amount_paid REAL)");
        db.execSQL("CREATE TABLE tokens(access_token TEXT, token_secret TEXT)");
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
