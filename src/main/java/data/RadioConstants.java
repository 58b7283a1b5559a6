/*
 * Describes the canvas size presets as parallel arrays that share one index, so entry i of each
 * array belongs to the same preset. It also holds the ID-photo preview sizes as a second pair of
 * parallel arrays.
 */
package data;

import belbenor.cutout.photoeditor.R;

/**
 * The 24 canvas size presets of the ratio panel (0: 720x1280, 1: custom size, 2: the screen, then
 * fixed ratios) with their icons and labels, and the ID-photo sizes (R.array.backgroundIdRadio order).
 */
public final class RadioConstants {
    private RadioConstants() {
    }

    /**
     * Preset i has aspect ratio ratioNumerators[i] / ratioDenominators[i]. For example, index 6 is
     * 16/9, about 1.78. Indices 0 to 2 hold 9/16. Every table here has 24 entries, and the two
     * ratio arrays and radioLabelIds must keep the same count and order.
     */
    public static final float[] ratioNumerators = {9f, 9f, 9f, 1f, 4f, 3f, 16f, 3f, 2f, 5f, 4f, 2f, 1f, 21f, 9f, 5f, 7f, 10f, 8f, 3f, 1f, 16f, 10f, 4f};
    public static final float[] ratioDenominators = {16f, 16f, 16f, 1f, 3f, 4f, 9f, 2f, 3f, 4f, 5f, 1f, 2f, 9f, 21f, 7f, 5f, 8f, 10f, 1f, 3f, 10f, 16f, 1f};

    /**
     * repeat() reads ratioNumerators.length while the class is being initialized. Static fields
     * are set in text order, so the ratio arrays must stay declared above these lines.
     */
    public static final int[] unselectedIconIds = repeat(R.drawable.ic_radio_item);
    public static final int[] selectedIconIds = repeat(R.drawable.ic_radio_item_selected);
    public static final int[] radioLabelIds = {
            R.string.radio_label_original,
            R.string.radio_label_custom,
            R.string.radio_label_screen,
            R.string.radio_label_1_1,
            R.string.radio_label_4_3,
            R.string.radio_label_3_4,
            R.string.radio_label_16_9,
            R.string.radio_label_3_2,
            R.string.radio_label_2_3,
            R.string.radio_label_5_4,
            R.string.radio_label_4_5,
            R.string.radio_label_2_1,
            R.string.radio_label_1_2,
            R.string.radio_label_21_9,
            R.string.radio_label_9_21,
            R.string.radio_label_5_7,
            R.string.radio_label_7_5,
            R.string.radio_label_10_8,
            R.string.radio_label_8_10,
            R.string.radio_label_3_1,
            R.string.radio_label_1_3,
            R.string.radio_label_16_10,
            R.string.radio_label_10_16,
            R.string.radio_label_4_1};

    /** 1 inch, 2 inch, small 1 inch, small 2 inch, passport, visa. */
    public static final float[] previewWidths = {295f, 413f, 260f, 413f, 390f, 600f};
    /**
     * Pairs with previewWidths by index. For example, entry 0 is 295 by 413.
     */
    public static final float[] previewHeights = {413f, 579f, 378f, 531f, 567f, 600f};

    /**
     * Builds one icon id per preset, all set to the same drawable.
     */
    private static int[] repeat(int id) {
        int[] ids = new int[ratioNumerators.length];
        java.util.Arrays.fill(ids, id);
        return ids;
    }
}
