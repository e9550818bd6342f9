// Stand-in for the xinmei365 font SDK (com.xinmei365.fontsdk.bean): where a font stands: on this
// machine (LOCAL), online only (NORMAL), or in a download's stages.
package com.xinmei365.fontsdk.bean;

public enum FontStatus {
    NORMAL, PREPARE, PROCESS, PAUSE, LOCAL
}
