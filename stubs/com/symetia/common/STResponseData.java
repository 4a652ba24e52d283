// Stand-in for the device vendor's native SDK (which cannot run here): plain Java, no native code.
package com.symetia.common;

/** Result of a device command: error code (0 = success) and a string payload (JSON or a path). */
public class STResponseData {
    private int error;
    private String data;

    public STResponseData() {
    }

    public STResponseData(int error, String data) {
        this.error = error;
        this.data = data;
    }

    public int getError() { return error; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }

    @Override
    public String toString() {
        return "STResponseData{error=" + error + ", data=" + data + "}";
    }
}
