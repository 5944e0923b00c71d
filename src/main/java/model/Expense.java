/*
 * Holds one expense record: type, name, amount, notes, date, receipt number and links to a farm
 * item, category and sub-category, plus the uid and sync status from BaseModel. Several getters
 * and setters reach the same field under different names, so a value set through one name is seen
 * through all of them.
 */
package model;

/**
 * A row of expenses. type holds an ExpenseType name (ITEM, CATEGORY, GENERAL); the farm item,
 * category and sub-category are uids. Several accessors share one field under the names the
 * screens use.
 */
public class Expense extends BaseModel {

    private String mType;
    private String mName;
    private double mAmount;
    private String mNotes;
    private String mDate;
    private String mReceiptNo;
    /**
     * Read by getFarmItemId, getItemId and getFarmItemUid; written only by setItemId and the
     * constructor.
     */
    private String mFarmItemId;
    private String mExpenseCategoryId;
    /**
     * Read by getExpenseSubCategoryId, getSubCategoryId and getSubCategoryUid; written by both
     * setExpenseSubCategoryId and setSubCategoryId.
     */
    private String mExpenseSubCategoryId;

    /**
     * Leaves every field null and the amount 0.0; only the uid and sync status are set, by
     * BaseModel.
     */
    public Expense() {
    }

    /**
     * Receipt number, category and sub-category are left null until their setters are called.
     */
    public Expense(String type, String name, double amount, String notes, String date, String farmItemId) {
        this.mType = type;
        this.mName = name;
        this.mAmount = amount;
        this.mNotes = notes;
        this.mDate = date;
        this.mFarmItemId = farmItemId;
    }

    public String getType() {
        return mType;
    }

    public String getExpenseType() {
        return mType;
    }

    /**
     * There is no setType; setExpenseType is the one setter behind both getType and
     * getExpenseType.
     */
    public void setExpenseType(String type) {
        this.mType = type;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public double getAmount() {
        return mAmount;
    }

    public void setAmount(double amount) {
        this.mAmount = amount;
    }

    public String getNotes() {
        return mNotes;
    }

    public String getDescription() {
        return mNotes;
    }

    public void setNotes(String notes) {
        this.mNotes = notes;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public String getReceiptNo() {
        return mReceiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.mReceiptNo = receiptNo;
    }

    public String getFarmItemId() {
        return mFarmItemId;
    }

    public String getItemId() {
        return mFarmItemId;
    }

    public String getFarmItemUid() {
        return mFarmItemId;
    }

    public void setItemId(String farmItemId) {
        this.mFarmItemId = farmItemId;
    }

    public String getExpenseCategoryId() {
        return mExpenseCategoryId;
    }

    public String getCategoryId() {
        return mExpenseCategoryId;
    }

    public void setExpenseCategoryId(String expenseCategoryId) {
        this.mExpenseCategoryId = expenseCategoryId;
    }

    public void setCategoryId(String expenseCategoryId) {
        this.mExpenseCategoryId = expenseCategoryId;
    }

    public String getExpenseSubCategoryId() {
        return mExpenseSubCategoryId;
    }

    public String getSubCategoryId() {
        return mExpenseSubCategoryId;
    }

    public String getSubCategoryUid() {
        return mExpenseSubCategoryId;
    }

    public void setExpenseSubCategoryId(String expenseSubCategoryId) {
        this.mExpenseSubCategoryId = expenseSubCategoryId;
    }

    public void setSubCategoryId(String expenseSubCategoryId) {
        this.mExpenseSubCategoryId = expenseSubCategoryId;
    }
}
