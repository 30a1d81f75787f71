package biz.bramezo.newsocietyadmin.models;

/**
 * A helper as the search and list rows show it: a StaffModel with the flat, the display name and
 * the category name.
 */
public class MemberSearchModel extends StaffModel {
    String flat;
    String name;
    String category;

    public MemberSearchModel(String staffId, String badgeNo, String flat, String name, String category,
                             String gender, String contactNo, String skills, String languages) {
        this.staffId = staffId;
        this.badgeNo = badgeNo;
        this.flat = flat;
        this.name = name;
        this.category = category;
        this.gender = gender;
        this.contactNo = contactNo;
        this.skills = skills;
        this.languages = languages;
    }

    public String getFlat() {
        return flat;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

}
