/*
 * Plain bean counting how often one creative was seen in one ad unit and format. Each field has a
 * getter and setter that store the value as given with no check, so nothing ties the fields to
 * each other.
 */
package com.appharbr.sdk.engine.features.abnormalads;

/**
 * How often one creative in one ad unit and format has been seen.
 */
public class AggAbNormalAd {

    private String gUuid;
    private String cid;
    private String uid;
    private int adt;
    private int adf;
    private int adfc;
    /**
     * Starts at 0; the setter stores any int, negative included.
     */
    private int numberOfAds;
    /**
     * Both seen times start at 0 until their setters run, and nothing here keeps previousSeen at
     * or below lastSeen.
     */
    private long previousSeen;
    private long lastSeen;

    /**
     * Leaves the strings null and the numbers 0, so callers set each value they need.
     */
    public AggAbNormalAd() {
    }

    public String getGUuid() {
        return gUuid;
    }

    public void setGUuid(String gUuid) {
        this.gUuid = gUuid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getAdt() {
        return adt;
    }

    public void setAdt(int adt) {
        this.adt = adt;
    }

    public int getAdf() {
        return adf;
    }

    public void setAdf(int adf) {
        this.adf = adf;
    }

    public int getAdfc() {
        return adfc;
    }

    public void setAdfc(int adfc) {
        this.adfc = adfc;
    }

    public int getNumberOfAds() {
        return numberOfAds;
    }

    public void setNumberOfAds(int numberOfAds) {
        this.numberOfAds = numberOfAds;
    }

    public long getPreviousSeen() {
        return previousSeen;
    }

    public void setPreviousSeen(long previousSeen) {
        this.previousSeen = previousSeen;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }
}
