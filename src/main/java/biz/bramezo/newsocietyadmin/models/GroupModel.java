package biz.bramezo.newsocietyadmin.models;

/**
 * A subgroup of members, for the broadcast screens' subgroup spinners.
 */
public class GroupModel {
    String groupId;
    String groupName;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

}
