// Stand-in for Crashlytics Answers' EventAttributes: named values logged with an event.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventAttributes {
    private final Map<String, String> mValues = new LinkedHashMap<>();

    public EventAttributes put(String key, String value) {
        mValues.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
