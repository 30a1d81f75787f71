/*
 * Holds a helper's profile as twenty strings, each set as given with no checks, so unset fields
 * stay null. The fields have package access, which MemberSearchModel's constructor relies on to
 * fill staffId, badgeNo, gender, contactNo, skills and languages directly; making them private
 * would break that constructor. Dates such as dateOfBirth are plain text, so their format is
 * whatever the caller supplied.
 */
package biz.bramezo.newsocietyadmin.models;

/**
 * A helper (staff member) of the society: the profile screen fills it from the staff details;
 * MemberSearchModel, a search or list row, is the same staff entity.
 */
public class StaffModel {
    /**
     * Written either by setStaffId or directly by MemberSearchModel's constructor; both paths
     * store the value unchanged.
     */
    String staffId;
    String firstName;
    String lastName;
    String badgeNo;
    String gender;
    /**
     * Text in whatever format it was set; nothing here parses or checks it as a date.
     */
    String dateOfBirth;
    String contactNo;
    String qualification;
    /**
     * Free text, like languages; no list separator is enforced here.
     */
    String skills;
    String languages;
    String address;
    String refIdNo;
    String notes;
    String createdBy;
    String societyId;
    String staffType;
    String createdDate;
    String updateBy;
    String updateDate;
    /**
     * Only the category id, as text. The category's display name is not stored here;
     * MemberSearchModel carries it in its own category field.
     */
    String staffCategoryId;

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    /**
     * First and last names are stored separately here, while MemberSearchModel carries one
     * combined display name in its own name field.
     */
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBadgeNo() {
        return badgeNo;
    }

    public void setBadgeNo(String badgeNo) {
        this.badgeNo = badgeNo;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public String getSkills() {
        return skills;
    }

    public void setSkills(String skills) {
        this.skills = skills;
    }

    public String getLanguages() {
        return languages;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRefIdNo() {
        return refIdNo;
    }

    public void setRefIdNo(String refIdNo) {
        this.refIdNo = refIdNo;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getSocietyId() {
        return societyId;
    }

    public void setSocietyId(String societyId) {
        this.societyId = societyId;
    }

    public String getStaffType() {
        return staffType;
    }

    public void setStaffType(String staffType) {
        this.staffType = staffType;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getStaffCategoryId() {
        return staffCategoryId;
    }

    public void setStaffCategoryId(String staffCategoryId) {
        this.staffCategoryId = staffCategoryId;
    }

}
