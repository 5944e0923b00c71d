package listener;

/**
 * Told which list item (by uid) the user picked.
 */
public interface OnItemSelectedListener {
    void itemSelected(String uid);
}
