/*
 * Static helpers that turn a photo count into a collage layout type and pick a template of that
 * type from the provider's list. An index outside the list falls back to a random entry.
 */
package com.prisario.photoeditor.myview.picker;

import android.content.Context;

import com.prisario.photoeditor.myview.template.CollageLayoutType;
import com.prisario.photoeditor.myview.template.TemplateItem;

import java.util.List;
import java.util.Random;

public class TemplatePicker {

    /**
     * One generator shared by all calls.
     */
    private static final Random random = new Random();

    public static TemplateItem pickTemplate(Context context, CollageLayoutType layoutType, int index) {
        // A null type, such as toLayoutType's result for an unsupported count, yields null.
        if(layoutType == null) {
            return null;
        }
        List<TemplateItem> items = CollageTemplateProvider.getInstance(context).getTemplates(layoutType);
        TemplateItem templateItem;
        // With 3 templates, index -1 or 5 picks one of 0 to 2 at random; an empty list makes
        // nextInt(0) throw IllegalArgumentException.
        if(index < 0 || index >= items.size()) {
            templateItem = items.get(random.nextInt(items.size()));
        } else {
            templateItem = items.get(index);
        }
        return templateItem;
    }

    /**
     * Counts 1 to 9 map to their layout types; any other count returns null.
     */
    public static CollageLayoutType toLayoutType(int numBmps) {
        CollageLayoutType layoutType = null;
        switch (numBmps) {
            case 1:
                layoutType = CollageLayoutType.ONE_PHOTO;
                break;
            case 2:
                layoutType = CollageLayoutType.TWO_PHOTO;
                break;
            case 3:
                layoutType = CollageLayoutType.THREE_PHOTO;
                break;
            case 4:
                layoutType = CollageLayoutType.FOUR_PHOTO;
                break;
            case 5:
                layoutType = CollageLayoutType.FIVE_PHOTO;
                break;
            case 6:
                layoutType = CollageLayoutType.SIX_PHOTO;
                break;
            case 7:
                layoutType = CollageLayoutType.SEVEN_PHOTO;
                break;
            case 8:
                layoutType = CollageLayoutType.EIGHT_PHOTO;
                break;
            case 9:
                layoutType = CollageLayoutType.NINE_PHOTO;
                break;
            default:
                break;
        }
        return layoutType;
    }
}
