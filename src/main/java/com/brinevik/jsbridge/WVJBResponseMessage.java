package com.brinevik.jsbridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A call of a page function, ready to evaluate: func(), func("text") or func({...}).
 * Text is written as a quoted JS string literal; JSON is checked and written as a literal, so
 * the data can never break out of the argument.
 */
public class WVJBResponseMessage {

    private final String function;
    private final String argument;

    private WVJBResponseMessage(String function, String argument) {
        // A null or blank function makes responseCommand() return "", so nothing runs.
        this.function = function == null ? "" : function.trim();
        this.argument = argument;
    }

    /** A call without arguments. A function given with its call already ("f()") is kept as is. */
    public static WVJBResponseMessage call(String function) {
        return new WVJBResponseMessage(function, null);
    }

    /** A call with the data as a JS string. */
    public static WVJBResponseMessage callWithString(String function, String data) {
        return new WVJBResponseMessage(function, quote(data == null ? "" : data));
    }

    /** A call with a JSON object or array; text that is not JSON is passed as a string. */
    public static WVJBResponseMessage callWithJson(String function, String json) {
        // Null or blank input gives func(""), never func() or func(null).
        if (json == null || json.trim().length() == 0) {
            return new WVJBResponseMessage(function, quote(""));
        }
        try {
            // nextValue reads only the first value, and the argument is that value written out
            // again. Text after it, as in "{} x", is dropped.
            Object value = new JSONTokener(json.trim()).nextValue();
            // Numbers, booleans and quoted strings fall through and are sent as the original text
            // quoted, e.g. 42 as "42".
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return new WVJBResponseMessage(function, value.toString());
            }
        } catch (Exception e) {
            // not JSON: falls through to a string
        }
        return new WVJBResponseMessage(function, quote(json));
    }

    /** The JS snippet to evaluate, or "" when no function was named. */
    public String responseCommand() {
        if (function.length() == 0) {
            return "";
        }
        if (argument == null) {
            // E.g. "f" gives "f()" and "f(1)" is kept. With an argument the name is used as it
            // stands: f("x").
            return function.endsWith(")") ? function : function + "()";
        }
        return function + "(" + argument + ")";
    }

    /** A double-quoted JS string literal; quotes, backslashes, line breaks and "</" are escaped. */
    static String quote(String text) {
        String quoted = JSONObject.quote(text);
        // U+2028/U+2029 end a line inside older JS string literals
        return quoted.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
}
