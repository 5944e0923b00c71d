package model;

/**
 * A row of farm_products, with the farm item it belongs to.
 */
public class FarmProductModel2 extends BaseModel {

    private String mName;
    private FarmItemModel2 mFarmItem;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public FarmItemModel2 getFarmItem() {
        return mFarmItem;
    }

    public FarmItemModel2 getCategory() {
        return mFarmItem;
    }

    public void setFarmItem(FarmItemModel2 farmItem) {
        this.mFarmItem = farmItem;
    }
}
