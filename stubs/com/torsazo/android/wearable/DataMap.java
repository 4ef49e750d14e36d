// Stand-in for the wearable SDK's DataMap: the keyed values of a data item, kept in a Bundle.
package com.torsazo.android.wearable;

import android.os.Bundle;

import java.util.ArrayList;

public class DataMap {
    private final Bundle values;

    public DataMap() {
        this(new Bundle());
    }

    DataMap(Bundle values) {
        this.values = values;
    }

    public void putString(String key, String value) {
        values.putString(key, value);
    }

    public void putStringArrayList(String key, ArrayList<String> value) {
        values.putStringArrayList(key, value);
    }

    public String getString(String key) {
        return values.getString(key);
    }

    public ArrayList<String> getStringArrayList(String key) {
        return values.getStringArrayList(key);
    }

    /** A copy of the values, as a data item carries them. */
    Bundle toBundle() {
        Bundle copy = new Bundle();
        for (String key : values.keySet()) {
            Object value = values.get(key);
            if (value instanceof ArrayList) {
                copy.putStringArrayList(key, new ArrayList<String>((ArrayList<String>) value));
            } else {
                copy.putString(key, (String) value);
            }
        }
        return copy;
    }
}
