package app.shop;

/** Gets the shop's catalogue ready. */
public interface ShopController {
    void prepare();
}
