package listener;

/**
 * A host or fragment that passes a refresh on to its child fragments.
 */
public interface RefreshListener {
    void refreshChildFragments();
}
