/*
 * Loads layout definitions from the asset mirror.xml into a static map grouped by MirrorType, and
 * getLayouts serves from that map. getInstance creates the single instance on its first call, and
 * the constructor triggers the load. Later calls return that instance without reloading, though
 * loadLayouts can be called directly to reparse and replace the map. If the asset cannot be
 * opened, the map keeps its previous value. If parsing fails, the map becomes null and getLayouts
 * returns null.
 */
package com.prisario.photoeditor.myview.mirror.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.prisario.photoeditor.myview.mirror.model.LayoutInfo;
import com.prisario.photoeditor.myview.mirror.model.MirrorType;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LayoutLoader {
    /**
     * Static, so every read sees the map from the latest loadLayouts; null before a successful
     * load or after a parse error.
     */
    private static HashMap<MirrorType, List<LayoutInfo>> layoutsByType;
    private static LayoutLoader instance;

    private LayoutLoader(Context context) {
        loadLayouts(context);
    }

    /**
     * Only the first call's context is used; once the instance exists, later contexts are ignored.
     */
    public static LayoutLoader getInstance(Context context) {
        if (instance == null)
            instance = new LayoutLoader(context.getApplicationContext());
        return instance;
    }

    public static void loadLayouts(Context context) {
        // try-with-resources closes the asset stream whether parsing succeeds or not.
        try (InputStream inStream = context.getAssets().open("mirror.xml")) {
            layoutsByType = parseLayouts(inStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pull-parses in one pass: each layout start tag begins a new LayoutInfo, known child tags
     * fill it, and its end tag appends it, so the list keeps file order.
     */
    private static HashMap<MirrorType, List<LayoutInfo>> parseLayouts(InputStream inStream) {
        List<LayoutInfo> arrayList = new ArrayList<>();
        LayoutInfo layoutInfo = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser pullParser = factory.newPullParser();
            pullParser.setInput(inStream, "utf-8");
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = pullParser.getName();
                        if (name != null && name.equals("layout")) {
                            layoutInfo = new LayoutInfo();
                            // Integer.parseInt throws NumberFormatException on a missing or
                            // non-numeric value; only XML and IO exceptions are caught here, so it
                            // propagates out of loadLayouts.
                            layoutInfo.setType(Integer.parseInt(pullParser.getAttributeValue(null, "type")));
                        }
                        // nextText reads the element text and moves to its end tag; child tags
                        // seen before any layout tag are ignored because layoutInfo is still null.
                        if (name != null && name.equals("name") && layoutInfo != null) {
                            layoutInfo.setName(pullParser.nextText().trim());
                        }
                        if (name != null && name.equals("number") && layoutInfo != null) {
                            layoutInfo.setNumber(Integer.parseInt(pullParser.nextText().trim()));
                        }
                        if (name != null && name.equals("orientation") && layoutInfo != null) {
                            layoutInfo.setOrientation(Integer.parseInt(pullParser.nextText().trim()));
                        }
                        if (name != null && name.equals("rotate") && layoutInfo != null) {
                            layoutInfo.setRotate(Float.parseFloat(pullParser.nextText().trim()));
                        }
                        if (name != null && name.equals("one") && layoutInfo != null) {
                            layoutInfo.setOne(Integer.parseInt(pullParser.nextText().trim()));
                        }
                        if (name != null && name.equals("two") && layoutInfo != null) {
                            layoutInfo.setTwo(Integer.parseInt(pullParser.nextText().trim()));
                        }
                        if (name != null && name.equals("three") && layoutInfo != null) {
                            layoutInfo.setThree(Integer.parseInt(pullParser.nextText().trim()));
                        }
                        if (name != null && name.equals("four") && layoutInfo != null) {
                            layoutInfo.setFour(Integer.parseInt(pullParser.nextText().trim()));
                        }
                        if (name != null && name.equals("thumbPath") && layoutInfo != null) {
                            layoutInfo.setThumbPath(pullParser.nextText().trim());
                        }
                        if (name != null && name.equals("overPath") && layoutInfo != null) {
                            layoutInfo.setOverPath(pullParser.nextText().trim());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Only a closing layout tag adds the object, so each layout is added once,
                        // after all its children.
                        if (pullParser.getName().equals("layout")) {
                            arrayList.add(layoutInfo);
                        }
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // Returning null drops layouts already parsed, and loadLayouts then stores null.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Both keys are always present, possibly with empty lists; types other than 0 and 1 fall
        // through the switch and are left out.
        HashMap<MirrorType, List<LayoutInfo>> result = new HashMap<>();
        List<LayoutInfo> list2d = new ArrayList<>();
        List<LayoutInfo> list3d = new ArrayList<>();
        for(LayoutInfo info : arrayList){
            switch (info.getType()){
                case 0:
                    list2d.add(info);
                    break;
                case 1:
                    list3d.add(info);
                    break;
            }
        }
        result.put(MirrorType.TWO_D,list2d);
        result.put(MirrorType.THREE_D,list3d);
        return result;
    }

    /**
     * Returns the stored list itself, so a caller's changes show up in later calls; returns null
     * if nothing is loaded.
     */
    public List<LayoutInfo> getLayouts(MirrorType type) {
        if (layoutsByType == null)
            return null;
        return layoutsByType.get(type);
    }
}
