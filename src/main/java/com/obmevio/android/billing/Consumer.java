/*
 * Holds the buyer details that BillingManager stores in the user context and copies into each pay
 * event. The SerializedName keys give Gson its JSON field names.
 */
package com.obmevio.android.billing;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Consumer implements Serializable {

    @SerializedName("server_code")
    private String serverCode;
    @SerializedName("role_name")
    private String roleName;
    @SerializedName("role_id")
    private String roleId;
    @SerializedName("game_info")
    private String gameInfo = "";

    public Consumer(String serverCode, String roleName, String roleId, String gameInfo) {
        this.serverCode = serverCode;
        this.roleName = roleName;
        this.roleId = roleId;
        this.gameInfo = gameInfo;
    }

    public String getServerCode() {
        return serverCode;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getGameInfo() {
        return gameInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Consumer consumer = (Consumer) o;

        // gameInfo takes no part in equality or hashing, so two consumers that differ only in it
        // compare equal.
        if (!serverCode.equals(consumer.serverCode)) return false;
        if (!roleName.equals(consumer.roleName)) return false;
        return roleId != null ? roleId.equals(consumer.roleId) : consumer.roleId == null;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, using the 31 multiplier; a null
        // field adds 0.
        int result = serverCode != null ? serverCode.hashCode() : 0;
        result = 31 * result + (roleName != null ? roleName.hashCode() : 0);
        result = 31 * result + (roleId != null ? roleId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Consumer{" +
                "serverCode='" + serverCode + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", gameInfo='" + gameInfo + '\'' +
                '}';
    }
}
