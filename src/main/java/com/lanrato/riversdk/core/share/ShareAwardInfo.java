package com.lanrato.riversdk.core.share;

/**
 * The role that shares and the award the share earns.
 */
public class ShareAwardInfo {

    private final String serverId;

    private final String roleId;

    private final String roleName;

    private final String awardId;

    public ShareAwardInfo(String serverId, String roleId, String roleName, String awardId) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.awardId = awardId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getAwardId() {
        return awardId;
    }

    @Override
    public String toString() {
        return "ShareAwardInfo{serverId=" + serverId + ", roleId=" + roleId + ", roleName=" + roleName
                + ", awardId=" + awardId + "}";
    }
}
