// Stand-in for the xinmei365 font SDK (com.xinmei365.fontsdk.bean): why a typeface could not be made.
package com.xinmei365.fontsdk.bean;

public class FailureInfo {
    private final String message;

    public FailureInfo(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
