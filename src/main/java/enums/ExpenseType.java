package enums;

/**
 * Kind of an expense, stored in expenses.type by name. The order matches the type spinner.
 */
public enum ExpenseType {
    NONE, ITEM, CATEGORY, GENERAL
}
