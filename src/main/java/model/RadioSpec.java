package model;

/** A canvas size preset of the ratio panel: kind 0 fixed 720x1280, 1 custom, 2 the screen, 3 a ratio. */
public class RadioSpec {
    public int unselectedIconId;
    public int selectedIconId;
    public int labelId;
    public int kind;
    public float width;
    public float height;
    public float ratio;
}
