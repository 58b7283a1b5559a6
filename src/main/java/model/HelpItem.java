/*
 * Holds a type code and a resource id together, with no behaviour.
 */
package model;

public class HelpItem {
    public int type;
    public int resId;

    public HelpItem(int type, int resId) {
        this.type = type;
        this.resId = resId;
    }
}
