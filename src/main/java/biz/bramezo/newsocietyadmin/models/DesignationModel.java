/*
 * Holds a designation's id and text as plain strings with getters and setters; nothing is checked,
 * so an unset field reads as null.
 */
package biz.bramezo.newsocietyadmin.models;

/**
 * A committee designation a member can hold.
 */
public class DesignationModel {
    String id;
    String designation;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

}
