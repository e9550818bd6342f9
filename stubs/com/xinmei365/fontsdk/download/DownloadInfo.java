// Stand-in for the xinmei365 font SDK (com.xinmei365.fontsdk.download): the state of one font download.
package com.xinmei365.fontsdk.download;

import com.xinmei365.fontsdk.bean.Font;

public class DownloadInfo {
    private final Font font;
    private final int percent;

    public DownloadInfo(Font font, int percent) {
        this.font = font;
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }
}
