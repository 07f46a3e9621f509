/*
 * Plain holder for the game's role. Every value is stored exactly as the caller passed it and is
 * only read back. The level is kept as text and parsed only when it is read.
 */
package com.lanrenia.sdk.data.model;

/**
 * The game's role, filled by the game through the setters.
 */
public class GameRoleInfo {

    private String serverID;
    private String serverName;
    private String gameRoleID;
    private String gameRoleName;
    private String gameRoleLevel;

    /**
     * Returns the same field as getServerID.
     */
    public String getSid() {
        return serverID;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getGameRoleID() {
        return gameRoleID;
    }

    public void setGameRoleID(String gameRoleID) {
        this.gameRoleID = gameRoleID;
    }

    public String getGameRoleName() {
        return gameRoleName;
    }

    public void setGameRoleName(String gameRoleName) {
        this.gameRoleName = gameRoleName;
    }

    /**
     * Throws NumberFormatException for a level that is not a whole number.
     */
    public int getGameRoleLevel() {
        // Parsed again on every call, so the example's "12" gives 12. A level that was never set
        // is null and also throws NumberFormatException.
        return Integer.parseInt(gameRoleLevel);
    }

    public void setGameRoleLevel(String gameRoleLevel) {
        this.gameRoleLevel = gameRoleLevel;
    }
}
