package element;

/** An element with an editing mode (8: its stroke is being edited). */
public abstract class BaseElement extends Element {
    public int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }
}
