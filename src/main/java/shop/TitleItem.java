package shop;

/** A category title of a shop's title strip (a string resource). */
public class TitleItem {
    public int resId;
}
