package biz.bramezo.newsocietyadmin.models;

import java.io.Serializable;

/**
 * A gallery image: medium is its address. Serializable, as the slideshow gets the list in its
 * arguments.
 */
public class Image implements Serializable {
    String medium;

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

}
