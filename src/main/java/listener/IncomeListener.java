package listener;

/**
 * Told which income (by uid) the user picked.
 */
public interface IncomeListener {
    void onIncomeSelected(String uid);
}
