package com.brinevik.mbank.app.android.h5container;

import android.content.Context;

import com.brinevik.logs.Logs;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class parses the configuration xml file.
 */
 public  class  ConfigXmlParser {
    private static String TAG = "ConfigXmlParser";

    private ArrayList<YTPluginEntry> pluginEntries = new ArrayList<>();

    boolean insideFeature = false;

    String pluginName = "";

    String pluginClass = "";

    String paramType = "";

    boolean onload = false;

    public ArrayList<YTPluginEntry> getPluginEntries() {
        return pluginEntries;
    }

    /**
     * Looks up res/xml/config.xml and parses it.
     *
     * @param config
     */
    public void parse(Context config) {

        // The resource is looked up first under the Java package of the Context's class, then
        // under the application package name, since the two can differ.
        int id = config.getResources().getIdentifier("config", "xml",
            config.getClass().getPackage().getName());
        if (id == 0) {
            id = config.getResources().getIdentifier("config", "xml", config.getPackageName());
            if (id == 0) {
                Logs.e(TAG, "res/xml/config.xml is missing!");
                return;
            }
        }
        this.parse(config.getResources().getXml(id));
    }

    /**
     * Starts from -1 so the first pass only advances the parser. A parse exception is printed and
     * parsing stops there.
     */
    public void parse(XmlPullParser xml) {
        int eventType = -1;

        // Starts checking the XML for tags and attributes
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                handleStartTag(xml);
            } else if (eventType == XmlPullParser.END_TAG) {
                handleEndTag(xml);
            }
            try {
                eventType = xml.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

    }

    /**
     * Handles the start tag of an xml element.
     *
     * @param xml
     */
    public void handleStartTag(XmlPullParser xml) {
        String strNode = xml.getName();
        // Entering a plugin element starts a new entry. A plugin tag without a name attribute
        // leaves pluginName null.
        if (strNode.equals("plugin")) {
            insideFeature = true;
            pluginName = xml.getAttributeValue(null, "name");
        } else if (insideFeature && strNode.equals("param")) {
            paramType = xml.getAttributeValue(null, "name");
            // "class" and "android-class" are treated as the same key. A param without a name
            // attribute makes paramType null, and the equals call then throws.
            if (paramType.equals("class") || paramType.equals("android-class")) {
                pluginClass = xml.getAttributeValue(null, "value");
            } else if (paramType.equals("onload")) {
                // onload is true only for the exact lowercase value "true"; a missing value counts
                // as false.
                onload = "true".equals(xml.getAttributeValue(null, "value"));
            }
        }
    }

    /**
     * Handles the end tag of an xml element.
     *
     * @param xml
     */
    public void handleEndTag(XmlPullParser xml) {
        String strNode = xml.getName();
        if (strNode.equals("plugin")) {
            // One entry is added per closing plugin tag. The fields are then reset so values from
            // one plugin do not carry over into the next.
            pluginEntries.add(new YTPluginEntry(pluginName, pluginClass, onload));
            pluginName = "";
            pluginClass = "";
            insideFeature = false;
            onload = false;
        }
    }
}
