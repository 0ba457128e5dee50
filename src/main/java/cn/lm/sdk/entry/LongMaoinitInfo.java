/*
 * Mutable holder that the channel fills through setters before init: the source and game ids, the
 * game and plan names, a layout flag and a position. Nothing is checked or defaulted, so any value
 * left unset stays null, false or 0.
 */
package cn.lm.sdk.entry;

/**
 * What the channel passes to SDK init: package and game ids, and the screen layout.
 */
public class LongMaoinitInfo {

    private String fromId;
    private String gameId;
    private String gameName;
    private String planId;
    private boolean landS;
    /**
     * xLocation and yLocation have setters only, so nothing in this class reads them back.
     */
    private int xLocation;
    private int yLocation;

    public LongMaoinitInfo() {
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public boolean isLandS() {
        return landS;
    }

    public void setLandS(boolean landS) {
        this.landS = landS;
    }

    public void setxLocation(int xLocation) {
        this.xLocation = xLocation;
    }

    public void setyLocation(int yLocation) {
        this.yLocation = yLocation;
    }
}
