/*
 * Mutable triple of a subcategory id, its category id and HelpSubCatName, all strings that stay
 * null until set.
 */
package biz.bramezo.newsocietyadmin.models;

public class SubCategoryModel {
    String SubCatID;
    String CategoryId;
    String HelpSubCatName;

    public String getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(String categoryId) {
        this.CategoryId = categoryId;
    }

    public String getSubCatID() {
        return SubCatID;
    }

    public void setSubCatID(String subCatID) {
        this.SubCatID = subCatID;
    }

    public String getHelpSubCatName() {
        return HelpSubCatName;
    }

    /**
     * The parameter shares the field's name, so this. is required; without it the assignment would
     * only change the parameter.
     */
    public void setHelpSubCatName(String HelpSubCatName) {
        this.HelpSubCatName = HelpSubCatName;
    }
}
