package listener;

/**
 * A screen part that can reload its data on request.
 */
public interface Refreshable {
    void refresh();
}
