/*
 * Pairs a per-instance reference id with one static id list that is shared across the process.
 */
package biz.bramezo.newsocietyadmin.models;

import java.util.ArrayList;

public class NoticeCategorySwitchModel {

    String Reference_Id;

    /**
     * Constructing instances never resets it, so entries stay until a caller clears them.
     */
    public static ArrayList<String> ListReferenceId = new ArrayList<String>();

    public String getReference_Id() {
        return Reference_Id;
    }

    public void setReference_Id(String reference_Id) {
        this.Reference_Id = reference_Id;
    }
}
