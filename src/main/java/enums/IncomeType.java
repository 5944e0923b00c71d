package enums;

/**
 * Source of an income, stored in incomes.type by name. The order matches the type spinner.
 */
public enum IncomeType {
    NONE, ITEM, PRODUCT, OTHER
}
