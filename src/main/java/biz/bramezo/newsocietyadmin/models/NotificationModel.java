/*
 * Plain holder of four strings, each with a getter and setter and no checks or defaults, so an
 * unset field reads as null. The id's accessors are named getiD and setiD, after the field iD.
 */
package biz.bramezo.newsocietyadmin.models;

/**
 * One of the user's notifications. createBy holds the notification's CreateDate.
 */
public class NotificationModel {
    String desc;
    String email;
    String iD;
    String createBy;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getiD() {
        return iD;
    }

    public void setiD(String iD) {
        this.iD = iD;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

}
