/*
 * Holds a sub-category's name, its parent category as a full object rather than a uid, and a
 * timestamp.
 */
package model;

import java.sql.Timestamp;

/**
 * A row of expense_sub_categories. The category may be null when its row is missing.
 */
public class ExpenseSubCategoryRecord extends BaseModel {

    private String mName;
    private ExpenseCategory mExpenseCategory;
    /**
     * Has a setter but no getter, so nothing outside this class reads it back.
     */
    private Timestamp mTimestamp;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public ExpenseCategory getExpenseCategory() {
        return mExpenseCategory;
    }

    /**
     * Returns the same field as getExpenseCategory.
     */
    public ExpenseCategory getCategory() {
        return mExpenseCategory;
    }

    public void setExpenseCategory(ExpenseCategory expenseCategory) {
        this.mExpenseCategory = expenseCategory;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.mTimestamp = timestamp;
    }
}
