/*
 * Chooses a directory for cached images and creates it if it is absent: a folder on external
 * storage when that is mounted, otherwise the app's cache directory. clear deletes the entries
 * directly inside it.
 */
package media.video.music.slideshow.effect.imagecache;

import android.content.Context;

import java.io.File;

public class DiskCache {
    private File dir;

    public DiskCache(Context context) {
        // Find the dir to save cached images
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            dir=new File(android.os.Environment.getExternalStorageDirectory(),"LazyList");
        else
            dir=context.getCacheDir();
        if(!dir.exists())
            dir.mkdirs();
    }

    public void clear() {
        File[] files=dir.listFiles();
        // listFiles returns null when the directory cannot be listed, and delete does not remove
        // non-empty subdirectories.
        if(files!=null)
            for(File f:files)
                f.delete();
    }
}
