/*
 * Pairs a per-instance reference id with a static id list kept apart from
 * NoticeCategorySwitchModel's list.
 */
package biz.bramezo.newsocietyadmin.models;

import java.util.ArrayList;

public class UnapproveSwitchModel {

    String Reference_Id;

    /**
     * Every caller shares this list, and creating instances never clears it.
     */
    public static ArrayList<String> ListReferenceId = new ArrayList<String>();

    public String getReference_Id() {
        return Reference_Id;
    }

    public void setReference_Id(String reference_Id) {
        this.Reference_Id = reference_Id;
    }
}
