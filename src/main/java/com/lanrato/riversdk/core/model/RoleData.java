/*
 * Immutable snapshot of the game role's server, id, name and progress fields, all kept as strings.
 */
package com.lanrato.riversdk.core.model;

/**
 * The game role that the game last reported.
 */
public class RoleData {

    private final String serverId;
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String vipLevel;
    private final String diamonds;
    private final String castleLevel;

    /**
     * For callers that know only the server, id and name. The four progress fields become empty
     * strings rather than null.
     */
    public RoleData(String serverId, String roleId, String roleName) {
        this(serverId, roleId, roleName, "", "", "", "");
    }

    /**
     * Values are stored as given, so a null argument stays null in the field.
     */
    public RoleData(String serverId, String roleId, String roleName, String roleLevel,
                    String vipLevel, String diamonds, String castleLevel) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.diamonds = diamonds;
        this.castleLevel = castleLevel;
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

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getDiamonds() {
        return diamonds;
    }

    public String getCastleLevel() {
        return castleLevel;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order. For example, the short constructor gives
        // RoleData{serverId=s1, roleId=r1, roleName=hero, roleLevel=, vipLevel=, diamonds=,
        // castleLevel=}.
        return "RoleData{serverId=" + serverId + ", roleId=" + roleId + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", vipLevel=" + vipLevel + ", diamonds=" + diamonds
                + ", castleLevel=" + castleLevel + "}";
    }
}
