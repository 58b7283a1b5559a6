package bean;

/**
 * A colour picked in the colour popup: its hue (0..360) on the wheel, its saturation and value
 * (0..1) in the picker square, and the resulting colour.
 */
public class ColorInfo {
    public float hue;
    public float saturation = 1F;
    public float value = 1F;
    public int color = 0xFFFF0000;
}
