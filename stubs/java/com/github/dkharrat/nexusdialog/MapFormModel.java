// A small stand-in written for this app for the NexusDialog forms library, which Maven does not
// serve here. Only what the app's screens use is here.
package com.github.dkharrat.nexusdialog;

import java.util.HashMap;
import java.util.Map;

/**
 * A FormModel that keeps the values in a map. A name that was never set reads as null.
 */
public class MapFormModel extends FormModel {
    private final Map<String, Object> values = new HashMap<>();

    @Override
    public Object getValue(String name) {
        return values.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        values.put(name, value);
        refreshFields(name);
    }
}
