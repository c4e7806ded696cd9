/*
 * Stand-in for com.belrazo.isdk.protocol.JsonResponseData
 * of the Belrazo chat SDK (no registry here serves the SDK): the values a JsonResponse carries.
 * Only the members that the SDK parts in src/main use (LiveMeetManager, the meetsdk
 * providers).
 */
package com.belrazo.isdk.protocol;

import java.util.LinkedHashMap;
import java.util.Map;

public class JsonResponseData {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public void put(String key, String value) { values.put(key, value); }
    /** The value, or "" when the answer has none. */
    public String stringValueWithKey(String key) { String v = values.get(key); return v == null ? "" : v; }

    @Override
    public String toString() { return values.toString(); }
}
