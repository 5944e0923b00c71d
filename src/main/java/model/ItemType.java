package model;

/**
 * A row of item_types (animal, bird, cash crop ...).
 */
public class ItemType extends BaseModel {

    private String mName;

    public ItemType(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }
}
