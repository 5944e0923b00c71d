package model;

/**
 * A row of farm_products, with the farm item it belongs to.
 */
public class FarmProduct extends BaseModel {

    private String mName;
    private FarmItem mFarmItem;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public FarmItem getFarmItem() {
        return mFarmItem;
    }

    public FarmItem getCategory() {
        return mFarmItem;
    }

    public void setFarmItem(FarmItem farmItem) {
        this.mFarmItem = farmItem;
    }
}
