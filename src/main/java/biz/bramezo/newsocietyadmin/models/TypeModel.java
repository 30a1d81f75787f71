/*
 * Id-and-name pair of strings, filled by the sole two-argument constructor and changeable through
 * setters.
 */
package biz.bramezo.newsocietyadmin.models;

public class TypeModel {
    String Id;
    String Name;

    /**
     * The accessors list the name before the id, but the constructor takes the id first and the
     * name second.
     */
    public TypeModel(String id, String name) {
        Id = id;
        Name = name;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }
}
