package app.view;

/** State of a layer shown on the canvas; status 8 means the layer is hidden while a background is picked. */
public class FilterDetail {
    public int status;
}
