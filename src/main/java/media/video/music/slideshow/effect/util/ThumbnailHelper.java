/*
 * Produces thumbnail-sized bitmaps from videos and images and keeps a scaled copy on disk, named
 * from the cache path, the requested size and, for video, the frame time. On a miss the bitmap is
 * made from the source and returned at once while a background thread writes the cache file; on a
 * hit the cached file is decoded instead. Writers on both paths hold the shared lock object, so
 * only one cache write runs at a time. calculateInSampleSize and getExifRotation serve the
 * thumbnail methods.
 */
package media.video.music.slideshow.effect.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.IOException;

import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.tool.LogUtil;

/**
 * Creates video and image thumbnails and caches them on disk.
 */
public class ThumbnailHelper {
	/**
	 * Monitor for the background cache writers; it is never reassigned, so every writer
	 * synchronizes on the same object.
	 */
	private static Boolean lock = false;

	/**
	 * Returns the video frame at the given time (microseconds), or null if it cannot be read.
	 */
	public static Bitmap getVideoFrame(String path, long time) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		// A failure to open the source or grab the frame is logged and leaves the result null;
		// release runs in finally so the retriever is freed either way.
		try {
			retriever.setDataSource(path);
			// The one-argument getFrameAtTime picks a frame near the requested time, not
			// necessarily exactly at it.
			bitmap = retriever.getFrameAtTime(time);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return bitmap;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Starts at 1 so images already within the target are decoded at full size.
		int inSampleSize = 1;
		// 计算出实际宽高和目标宽高的比率
		if (height > reqHeight || width > reqWidth) {
			// Example: 4000x3000 into 800x600 gives round(5.0) = 5 for both ratios, so the result
			// is 5.
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		// Rounding can give 0 when only one side exceeds its target: 1000x100 into 400x400 gives
		// round(0.25) = 0 and round(2.5) = 3, the smaller is 0, and this clamps it to 1.
		if (inSampleSize < 1) {
			inSampleSize = 1;
		}
		return inSampleSize;

	}

	public static Bitmap getVideoThumbnail(String filePath, int width, int height) {
		// Time 0 makes createVideoThumbnail use the platform's default video thumbnail rather than
		// a specific frame.
		return createVideoThumbnail(filePath, 0, width, height);
	}

	/**
	 * Returns a video thumbnail, read from the disk cache if present; otherwise the frame at
	 * the given time (milliseconds) is grabbed, scaled and cached in the background.
	 */
	public static Bitmap createVideoThumbnail(String filePath, int time, int width, int height) {
		Bitmap bitmapFrame = null;
		LogUtil.info(null, "Optimize imgcache createVideoThumbnail filePath:" + filePath);
		String selectCacheImgPath = StoragePaths.getCacheImagePath(filePath);
		LogUtil.info(null, "Optimize imgcache createVideoThumbnail selectCacheImgPath:" + selectCacheImgPath);
		// Size and time are part of the name, so each requested size and frame time gets its own
		// cache file; the name always ends in .jpg.
		final String thumbnailImgPath =
			FileUtil.getPathWithoutExtension(selectCacheImgPath) + "_" + width + "_" + height + "_" + time + "."
				+ FileUtil.getFileExtension(selectCacheImgPath) + ".jpg";
		LogUtil.info(null, "Optimize imgcache createVideoThumbnail thumbnailImgPath:" + thumbnailImgPath);
		if (!FileUtil.isFileExist(thumbnailImgPath)) {
			if (time > 0) {
				// time is in milliseconds and getVideoFrame takes microseconds, so 2500 ms becomes
				// 2,500,000.
				bitmapFrame = getVideoFrame(filePath, time * 1000);
			} else {
				bitmapFrame = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
			}

			// Only width sets the scale: a 1920x1080 frame at width 320 becomes 320 by
			// 1080*320/1920 = 180, and the height argument only affects the cache name.
			// OPTIONS_RECYCLE_INPUT frees the unscaled frame.
			if (bitmapFrame != null) {
				// scale to the requested width, keeping the aspect ratio
				bitmapFrame =
					ThumbnailUtils.extractThumbnail(bitmapFrame, width,
						(bitmapFrame.getHeight() * width) / bitmapFrame.getWidth(),
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				// The caller receives this same object, so the isRecycled check below skips the
				// write if the caller has already recycled it.
				final Bitmap thumb = bitmapFrame;
				new Thread(new Runnable() {
					public void run() {
						try {
							/*
							* Need Exclusive locks method
							*/
							synchronized (lock) {
								if (thumb != null && !thumb.isRecycled()) {
									if (FileUtil.getFileExtension(thumbnailImgPath).equalsIgnoreCase("png")) {
										FileUtil.savePngBitmap(thumb, thumbnailImgPath, 95, 0);
									} else {
										FileUtil.saveJpgBitmap(thumb, thumbnailImgPath, 95, 0);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		} else {
			LogUtil.info(null, "Optimize imgcache createVideoThumbnail thumbnailImgPath:" + thumbnailImgPath);
			BitmapFactory.Options optionsInSampleSize = new BitmapFactory.Options();
			// A cache hit is decoded in two passes, bounds first, then with a sample size from the
			// cached file's size against the requested width and height.
			optionsInSampleSize.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(thumbnailImgPath, optionsInSampleSize);
			int inSampleSize = calculateInSampleSize(optionsInSampleSize, width, height);
			optionsInSampleSize.inSampleSize = inSampleSize;
			LogUtil.info(null, "Optimize imgcache createVideoThumbnail inSampleSize:" + inSampleSize + " outputWidth:"
				+ width + " outputHeight:" + height + " options.outWidth:" + optionsInSampleSize.outWidth
				+ " options.outHeight:" + optionsInSampleSize.outHeight);
			optionsInSampleSize.inJustDecodeBounds = false;
			long time1 = TimeUtil.nowMillis();
			bitmapFrame = BitmapFactory.decodeFile(thumbnailImgPath, optionsInSampleSize);
			long time2 = TimeUtil.nowMillis();
			long timeGap = time2 - time1;
			if (bitmapFrame != null) {
				LogUtil.info(null, "Optimize imgcache createVideoThumbnail  timeGap:" + timeGap + " width:"
					+ bitmapFrame.getWidth() + " height:" + bitmapFrame.getHeight());
			}
		}
		return bitmapFrame;
	}

	/**
	 * Decodes an image scaled to the requested size, using the disk cache when present and
	 * caching a copy in the background otherwise; optionally applies the EXIF rotation.
	 */
	public static Bitmap createImageThumbnail(final String filePath, int outputWidth, int outputHeight,
		boolean isExif) {
		Bitmap bmp = null;
		BitmapFactory.Options optionsSize = new BitmapFactory.Options();
		boolean cacheThumb = false;
		// A missing source returns null before any cache lookup, even if a cached thumbnail
		// exists.
		if (!FileUtil.isFileExist(filePath)) {
			return null;
		}
		LogUtil.info(null, "Optimize imgcache createImageThumbnail filePath:" + filePath);
		String selectCacheImgPath = StoragePaths.getCacheImagePath(filePath);
		LogUtil.info(null, "Optimize imgcache createImageThumbnail selectCacheImgPath:" + selectCacheImgPath);
		// The name carries only the output size, not isExif, so rotated and unrotated requests
		// share one cache file.
		final String thumbnailImgPath =
			FileUtil.getPathWithoutExtension(selectCacheImgPath) + "_" + outputWidth + "_" + outputHeight + "."
				+ FileUtil.getFileExtension(selectCacheImgPath);
		LogUtil.info(null, "Optimize imgcache createImageThumbnail thumbnailImgPath:" + thumbnailImgPath);
		String decodeFilePath = filePath;
		if (FileUtil.isFileExist(thumbnailImgPath)) {
			long cacheThumbFileSize = FileUtil.getFileSize(thumbnailImgPath);
			// An empty cache file counts as a miss, so the source is decoded and the cache file is
			// written again.
			if (cacheThumbFileSize <= 0) {
				cacheThumb = false;
			} else {
				cacheThumb = true;
				decodeFilePath = thumbnailImgPath;
			}
		}
		LogUtil.info(null, "Optimize imgcache createImageThumbnail decodeFilePath:" + decodeFilePath);
		if (!cacheThumb) {
			optionsSize.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(decodeFilePath, optionsSize);
			int inSampleSize = calculateInSampleSize(optionsSize, outputWidth, outputHeight);
			optionsSize.inSampleSize = inSampleSize;
			LogUtil.info(null, "Optimize imgcache inSampleSize:" + inSampleSize + " outputWidth:" + outputWidth
				+ " outputHeight:" + outputHeight + " options.outWidth:" + optionsSize.outWidth + " options.outHeight:"
				+ optionsSize.outHeight);
		} else {
			// A cached file was already scaled when written, so it is decoded at full size.
			optionsSize.inSampleSize = 1;
		}
		optionsSize.inJustDecodeBounds = false;
		long time1 = TimeUtil.nowMillis();
		bmp = BitmapFactory.decodeFile(decodeFilePath, optionsSize);
		if (bmp == null) {
			return null;
		} else {
			long time2 = TimeUtil.nowMillis();
			long timeGap = time2 - time1;
			LogUtil.info(null, "Optimize imgcache createImageThumbnail timeGap:" + timeGap + " width:"
				+ bmp.getWidth() + " height:" + bmp.getHeight());

			if (!cacheThumb) {
				Bitmap copyBitmap = null;
				// The background save gets its own copy because bmp may be recycled below by the
				// EXIF rotation before the write runs; a null config falls back to ARGB_8888, and
				// the saving thread recycles the copy when done.
				Bitmap.Config config = bmp.getConfig();
				if (config == null) {
					copyBitmap = bmp.copy(Bitmap.Config.ARGB_8888, false);
				} else {
					copyBitmap = bmp.copy(config, false);
				}
				final Bitmap place = copyBitmap;
				new Thread(new Runnable() {
					public void run() {
						try {
							/*
							* Need Exclusive locks method
							*/
							synchronized (lock) {
								// The cached copy is saved unrotated; the EXIF rotation is applied
								// after decoding, on a cache hit as well as a miss.
								if (FileUtil.getFileExtension(filePath).equalsIgnoreCase("png")) {
									FileUtil.savePngBitmap(place, thumbnailImgPath, 85, 0);
								} else {
									FileUtil.saveJpgBitmap(place, thumbnailImgPath, 85, 0);
								}
								if (place != null && !place.isRecycled()) {
									place.recycle();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			if (isExif) {
				// 图片角度纠正
				int exifDegree = getExifRotation(filePath);
				// Only 90, 180 or 270 produce a rotated copy; the unrotated bitmap is then
				// recycled and replaced.
				if ((exifDegree % 360) != 0) {
					Matrix m = new Matrix();
					m.postRotate(exifDegree);
					Bitmap newbitmap =
						Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
					if (!bmp.isRecycled()) {
						bmp.recycle();
					}
					bmp = newbitmap;
				}
			}
		}
		return bmp;
	}

	public static int getExifRotation(final String imagePath) {
		// Orientation values other than the three pure rotations, mirrored ones included, and a
		// file that cannot be read all give 0.
		int degree = 0;
		ExifInterface exifInter = null;
		try {
			exifInter = new ExifInterface(imagePath);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (exifInter != null) {
			int result = exifInter.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (result != -1) {
				switch (result) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				default:
					break;
				}
			}
		}
		return degree;
	}
}
