package model;

/** The canvas size chosen in the ratio panel: scale style (0) with a preset, or ID-photo style (1) with a size. */
public class RadioSelection {
    public int radioStyle;
    public int radioPosition;
    public int radioIdPosition = -1;
    public float ratio = 9f / 16f;
    public RadioSpec radioSpec;
    public IdPhotoSpec idPhotoSpec;
}
