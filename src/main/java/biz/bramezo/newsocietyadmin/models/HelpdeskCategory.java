/*
 * Mutable triple of a helpdesk category id, its name and a society id. It is built either all at
 * once or empty and then set.
 */
package biz.bramezo.newsocietyadmin.models;

public class HelpdeskCategory {
    String HelpDeskCatId;
    String Category;
    String SocietyId;

    /**
     * Takes the id, the category name and the society id in that order; all are strings, so an
     * order mistake still compiles.
     */
    public HelpdeskCategory(String helpDeskCatId, String category, String societyId) {
        HelpDeskCatId = helpDeskCatId;
        Category = category;
        SocietyId = societyId;
    }

    /**
     * Leaves every field null.
     */
    public HelpdeskCategory(){

    }

    public String getHelpDeskCatId() {
        return HelpDeskCatId;
    }

    public void setHelpDeskCatId(String helpDeskCatId) {
        HelpDeskCatId = helpDeskCatId;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public String getSocietyId() {
        return SocietyId;
    }

    public void setSocietyId(String societyId) {
        SocietyId = societyId;
    }
}
