/*
 * Mutable id-and-name pair for a city, both strings that stay null until their setters run.
 */
package biz.bramezo.newsocietyadmin.models;

public class CityModel {
    String Id;
    String Name;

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
