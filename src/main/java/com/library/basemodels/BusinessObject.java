package com.library.basemodels;

import java.io.Serializable;

/**
 * Base of the model classes that JSONParser fills and the caches and bookmarks store.
 */
public class BusinessObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
