// Stand-in for the BatMobi SDK (com.mnt): the ad formats a request can ask for.
package com.mnt;

public enum MntAdType {
    NATIVE(1);

    private final int type;

    MntAdType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
