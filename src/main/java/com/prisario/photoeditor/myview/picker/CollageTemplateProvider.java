/*
 * Reads a template XML asset into lists of TemplateItem grouped by photo count, plus a list of
 * cell rectangles for each kept template. getInstance builds the single instance once from the
 * application context. The constructor first gives every layout type an empty list and then runs
 * parse over the asset. parse works through pull events: a template start tag opens a new item and
 * cell list, each cell tag adds one rectangle, and the template end tag either keeps the pair or
 * drops it. A read or parse error is printed, and the templates completed before it stay loaded.
 */
package com.prisario.photoeditor.myview.picker;

import android.content.Context;
import android.graphics.RectF;

import com.prisario.photoeditor.myview.template.CollageLayoutType;
import com.prisario.photoeditor.myview.template.TemplateItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads collage/templates.xml from assets once and keeps the templates grouped by photo count. The
 * same TemplateItem objects are handed out on every call, so callers may compare them by identity.
 * Each template's cells are fractions (left, top, right, bottom) of the collage area.
 */
public class CollageTemplateProvider {
    private static final String ASSET_DIR = "file:///android_asset/";
    private static CollageTemplateProvider instance;

    private final Map<CollageLayoutType, List<TemplateItem>> templates = new EnumMap<>(CollageLayoutType.class);
    /**
     * Only templates that pass the check in parse get an entry, so getCells and getTemplates
     * always agree on which templates exist.
     */
    private final Map<TemplateItem, List<RectF>> cells = new HashMap<>();

    private CollageTemplateProvider(Context context) {
        // Seeding every type first means getTemplates returns a list, possibly empty, for every
        // type, even when the asset is missing.
        for (CollageLayoutType type : CollageLayoutType.values()) {
            templates.put(type, new ArrayList<TemplateItem>());
        }
        try {
            InputStream in = context.getAssets().open("collage/templates.xml");
            try {
                parse(in);
            } finally {
                // Closing in finally releases the stream even when parse throws partway.
                in.close();
            }
        } catch (IOException | XmlPullParserException e) {
            // Templates are only added at their end tag, so an error leaves every template
            // completed before it in place and drops the one in progress.
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances. The application
     * context is kept, so the instance does not hold on to the caller's context.
     */
    public static synchronized CollageTemplateProvider getInstance(Context context) {
        if (instance == null) {
            instance = new CollageTemplateProvider(context.getApplicationContext());
        }
        return instance;
    }

    private void parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(in, "utf-8");
        TemplateItem item = null;
        List<RectF> itemCells = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "template".equals(parser.getName())) {
                item = new TemplateItem();
                // A missing or non-numeric count makes Integer.parseInt throw
                // NumberFormatException, which is unchecked and is not one of the exceptions the
                // constructor catches.
                item.setPhotoCount(Integer.parseInt(parser.getAttributeValue(null, "count")));
                item.setTitle(parser.getAttributeValue(null, "title"));
                item.setLayoutPath(ASSET_DIR + parser.getAttributeValue(null, "layout"));
                itemCells = new ArrayList<>();
            } else if (event == XmlPullParser.START_TAG && "cell".equals(parser.getName()) && itemCells != null) {
                // Reads the tag's text and splits it on whitespace: "0 0 0.5 1" becomes RectF(0,
                // 0, 0.5, 1), the left half of the area. Numbers past the fourth are ignored.
                String[] v = parser.nextText().trim().split("\\s+");
                itemCells.add(new RectF(Float.parseFloat(v[0]), Float.parseFloat(v[1]), Float.parseFloat(v[2]), Float.parseFloat(v[3])));
            } else if (event == XmlPullParser.END_TAG && "template".equals(parser.getName()) && item != null) {
                CollageLayoutType type = TemplatePicker.toLayoutType(item.getPhotoCount());
                // A template is kept only when its count maps to a layout type and it lists
                // exactly that many cells; for example, a count of 3 with two cells is dropped.
                if (type != null && itemCells.size() == item.getPhotoCount()) {
                    templates.get(type).add(item);
                    cells.put(item, itemCells);
                }
                // Clearing both values ends the template, so stray cells before the next template
                // start tag are ignored.
                item = null;
                itemCells = null;
            }
        }
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes are seen by every later
     * caller.
     */
    public List<TemplateItem> getTemplates(CollageLayoutType type) {
        return templates.get(type);
    }

    /**
     * The cells of a template in photo order, or null for a template this provider did not load.
     */
    public List<RectF> getCells(TemplateItem item) {
        return cells.get(item);
    }
}
