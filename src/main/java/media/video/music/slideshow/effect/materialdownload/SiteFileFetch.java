/*
 * Runs one download on a worker thread. The constructor checks that there is an address and a
 * folder to save into. run marks the bean as running, fetches the bytes, unpacks a zip, then
 * stores the finished state and tells the listener and the notification. The bean's state field
 * carries the progress: 2 running, 1 paused, 3 done, 6 failed. fetch updates downloadLength as
 * bytes arrive, so other threads can read the progress from the bean. stopDownload, called from
 * another thread, ends the fetch loop at the next block.
 */
package media.video.music.slideshow.effect.materialdownload;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.ZipUtil;

/**
 * Fetches one material download (run by FileDownloaderService's worker): the file at zipUrl is
 * saved as sFilePath/sFileName, resuming a paused one, with its total size in the ".size" file
 * beside it while it runs; a zip is then unpacked into sFilePath/&lt;name without .zip&gt; and
 * removed. The finished download is recorded (state 3) in the app's database and its state map, and
 * reported to the bean's listener and notification.
 */
public class SiteFileFetch implements Runnable {

    /**
     * Used for both the connection timeout and each read, so a server that stalls for 10 seconds
     * fails the download.
     */
    private static final int TIMEOUT_MILLIS = 10 * 1000;

    private final SiteInfoBean bean;

    /** Set when the download cannot start (no address, or no folder to save into). */
    public boolean aborted;

    /**
     * volatile, because stopDownload writes it from another thread while the fetch loop reads it.
     */
    private volatile boolean stopped;

    public SiteFileFetch(SiteInfoBean bean) {
        this.bean = bean;
        File dir = new File(bean.sFilePath);
        // A missing folder is created here. aborted is true when there is no URL or the folder
        // cannot be made.
        aborted = bean.zipUrl == null || (!dir.isDirectory() && !dir.mkdirs());
        if (aborted) {
            bean.state = 6;
            if (bean.notification != null) {
                bean.notification.onError(new IOException("cannot save to " + bean.sFilePath),
                        VideoEditorApplication.getInstance().getString(R.string.download_fail_try_again), bean);
            }
        }
    }

    /** Pauses: the download stops at the next block and keeps what it has. */
    public void stopDownload() {
        stopped = true;
    }

    @Override
    public void run() {
        File file = new File(bean.sFilePath, bean.sFileName);
        File sizeFile = new File(file.getPath() + ".size");
        try {
            // State 2 is set before onStart, so the listener already sees the download as running.
            bean.state = 2;
            if (bean.listener != null) {
                bean.listener.onStart(bean);
            }
            if (!fetch(file, sizeFile)) {
                // A stopped fetch is stored as paused (1), together with the length it reached, so
                // a later run can resume from there.
                bean.state = 1;
                record();
                return;
            }
            String path = file.getPath();
            if (path.endsWith(".zip")) {
                // For example, "/sdcard/app/theme/12material.zip" unpacks into
                // "/sdcard/app/theme/12material".
                String folder = path.substring(0, path.length() - 4);
                // The old folder is removed first, so files left from an earlier copy of the
                // material do not mix with the new ones.
                FileUtil.deleteDir(folder);
                ZipUtil.unzip(path, folder, true);
                file.delete();
            }
            // The size file is only needed while the download is incomplete.
            sizeFile.delete();
            bean.state = 3;
            record();
            VideoEditorApplication.getInstance().getMaterialMap()
                    .put(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId, 3);
            LogUtil.info("SiteFileFetch", "finished " + bean.materialID + " in " + bean.sFilePath);
            if (bean.listener != null) {
                bean.listener.onFinish(bean);
            }
            if (bean.notification != null) {
                bean.notification.onFinish(bean);
            }
        } catch (Exception e) {
            // On failure the state is set to 6 only on the bean. record is not called, so the
            // database row keeps its earlier state.
            LogUtil.error("SiteFileFetch", "download of " + bean.zipUrl + " failed: " + e);
            bean.state = 6;
            String msg = VideoEditorApplication.getInstance().getString(R.string.download_fail_try_again);
            if (bean.listener != null) {
                bean.listener.onError(e, msg, bean);
            }
            if (bean.notification != null) {
                bean.notification.onError(e, msg, bean);
            }
        }
    }

    /**
     * Returns false when stopped before the end. A saved part is resumed with a Range request;
     * a server that answers the whole file again restarts it.
     */
    private boolean fetch(File file, File sizeFile) throws IOException {
        // A resume happens only when the file on disk is exactly as long as the recorded progress.
        // For example, downloadLength 5000 with a 5000-byte file asks for "bytes=5000-". Any
        // mismatch starts again from 0.
        long start = (bean.downloadLength > 0 && file.length() == bean.downloadLength) ? bean.downloadLength : 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(bean.zipUrl).openConnection();
        conn.setConnectTimeout(TIMEOUT_MILLIS);
        conn.setReadTimeout(TIMEOUT_MILLIS);
        if (start > 0) {
            conn.setRequestProperty("Range", "bytes=" + start + "-");
        }
        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK) {
            // A 200 means the server sent the whole file, so writing starts from byte 0 and the
            // old part is overwritten.
            start = 0;
        } else if (code != HttpURLConnection.HTTP_PARTIAL) {
            // Any other code, including a refused range, fails the download through run's catch.
            throw new IOException("HTTP " + code);
        }
        int length = conn.getContentLength();
        // The content length is -1 when unknown, and then the earlier fileSize is kept. For
        // example, a resume at 5000 with 15000 bytes left gives 20000.
        if (length >= 0) {
            bean.fileSize = (int) (start + length);
        }
        // The total size goes to disk before the body, so a paused download leaves its size beside
        // the partial file.
        DataOutputStream size = new DataOutputStream(new FileOutputStream(sizeFile));
        size.writeInt(bean.fileSize);
        size.close();

        bean.downloadLength = (int) start;
        InputStream in = conn.getInputStream();
        // The file is appended to only when resuming. Otherwise it is truncated.
        OutputStream out = new FileOutputStream(file, start > 0);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                bean.downloadLength += n;
                // The check comes after the write, so the last block is kept and counted, and the
                // file length still matches downloadLength for a resume.
                if (stopped) {
                    return false;
                }
            }
        } finally {
            out.close();
            in.close();
            conn.disconnect();
        }
        return true;
    }

    /** Writes the download's state to the app's database and the loaded download records. */
    private void record() {
        // Only materials (category 0) are stored here. GIF downloads are not written to the table
        // or to siteInfoMap.
        if (bean.materialCategory != 0) {
            return;
        }
        // update rewrites the whole row from the bean, so the state and downloadLength set above
        // are what get stored.
        VideoEditorApplication.getInstance().getDownloadController().storage.update(bean);
        Map<String, SiteInfoBean> siteInfoMap = VideoEditorApplication.getInstance().siteInfoMap;
        if (siteInfoMap != null) {
            siteInfoMap.put(bean.materialID, bean);
        }
    }
}
