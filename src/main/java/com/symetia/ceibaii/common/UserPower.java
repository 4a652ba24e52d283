/*
 * Holds the current user's permission flags in one process-wide object that screens read to decide
 * which actions to offer. The single instance is created when the class loads, and getInstance
 * returns it on every call, so all readers share whatever the setters last wrote. Each flag starts
 * false and keeps its value until a setter changes it; nothing here resets them all at once.
 */
package com.symetia.ceibaii.common;

/**
 * 当前用户的权限 (PowerUtils sets them from the authority answer)
 */
public class UserPower {
    /**
     * Built eagerly when the class loads, so getInstance needs no lock and never returns null.
     */
    private static final UserPower instance = new UserPower();
    /**
     * Each flag defaults to false, so before any setter runs, every is... getter reports the
     * action as not allowed.
     */
    private boolean realTimeVideo;
    private boolean mainSubStreamSwitch;
    private boolean capturePicture;
    private boolean checkAlarm;
    private boolean handleAlarm;
    private boolean sendMsg;
    private boolean checkEvidenceCenter;
    private boolean evidencePlayBack;
    private boolean talk;
    private boolean devicePlay;
    private boolean serverPlay;
    private boolean autoClose;
    private boolean hasDataCenter;
    private boolean closeMosaic;

    /**
     * Returns the same shared object on each call, so a reader sees whatever value the last setter
     * left.
     */
    public static UserPower getInstance() {
        return instance;
    }

    public boolean isRealTimeVideo() {
        return realTimeVideo;
    }

    public void setRealTimeVideo(boolean realTimeVideo) {
        this.realTimeVideo = realTimeVideo;
    }

    public void setMainSubStreamSwitch(boolean mainSubStreamSwitch) {
        this.mainSubStreamSwitch = mainSubStreamSwitch;
    }

    public boolean isCapturePicture() {
        return capturePicture;
    }

    public void setCapturePicture(boolean capturePicture) {
        this.capturePicture = capturePicture;
    }

    public boolean isCheckAlarm() {
        return checkAlarm;
    }

    public void setCheckAlarm(boolean checkAlarm) {
        this.checkAlarm = checkAlarm;
    }

    public boolean isHandleAlarm() {
        return handleAlarm;
    }

    public void setHandleAlarm(boolean handleAlarm) {
        this.handleAlarm = handleAlarm;
    }

    public boolean isSendMsg() {
        return sendMsg;
    }

    public void setSendMsg(boolean sendMsg) {
        this.sendMsg = sendMsg;
    }

    public void setCheckEvidenceCenter(boolean checkEvidenceCenter) {
        this.checkEvidenceCenter = checkEvidenceCenter;
    }

    public void setEvidencePlayBack(boolean evidencePlayBack) {
        this.evidencePlayBack = evidencePlayBack;
    }

    public boolean isTalk() {
        return talk;
    }

    public void setTalk(boolean talk) {
        this.talk = talk;
    }

    public boolean isDevicePlay() {
        return devicePlay;
    }

    public void setDevicePlay(boolean devicePlay) {
        this.devicePlay = devicePlay;
    }

    public void setServerPlay(boolean serverPlay) {
        this.serverPlay = serverPlay;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public void setHasDataCenter(boolean hasDataCenter) {
        this.hasDataCenter = hasDataCenter;
    }

    public void setCloseMosaic(boolean closeMosaic) {
        this.closeMosaic = closeMosaic;
    }
}
