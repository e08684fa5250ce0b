package com.brinevik.jsbridge;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One message of the page's queue: the handler name and its data.
 * The queue arrives as a JSON array of {"handlerName": ..., "data": ...}.
 */
public class WVJBMessage {

    private static final String TAG = "WVJBMessage";
    static final String KEY_HANDLER_NAME = "handlerName";
    static final String KEY_DATA = "data";

    private String handlerName;
    private String data;

    public WVJBMessage(String handlerName, String data) {
        this.handlerName = handlerName;
        this.data = data;
    }

    public String getHandlerName() {
        return handlerName;
    }

    /** The data as text: a JSON object/array as its JSON text, a string as is, none as null. */
    public String getData() {
        return data;
    }

    /** The message as queue JSON, {"handlerName":..,"data":..}. */
    public String serializeMessage() {
        JSONObject json = new JSONObject();
        try {
            // A null handlerName or data removes the key instead of writing null. A message with
            // null data therefore parses back with null data.
            json.put(KEY_HANDLER_NAME, handlerName);
            json.put(KEY_DATA, data);
        } catch (JSONException e) {
            Log.d(TAG, "serializeMessage: " + e);
        }
        return json.toString();
    }

    /**
     * Parses the queue JSON the page returns from _fetchQueue(). Entries that are not objects are
     * skipped; text that is not a JSON array gives an empty list.
     */
    public static List<WVJBMessage> deserializeMessageJSON(String messageJSON) {
        List<WVJBMessage> list = new ArrayList<WVJBMessage>();
        try {
            JSONArray array = new JSONArray(messageJSON);
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for entries that are not objects, so those are skipped.
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                Object value = item.opt(KEY_DATA);
                // A missing value and JSON null both give null. Objects and arrays give their JSON
                // text: {"data":{"a":1}} yields "{\"a\":1}".
                String data = (value == null || value == JSONObject.NULL) ? null : value.toString();
                // A missing handlerName gives "" rather than null.
                list.add(new WVJBMessage(item.optString(KEY_HANDLER_NAME), data));
            }
        } catch (JSONException e) {
            // Only the array parse can throw here, so the list is either complete or empty.
            Log.d(TAG, "deserializeMessageJSON: not a message queue: " + e);
        }
        return list;
    }
}
