/*
 * Configures the shared Universal Image Loader singleton and builds display options for it.
 * initImageLoader must run before images are loaded. The options from createDisplayOptions always
 * decode to RGB_565 with EXACTLY scaling.
 */
package media.video.music.slideshow.effect.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.IOException;

public class ImageLoaderUtil {
    
    public static void initImageLoader(Context context, String cacheDirName) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, cacheDirName);

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(
                context);
        // Four loader threads run at priority 4; the LIFO order set below makes the most recently
        // requested images load first.
        configBuilder.threadPoolSize(4);
        configBuilder.threadPriority(4);
        try {
            // The disk cache holds at most 5242880 bytes (5 MiB) in the given cache directory and
            // names its files by MD5 hash.
            configBuilder.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache(cacheDir,
                    new Md5FileNameGenerator(), 5242880L));
        } catch (IOException e) {
            e.printStackTrace();
            // the disk cache could not be created, a memory cache is used instead
            configBuilder.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2097152));
        }
        configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
        // The connect timeout is 10000 ms and the read timeout is 60000 ms.
        configBuilder.imageDownloader(new BaseImageDownloader(context, 10000, 60000));
        ImageLoader.getInstance().init(configBuilder.build());
    }

	public static DisplayImageOptions createDisplayOptions(int drawableId, boolean cacheInMemory, boolean cacheOnDisk, boolean considerExifParams) {
		DisplayImageOptions.Builder build = new DisplayImageOptions.Builder();
		// A drawableId of 0 means no placeholder. Otherwise the same drawable is shown while
		// loading, for an empty URI and on failure.
		if(drawableId != 0) {
			return build.showImageOnLoading(drawableId).showImageForEmptyUri(drawableId).showImageOnFail(drawableId)
				.cacheInMemory(cacheInMemory)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisk(cacheOnDisk)
				.considerExifParams(considerExifParams)
				.build()
				;
		} else {
			return build.cacheInMemory(cacheInMemory)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheOnDisk(cacheOnDisk)
			.considerExifParams(considerExifParams)
			.build()
			;
		}
	}
	
}
