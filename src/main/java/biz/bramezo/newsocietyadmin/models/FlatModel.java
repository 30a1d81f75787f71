/*
 * Mutable holder for a flat's assignment text, its detail id, its block reference and a creation
 * date, all strings. It can be filled at once by the four-argument constructor, or field by field
 * after the empty one.
 */
package biz.bramezo.newsocietyadmin.models;

public class FlatModel {
    String AssignFlats;
    String FlatDetailsId;
    String Ref_AddBlock_ID;
    String CreatedDate;

    /**
     * Arguments map in order: assignFlats, flatDetailsId, refAddBlockId into Ref_AddBlock_ID, then
     * createdDate. Swapping two string arguments still compiles but stores the values in the wrong
     * fields.
     */
    public FlatModel(String assignFlats, String flatDetailsId, String refAddBlockId, String createdDate) {
        AssignFlats = assignFlats;
        FlatDetailsId = flatDetailsId;
        Ref_AddBlock_ID = refAddBlockId;
        CreatedDate = createdDate;
    }

    /**
     * Leaves all four fields null until their setters run.
     */
    public FlatModel(){

    }

    public String getAssignFlats() {
        return AssignFlats;
    }

    public void setAssignFlats(String assignFlats) {
        AssignFlats = assignFlats;
    }

    public String getFlatDetailsId() {
        return FlatDetailsId;
    }

    public void setFlatDetailsId(String flatDetailsId) {
        FlatDetailsId = flatDetailsId;
    }

    public String getRef_AddBlock_ID() {
        return Ref_AddBlock_ID;
    }

    public void setRef_AddBlock_ID(String ref_AddBlock_ID) {
        Ref_AddBlock_ID = ref_AddBlock_ID;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }
}
