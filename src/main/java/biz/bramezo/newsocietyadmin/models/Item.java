package biz.bramezo.newsocietyadmin.models;

/**
 * One home grid entry: its label and icon.
 */
public class Item {

    private String itemName;
    private int itemImage;

    public Item(String itemName, int itemImage) {
        this.itemName = itemName;
        this.itemImage = itemImage;
    }

    public String getItemName() {
        return itemName;
    }

    public int getItemImage() {
        return itemImage;
    }

}
