package model;

/** An ID-photo size of the ratio panel (pixels at 300 dpi). */
public class IdPhotoSpec {
    public String label;
    public float width;
    public float height;
    public float ratio;
}
