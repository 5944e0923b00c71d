package sync;

/**
 * Sync state of a row, stored in sync_status by name.
 */
public enum SyncStatus {
    SYNCED, NOT_SYNCED, EDITED
}
