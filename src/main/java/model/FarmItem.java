/*
 * Holds a farm item's name, active flag, item type object and creation time.
 */
package model;

import java.sql.Timestamp;

/**
 * A row of farm_items. active is 1 for an item in use; setStatus sets the same value.
 */
public class FarmItem extends BaseModel {

    private String mName;
    /**
     * An int flag written through both setActive and setStatus; nothing here limits it to 0 or 1.
     */
    private int mActive;
    private ItemType mItemType;
    /**
     * Set through setCreatedAt but never read back here.
     */
    private Timestamp mCreatedAt;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getActive() {
        return mActive;
    }

    public void setActive(int active) {
        this.mActive = active;
    }

    public void setStatus(int active) {
        this.mActive = active;
    }

    public ItemType getItemType() {
        return mItemType;
    }

    public void setItemType(ItemType itemType) {
        this.mItemType = itemType;
    }

    public void setCreatedAt(Timestamp createdAt) {
        this.mCreatedAt = createdAt;
    }
}
