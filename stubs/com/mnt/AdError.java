// Stand-in for the BatMobi SDK (com.mnt): the error a failed ad request hands to IAdListener.onAdError.
package com.mnt;

public class AdError {
    private final String msg;

    public AdError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return msg;
    }
}
