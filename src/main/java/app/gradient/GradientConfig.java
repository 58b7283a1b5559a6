package app.gradient;

/** A gradient background: colours at positions along "left" (diagonal), "right" (other diagonal) or "center" (vertical). */
public class GradientConfig {
    public final int kind;
    public int[] colors;
    public float[] positions;
    public String orientation = "center";

    public GradientConfig(int kind) {
        this.kind = kind;
    }
}
