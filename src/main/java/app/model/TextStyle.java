package app.model;

/** Style of a text layer: its colour as "#RRGGBB". */
public class TextStyle {
    public String color;
}
