package reload;

/**
 * A list that can load its records again.
 */
public interface Reloadable {
    void reloadList();
}
