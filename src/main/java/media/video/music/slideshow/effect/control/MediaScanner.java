/*
 * Each instance scans one file. The constructor connects, onMediaScannerConnected starts the scan
 * once the service is bound, and onScanCompleted disconnects. No MIME type is passed, so the
 * scanner infers it from the file extension.
 */
package media.video.music.slideshow.effect.control;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Hands a new or renamed file to the system media scanner as soon as it is made, so galleries
 * and pickers list it.
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private final MediaScannerConnection connection;
    private final File file;

    public MediaScanner(Context context, File file) {
        this.file = file;
        connection = new MediaScannerConnection(context, this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }
}
