/*
 * Holds an expense category's name; uid and sync status come from BaseModel.
 */
package model;

/**
 * A row of expense_categories.
 */
public class ExpenseCategory extends BaseModel {

    private String mName;

    public ExpenseCategory(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }
}
