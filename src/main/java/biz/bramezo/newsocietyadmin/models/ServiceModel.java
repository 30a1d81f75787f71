/*
 * Mutable pair of a user reference id and an AptNo string, created empty or filled by the
 * two-argument constructor.
 */
package biz.bramezo.newsocietyadmin.models;

public class ServiceModel {

    String Ref_UserId;
    String AptNo;

    public ServiceModel() {

    }

    /**
     * Takes refUserId first, then aptNo; the empty constructor leaves both null.
     */
    public ServiceModel(String refUserId, String aptNo) {
        Ref_UserId = refUserId;
        AptNo = aptNo;
    }

    public String getRef_UserId() {
        return Ref_UserId;
    }

    public void setRef_UserId(String ref_UserId) {
        this.Ref_UserId = ref_UserId;
    }

    public String getAptNo() {
        return AptNo;
    }

    public void setAptNo(String aptNo) {
        this.AptNo = aptNo;
    }
}
