/*
 * Supplies fixed drawable id sets and preset effect lists for the editor's pickers. A position in
 * a list maps to the entry at that index. The item ids are one shared static array. Every getter
 * builds a new array or list on each call, so callers can change the result freely.
 */
package app.util;

import app.res.ids.DrawableIds;
import app.editor.gl.FifthPresetEffect;
import app.editor.gl.FirstPresetEffect;
import app.editor.gl.FourthPresetEffect;
import app.editor.gl.SecondPresetEffect;
import app.editor.gl.SeventhPresetEffect;
import app.editor.gl.SixthPresetEffect;
import app.editor.gl.ThirdPresetEffect;
import app.editor.gl.effect.EffectItem;

import java.util.ArrayList;

public class ItemIdLists {

    /**
     * There are 14 item ids, from item_0 to item_13, at indices 0 to 13. This single public array
     * is shared, so writing to it changes it for every reader.
     */
    public static final int[] ids = {
            DrawableIds.item_0,
            DrawableIds.item_1,
            DrawableIds.item_2,
            DrawableIds.item_3,
            DrawableIds.item_4,
            DrawableIds.item_5,
            DrawableIds.item_6,
            DrawableIds.item_7,
            DrawableIds.item_8,
            DrawableIds.item_9,
            DrawableIds.item_10,
            DrawableIds.item_11,
            DrawableIds.item_12,
            DrawableIds.item_13
    };

    /**
     * Creates seven new effect instances on each call. Their order fixes each effect's index in
     * the list.
     */
    public static ArrayList<EffectItem> createEffects() {
        ArrayList<EffectItem> items = new ArrayList<>();
        // The list starts with FirstPresetEffect and ends with SeventhPresetEffect, at index 6.
        items.add(new FirstPresetEffect());
        items.add(new SecondPresetEffect());
        items.add(new ThirdPresetEffect());
        items.add(new FourthPresetEffect());
        items.add(new FifthPresetEffect());
        items.add(new SixthPresetEffect());
        items.add(new SeventhPresetEffect());
        return items;
    }

    /**
     * Holds twelve brushes numbered from 1, so index i holds brush_(i+1). For example, index 0 is
     * brush_1.
     */
    public static int[] getBrushIds() {
        return new int[] {
                DrawableIds.brush_1,
                DrawableIds.brush_2,
                DrawableIds.brush_3,
                DrawableIds.brush_4,
                DrawableIds.brush_5,
                DrawableIds.brush_6,
                DrawableIds.brush_7,
                DrawableIds.brush_8,
                DrawableIds.brush_9,
                DrawableIds.brush_10,
                DrawableIds.brush_11,
                DrawableIds.brush_12
        };
    }

    /**
     * Holds fifteen stickers, sticker_0 to sticker_14, where each index matches the number in the
     * name.
     */
    public static int[] getStickerIds() {
        return new int[]{
                DrawableIds.sticker_0,
                DrawableIds.sticker_1,
                DrawableIds.sticker_2,
                DrawableIds.sticker_3,
                DrawableIds.sticker_4,
                DrawableIds.sticker_5,
                DrawableIds.sticker_6,
                DrawableIds.sticker_7,
                DrawableIds.sticker_8,
                DrawableIds.sticker_9,
                DrawableIds.sticker_10,
                DrawableIds.sticker_11,
                DrawableIds.sticker_12,
                DrawableIds.sticker_13,
                DrawableIds.sticker_14,
        };
    }

    /**
     * Index 0 reuses sticker_0 rather than a text drawable. Indices 1 to 14 hold text_1 to
     * text_14, for 15 entries.
     */
    public static int[] getTextIds() {
        return new int[]{
                DrawableIds.sticker_0,
                DrawableIds.text_1,
                DrawableIds.text_2,
                DrawableIds.text_3,
                DrawableIds.text_4,
                DrawableIds.text_5,
                DrawableIds.text_6,
                DrawableIds.text_7,
                DrawableIds.text_8,
                DrawableIds.text_9,
                DrawableIds.text_10,
                DrawableIds.text_11,
                DrawableIds.text_12,
                DrawableIds.text_13,
                DrawableIds.text_14
        };
    }

    /**
     * Holds 18 frames in a non-numeric order. Indices 0 to 2 are frame_17, frame_3 and frame_16.
     * Then come frame_0, frame_1, frame_2, and frame_4 through frame_15. For example, index 3 is
     * frame_0.
     */
    public static int[] getFrameIds() {
        return new int[] {
                DrawableIds.frame_17,
                DrawableIds.frame_3,
                DrawableIds.frame_16,
                DrawableIds.frame_0,
                DrawableIds.frame_1,
                DrawableIds.frame_2,
                DrawableIds.frame_4,
                DrawableIds.frame_5,
                DrawableIds.frame_6,
                DrawableIds.frame_7,
                DrawableIds.frame_8,
                DrawableIds.frame_9,
                DrawableIds.frame_10,
                DrawableIds.frame_11,
                DrawableIds.frame_12,
                DrawableIds.frame_13,
                DrawableIds.frame_14,
                DrawableIds.frame_15
        };
    }

    /**
     * Holds fifteen collage layouts, collage_0 to collage_14, where each index matches the number
     * in the name.
     */
    public static int[] getCollageIds() {
        return new int[] {
                DrawableIds.collage_0,
                DrawableIds.collage_1,
                DrawableIds.collage_2,
                DrawableIds.collage_3,
                DrawableIds.collage_4,
                DrawableIds.collage_5,
                DrawableIds.collage_6,
                DrawableIds.collage_7,
                DrawableIds.collage_8,
                DrawableIds.collage_9,
                DrawableIds.collage_10,
                DrawableIds.collage_11,
                DrawableIds.collage_12,
                DrawableIds.collage_13,
                DrawableIds.collage_14
        };
    }
}
