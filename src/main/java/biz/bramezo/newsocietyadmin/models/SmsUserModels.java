/*
 * Id-and-name pair of strings whose only constructor requires both values; setters may replace
 * either one afterwards.
 */
package biz.bramezo.newsocietyadmin.models;

public class SmsUserModels {
    String Id;
    String Name;

    public SmsUserModels(String id, String name){
        Id = id;
        Name = name;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }
}
