/*
 * Id-and-description pair of strings. The sole constructor takes both values, so no no-argument
 * form exists, yet setters can still change either value later.
 */
package biz.bramezo.newsocietyadmin.models;

public class SmsEssentialModel {
    String Id;
    String Description;

    public SmsEssentialModel(String id, String description){
        Id = id;
        Description = description;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        this.Description = description;
    }
}
