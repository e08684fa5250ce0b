/*
 * Plain holder whose public fields carry an image's original, thumb, file name and a JSON object.
 */
package com.brinevik.mbank.app.android.plugin.event;

import org.json.JSONObject;

public class ImageDataEvent {
    public String original;

    public String thumb;

    public String fileName;

    public JSONObject object;
}
