// Stand-in for the Parse SDK's ParseInstallation: put/increment keep values in memory;
// saveEventually writes them to the local store, the SharedPreferences file "parse_local_store" of
// the Context given to Parse.initialize (kept in memory only before that). No network.
package com.parse;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ParseInstallation {
    private static final String TAG = "ParseInstallation";
    private static ParseInstallation sCurrent;

    private final Context mContext;
    private final Map<String, Object> mValues = new HashMap<>();

    private ParseInstallation(Context context) {
        mContext = context;
    }

    public static synchronized ParseInstallation getCurrentInstallation() {
        // A new Parse.initialize (a new app) gets a new installation.
        if (sCurrent == null || sCurrent.mContext != Parse.context()) {
            sCurrent = new ParseInstallation(Parse.context());
        }
        return sCurrent;
    }

    public synchronized void put(String key, Object value) {
        // A null value is kept here and later removes the key, whereas the SDK's put throws on
        // null.
        mValues.put(key, value);
    }

    public synchronized void increment(String key, Number amount) {
        // Starts from the stored value when none is held in memory, whereas the SDK records an
        // increment operation that its server applies to the saved value.
        Object current = mValues.containsKey(key) ? mValues.get(key) : stored(key);
        Number base = current instanceof Number ? (Number) current : 0;
        if (isIntegral(base) && isIntegral(amount)) {
            mValues.put(key, base.longValue() + amount.longValue());
        } else {
            mValues.put(key, base.doubleValue() + amount.doubleValue());
        }
    }

    public synchronized void saveEventually() {
        SharedPreferences store = store();
        if (store == null) {
            Log.w(TAG, "Parse.initialize was not called; values stay in memory");
            return;
        }
        SharedPreferences.Editor editor = store.edit();
        for (Map.Entry<String, Object> entry : mValues.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                editor.remove(entry.getKey());
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Number) {
                editor.putFloat(entry.getKey(), ((Number) value).floatValue());
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else {
                editor.putString(entry.getKey(), String.valueOf(value));
            }
        }
        editor.apply();
    }

    private SharedPreferences store() {
        return mContext != null ? mContext.getSharedPreferences(Parse.LOCAL_STORE, Context.MODE_PRIVATE) : null;
    }

    private Object stored(String key) {
        SharedPreferences store = store();
        return store != null ? store.getAll().get(key) : null;
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }
}
