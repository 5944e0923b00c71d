package model;

import sync.SyncStatus;

/**
 * Fields every stored record has. A new model gets a fresh uid and the NOT_SYNCED status, since
 * the adapters bind both and the create screens do not always set them.
 */
public abstract class BaseModel {

    protected String mUid = UidGenerator.generate();
    protected String mSyncStatus = SyncStatus.NOT_SYNCED.name();

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public String getSyncStatus() {
        return mSyncStatus;
    }

    public void setSyncStatus(String syncStatus) {
        this.mSyncStatus = syncStatus;
    }
}
