package com.daltavio.cn.bqyy;

/**
 * Carries one parsed server reply (success flag, wait interval and, for a registration, the device
 * id) from parseResult back to the worker threads.
 */
public class ControlResult {
    private boolean success;
    /**
     * Milliseconds to sleep before the next handshake. A value of 0 makes the loop use its 50 s
     * default.
     */
    private int interval;
    private String devicesId;

    public ControlResult(boolean bSuccess, int inter) {
        this.success = bSuccess;
        this.interval = inter;
    }

    public boolean isIsSuc() {
        return success;
    }

    public void setIsSuc(boolean success) {
        this.success = success;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getDevices_id() {
        return devicesId;
    }

    public void setDevices_id(String devices_id) {
        this.devicesId = devices_id;
    }
}
