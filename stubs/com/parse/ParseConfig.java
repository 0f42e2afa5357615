// Stand-in for the Parse SDK's ParseConfig: get() reads the published values from the local store,
// the SharedPreferences file "parse_local_store" of the Context given to Parse.initialize (tests put
// e.g. "latest_version_code" (int) and "update_text" (String) there). No network.
package com.parse;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class ParseConfig {
    private final Map<String, ?> mValues;

    private ParseConfig(Map<String, ?> values) {
        mValues = values;
    }

    public static ParseConfig get() throws ParseException {
        SharedPreferences store = Parse.store();
        if (store == null) {
            throw new ParseException("Parse.initialize was not called");
        }
        return new ParseConfig(new HashMap<>(store.getAll()));
    }

    public int getInt(String key, int defaultValue) {
        Object value = mValues.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        // The SDK's getInt gives the default for a String, while this stub parses it.
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }

    public String getString(String key, String defaultValue) {
        Object value = mValues.get(key);
        // The SDK returns the default for values that are not Strings.
        return value != null ? String.valueOf(value) : defaultValue;
    }
}
