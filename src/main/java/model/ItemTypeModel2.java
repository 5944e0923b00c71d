package model;

/**
 * A row of item_types (animal, bird, cash crop ...).
 */
public class ItemTypeModel2 extends BaseModel {

    private String mName;

    public ItemTypeModel2(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }
}
