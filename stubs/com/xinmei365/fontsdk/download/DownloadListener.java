// Stand-in for the xinmei365 font SDK (com.xinmei365.fontsdk.download): the stages of a font download.
package com.xinmei365.fontsdk.download;

public interface DownloadListener {
    void prepared(DownloadInfo downloadInfo);

    void waited(DownloadInfo downloadInfo);

    void processing(DownloadInfo downloadInfo);

    void paused(DownloadInfo downloadInfo);

    void canceled(DownloadInfo downloadInfo);

    void failed(DownloadInfo downloadInfo, int errorCode);

    void successed(DownloadInfo downloadInfo);
}
