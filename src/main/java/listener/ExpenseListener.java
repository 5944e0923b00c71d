package listener;

/**
 * Told which expense (by uid) the user picked.
 */
public interface ExpenseListener {
    void onExpenseSelected(String uid);
}
