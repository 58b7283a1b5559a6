package app.data;

/** The background chosen in the panel, handed back to the editor when the panel closes. */
public class BackgroundConfig {
    public int backgroundPosition;
    public int titlePosition;
    public int backgroundType;
    public int canvasWidth = 720;
    public int canvasHeight = 1280;
    /** The colour picked from the cut-out, "#RRGGBB". */
    public String absorbColor;

    public BackgroundConfig() {
    }

    public BackgroundConfig(int backgroundPosition, int titlePosition, int backgroundType, int canvasWidth,
                            int canvasHeight, String absorbColor) {
        this.backgroundPosition = backgroundPosition;
        this.titlePosition = titlePosition;
        this.backgroundType = backgroundType;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.absorbColor = absorbColor;
    }
}
