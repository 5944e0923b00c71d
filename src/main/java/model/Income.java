/*
 * Holds one income record: type, a free-text source name, amount, notes, date, receipt number, the
 * farm product as an object and the farm item as a uid. Several getters read the same field under
 * different names while each field has one setter, so a change through that setter shows in every
 * alias.
 */
package model;

/**
 * A row of incomes. type holds an IncomeType name (ITEM, PRODUCT, OTHER); several getters read
 * the same field under the names the screens use.
 */
public class Income extends BaseModel {

    private String mType;
    /**
     * Read by getSpecifiedName, getOther, getOtherSource and getSourceName; written only by
     * setSpecifiedName and the constructor.
     */
    private String mSpecifiedName;
    private double mAmount;
    private String mNotes;
    private String mDate;
    private String mReceiptNo;
    private FarmProduct mFarmProduct;
    private String mFarmItemUid;

    /**
     * Leaves every field null and the amount 0.0; the uid and sync status come from BaseModel.
     */
    public Income() {
    }

    /**
     * Fills every field except the receipt number, which stays null until setReceiptNo.
     */
    public Income(String type, String specifiedName, double amount, String notes, String date,
                        FarmProduct farmProduct, String farmItemUid) {
        this.mType = type;
        this.mSpecifiedName = specifiedName;
        this.mAmount = amount;
        this.mNotes = notes;
        this.mDate = date;
        this.mFarmProduct = farmProduct;
        this.mFarmItemUid = farmItemUid;
    }

    /**
     * getType, getIncomeType and getSourceType all return this field, which only setIncomeType and
     * the constructor write.
     */
    public String getType() {
        return mType;
    }

    public String getIncomeType() {
        return mType;
    }

    public String getSourceType() {
        return mType;
    }

    public void setIncomeType(String type) {
        this.mType = type;
    }

    public String getSpecifiedName() {
        return mSpecifiedName;
    }

    public String getOther() {
        return mSpecifiedName;
    }

    public String getOtherSource() {
        return mSpecifiedName;
    }

    public String getSourceName() {
        return mSpecifiedName;
    }

    public void setSpecifiedName(String specifiedName) {
        this.mSpecifiedName = specifiedName;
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

    public FarmProduct getFarmProduct() {
        return mFarmProduct;
    }

    public FarmProduct getProduct() {
        return mFarmProduct;
    }

    public void setFarmProduct(FarmProduct farmProduct) {
        this.mFarmProduct = farmProduct;
    }

    /**
     * getFarmItemUid and getFarmItemId return the same uid.
     */
    public String getFarmItemUid() {
        return mFarmItemUid;
    }

    public String getFarmItemId() {
        return mFarmItemUid;
    }

    public void setFarmItemUid(String farmItemUid) {
        this.mFarmItemUid = farmItemUid;
    }
}
