package biz.bramezo.newsocietyadmin.models;

/**
 * An access level (authority) a member can be given.
 */
public class AccessModel {
    String authId;
    String authName;

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public String getAuthName() {
        return authName;
    }

    public void setAuthName(String authName) {
        this.authName = authName;
    }

}
