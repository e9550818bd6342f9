/*
 * Shows bitmaps in ImageViews without blocking the caller. A display call looks up the memory
 * cache under the key url + startTime. On a miss it shows a placeholder, records the view-to-key
 * binding in viewUrls and queues a DecodeTask on a five-thread pool. The task decodes through
 * decodeBitmap, stores the result in the shared MemoryCache and posts a BitmapDisplayer to the UI
 * thread of the view's Activity. Both runnables re-check the binding through isViewReused, so a
 * view that was rebound to another image keeps the newer one.
 */
package media.video.music.slideshow.effect.imagecache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.control.MediaQuery;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.ThumbnailHelper;
import media.video.music.slideshow.effect.view.CustomImageView;

public class ImageLoader {
    private static ImageLoader instance = null;
    /**
     * Thumbnail bounds scale up from 480x320 for screens wider than 1080 px, and the screen width
     * is read once at class load. A 1440 px screen gives 1440*480/1080 = 640 by 1440*320/1080 =
     * 426 after integer division.
     */
    public static int maxWidth = VideoEditorApplication.screenWidth > 1080 ? VideoEditorApplication.screenWidth*480/1080 : 480;
    public static int maxHeight = VideoEditorApplication.screenWidth > 1080 ? VideoEditorApplication.screenWidth*320/1080 : 320;
    MemoryCache memoryCache = new MemoryCache();
    /**
     * Holds the latest key requested for each view. Weak keys let views that have been collected
     * drop out, and the map is synchronized because pool threads read it.
     */
    private Map<ImageView, String> viewUrls=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private HashMap<String, ArrayList<ImageView>> viewsByUrl = new HashMap<String, ArrayList<ImageView>>();

    DiskCache diskCache;
    ExecutorService executor;
    Context context;

    /**
     * Shared by all requests. displayImageAt sets it and BitmapDisplayer reads it when it runs, so
     * it holds the placeholder chosen by the most recent displayImageAt call.
     */
    int placeholderRes = R.drawable.empty_photo;

    public ImageLoader(Context context){
        this.context = context;
        diskCache = new DiskCache(context);
        // At most five decodes run at once, and further requests wait in the pool's queue.
        executor = Executors.newFixedThreadPool(5);

    }

    /**
     * The first caller's context is kept for the life of the shared instance.
     */
    public static ImageLoader getInstance(Context context){
        if(instance == null){
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void displayImage(String url, ImageView imageView, String type, boolean forceFefreshUI){
        displayImageAt(url, 0, imageView, type, forceFefreshUI);
    }

    public void displayImage(String url, ImageView imageView, String type){
        displayImageAt(url, 0, imageView, type, true);
    }

    public void displayImageAt(String url, int startTime, ImageView imageView, String type, boolean forceFefreshUI){
        LogUtil.info(null, "Optimize imgcache ImageLoader.DisplayImageAction url:" + url + " type:"+ url + " forceFefreshUI:" + forceFefreshUI);
        // A CustomImageView is handed this loader and the request details before loading starts.
        if(imageView instanceof CustomImageView ){
            ((CustomImageView)imageView).setImageLoader(this);
            ((CustomImageView)imageView).setImagePath(url);
            ((CustomImageView)imageView).setImageUriExt(Uri.parse(url));
            ((CustomImageView)imageView).setStartTime(startTime);
            ((CustomImageView)imageView).setType(type);
            ((CustomImageView)imageView).setForceRefreshUI(forceFefreshUI);
        }

        // Advert images get their own placeholder, and every other type uses the empty-photo
        // drawable.
        if(type.equals("adv_http")){
            placeholderRes = R.drawable.home_adv_default;
        }else{
            placeholderRes = R.drawable.empty_photo;
        }

        Bitmap bitmap = memoryCache.get(url+startTime);
        // The binding is recorded before any decode starts. Tasks queued earlier for this view
        // under another key therefore see it as reused and drop their result.
        viewUrls.put(imageView, url+startTime);
        // Trimming in the cache can recycle a cached bitmap, so a recycled hit is treated as a
        // miss.
        if(bitmap != null && !bitmap.isRecycled()){
            LogUtil.info(null, "Optimize imgcache ImageLoader.DisplayImageAction show image directly");
            imageView.setImageBitmap(bitmap);

        }
        else{
            LogUtil.info(null, "Optimize imgcache ImageLoader.DisplayImageAction show image prepare to decode");
            // Raises the key's reference count, which MemoryCache.put clears when the decoded
            // bitmap arrives.
            memoryCache.acquire(url+startTime, false);
            submitLoad(url,startTime, imageView, type);
            try{
                imageView.setImageResource(placeholderRes);
            }catch (OutOfMemoryError e){
                TimedToast.show(context.getResources().getString(R.string.export_outofmemory), -1, 1);
            }

        }

    }

    public void displayGridImage(String url, ImageView imageView, String type, boolean forceFefreshUI){
        displayGridImageAt(url, 0, imageView, type, forceFefreshUI);
    }

    /**
     * Follows the same flow as displayImageAt, but it leaves CustomImageView fields and
     * placeholderRes untouched and always shows the empty-photo placeholder.
     */
    public void displayGridImageAt(String url, int startTime, ImageView imageView, String type, boolean forceFefreshUI){
        LogUtil.info(null, "Optimize imgcache ImageLoader.DisplayImageActionGrid url:" + url + " type:"+ url + " forceFefreshUI:" + forceFefreshUI);

        Bitmap bitmap = memoryCache.get(url+startTime);
        viewUrls.put(imageView, url+startTime);
        if(bitmap != null && !bitmap.isRecycled()){
            LogUtil.info(null, "Optimize imgcache ImageLoader.DisplayImageActionGrid show image directly");
            imageView.setImageBitmap(bitmap);

        }
        else{
            LogUtil.info(null, "Optimize imgcache ImageLoader.DisplayImageActionGrid show image prepare to decode");
            memoryCache.acquire(url+startTime, false);
            submitLoad(url, startTime, imageView, type);
            try{
                imageView.setImageResource(R.drawable.empty_photo);
            }catch (OutOfMemoryError e){
                TimedToast.show(context.getResources().getString(R.string.export_outofmemory), -1, 1);
            }

        }
    }

    // Queues the decode of the image on the worker pool
    private void submitLoad(String url, int startTime, ImageView imageView, String type){
        LoadRequest request = new LoadRequest(url, startTime,imageView, type);
        executor.submit(new DecodeTask(request));
    }

    // True when the view is no longer bound to this request's image
    boolean isViewReused(LoadRequest request){
        String key = viewUrls.get(request.view);
        // A missing binding also counts as reused, because BitmapDisplayer removes the binding
        // once it has shown an image and weak keys drop collected views.
        if(key == null || !key.equals(request.url+request.startTime))
            return true;
        else return false;
    }

    class DecodeTask implements Runnable{
        LoadRequest request;
        DecodeTask(LoadRequest request){
            this.request=request;
        }

        @Override
        public void run() {
            // Skips the decode entirely if the view was rebound while the task waited in the
            // queue.
            if(isViewReused(request))
                return;
            Bitmap bitmap = null;
            try {
                bitmap = decodeBitmap(request.url, request.startTime, context,request.type);
            } catch (Exception e) {
                LogUtil.info("xxw", "ImageLoader GetBitmap currsor:" + e);
                e.printStackTrace();
                return;
            }

            if(bitmap == null || bitmap.isRecycled())
                return;
            // The bitmap is cached before the second reuse check, so the work is kept for a later
            // display of the same key even if this view has moved on.
            memoryCache.put(request.url+request.startTime, bitmap);

            if(isViewReused(request))
                return;
            if(bitmap == null || bitmap.isRecycled())
                return;

            BitmapDisplayer DecodeDisplayer = new BitmapDisplayer(bitmap,request);
            // The view's context must be an Activity. Otherwise the cast throws and the result is
            // never shown.
            Activity activity=(Activity)request.view.getContext();
            activity.runOnUiThread(DecodeDisplayer);
            LogUtil.info("ImageLoader", "ImageLoader decode success! path:" + request.url);

        }

    }

    class BitmapDisplayer implements Runnable{
        Bitmap bitmap;
        LoadRequest request;
        public BitmapDisplayer(Bitmap bitmap, LoadRequest request) {
            this.bitmap = bitmap;
            this.request = request;
        }

        @Override
        public void run() {
            // Checked again on the UI thread because the view may be rebound between posting and
            // running.
            if(isViewReused(request))
                return;

            if(bitmap!=null && !bitmap.isRecycled()){
                request.view.setImageBitmap(bitmap);
            }
            else{
                // Reached when the bitmap was recycled after the task posted it, for instance by
                // cache trimming.
                request.view.setImageResource(placeholderRes);
            }
            try{
                // Dropping the binding makes any other pending task for this view count as reused,
                // so it cannot overwrite the image just shown.
                viewUrls.remove(request.view);
            }catch (Exception e){
                e.printStackTrace();
            }


        }
    }

    private class LoadRequest{
        public String url;
        public ImageView view;
        public String type;
        public int startTime;

        public LoadRequest(String url, int startTime,ImageView view, String type){
            this.url=url;
            this.view=view;
            this.type = type;
            this.startTime = startTime;
        }

    }

    /**
     * Pins the keys that displayImage uses with startTime 0, so "/a.jpg" becomes "/a.jpg0", and
     * cache trimming then never evicts them. The new list replaces any earlier one.
     */
    public void preload(List<String> previews) {
        List<String> keys = new ArrayList<String>();
        for (String s : previews)
            keys.add(s + "0");
        memoryCache.setPinnedKeys(keys);
    }

    /**
     * Recycles every cached bitmap and deletes the disk cache files. viewUrls is not cleared, so
     * tasks still queued keep their bindings.
     */
    public void clearCache() {
        if (memoryCache != null)
            memoryCache.clear();
        if (diskCache != null)
            diskCache.clear();
        if (viewsByUrl != null) viewsByUrl.clear();
        System.gc();
    }

    public static Bitmap decodeBitmap(String filePath, int startTime, Context context,String type){
        Bitmap bitmap = null;
        int state = 0;
        // maxSize is the screen width capped at maxWidth. With a 1080 px screen and maxWidth 480
        // it is 480, and the types that use a quarter of it get 120 px squares.
        int maxSize = VideoEditorApplication.screenWidth;
        if(maxSize > ImageLoader.maxWidth){
            maxSize = ImageLoader.maxWidth;
        }
        // Network types send a GET with a ten-second connect timeout and decode only on HTTP 200.
        // Other codes and IO errors return null.
        if(type.equals("http") || type.equals("adv_http")){
            try {
                URL url = new URL(filePath);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("GET");
                state = conn.getResponseCode();
                if (state == 200) {
                    //得到图片的流
                    InputStream is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if(type.equals("hsview") || type.equals("sortclip")){

            // A zero limit means the screen width was still unknown or under 4 px. The width is
            // then re-read from the display metrics and both limits are recomputed, so a 720 px
            // screen gives min(720, 480) / 4 = 120.
            int widthLimit = maxSize/4;
            if(widthLimit == 0){
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                VideoEditorApplication.screenWidth = dm.widthPixels;
                VideoEditorApplication.screenHeight = dm.heightPixels;

                widthLimit = maxSize = VideoEditorApplication.screenWidth;
                if(maxSize > ImageLoader.maxWidth){
                    maxSize = widthLimit = ImageLoader.maxWidth;
                }
                widthLimit = widthLimit/4;
            }


            // Videos get a square frame at startTime. Images are bounded to the same square, with
            // sortclip passing false as the last flag and hsview passing true.
            if (MediaQuery.isVideo(filePath)) {
                bitmap = ThumbnailHelper.createVideoThumbnail(filePath, startTime, widthLimit, widthLimit);
            }else{
                if(type.equals("sortclip")){
                    bitmap = ThumbnailHelper.createImageThumbnail(filePath, widthLimit, widthLimit, false);
                }else{
                    bitmap = ThumbnailHelper.createImageThumbnail(filePath, widthLimit, widthLimit, true);
                }

            }

        }
        else if(type.equals("hsview_big")){
            // The large variant uses the full capped width instead of a quarter of it.
            int widthLimit = maxSize;
            if(widthLimit == 0){
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                VideoEditorApplication.screenWidth = dm.widthPixels;;
                VideoEditorApplication.screenHeight = dm.heightPixels;

                widthLimit = maxSize = VideoEditorApplication.screenWidth;

                if(maxSize > ImageLoader.maxWidth){
                    maxSize = widthLimit = ImageLoader.maxWidth;
                }
            }
            // The height keeps the maxWidth:maxHeight ratio, so a width of 480 gives 480*320/480 =
            // 320. Video frames still use widthLimit for both sides.
            int heightLimit = maxSize*ImageLoader.maxHeight/ImageLoader.maxWidth;



            if (MediaQuery.isVideo(filePath)) {
                bitmap = ThumbnailHelper.createVideoThumbnail(filePath, startTime, widthLimit, widthLimit);
            }else{
                bitmap = ThumbnailHelper.createImageThumbnail(filePath, widthLimit, heightLimit, true);
            }
        }
        else if(type.equals("sticker_small")){
            // The image is first bounded to 256 px and then center-cropped to 150x150, and the
            // crop recycles the intermediate bitmap.
            bitmap = ThumbnailHelper.createImageThumbnail(filePath, 256, 256, false);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 150, 150,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        else if(type.equals("sticker_small_inner")){
            //内置的png
            bitmap = BitmapFactory. decodeResource(context.getResources(),VideoEditorApplication.getDrawableId(filePath));
            // Here filePath is a drawable resource name. It is decoded above and then cropped to
            // 150x150 like sticker_small.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 150,150,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }

        else if(type.equals("editor_choose_image")){
            // Here filePath holds a MediaStore image id, not a path, and Integer.valueOf throws on
            // anything else.
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Integer.valueOf(filePath), MediaStore.Images.Thumbnails.MICRO_KIND, new BitmapFactory.Options());
        }
        else if(type.equals("editor_choose_video")){
            // Uses the platform's micro-size video thumbnail for the path.
            bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
        }
        else if(type.equals("editor_choose_detail_image")){
            int widthLimit = maxSize/4;
            if(widthLimit == 0){
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                VideoEditorApplication.screenWidth = dm.widthPixels;;
                VideoEditorApplication.screenHeight = dm.heightPixels;

                widthLimit = maxSize = VideoEditorApplication.screenWidth;
                if(maxSize > ImageLoader.maxWidth){
                    widthLimit = ImageLoader.maxWidth;
                }
                widthLimit = widthLimit/4;
            }
            Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Integer.valueOf(filePath), MediaStore.Images.Thumbnails.MINI_KIND, new BitmapFactory.Options());
            // Takes the MediaStore mini thumbnail for the id and center-crops it to a widthLimit
            // square, recycling the source bitmap.
            bitmap = ThumbnailUtils.extractThumbnail(thumbnail, widthLimit,widthLimit,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        else if (type.equals("editor_choose_detail_video")) {
            int widthLimit = maxSize/4;
            if(widthLimit == 0){
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                VideoEditorApplication.screenWidth = dm.widthPixels;;
                VideoEditorApplication.screenHeight = dm.heightPixels;

                widthLimit = maxSize = VideoEditorApplication.screenWidth;
                if(maxSize > ImageLoader.maxWidth){
                    widthLimit = ImageLoader.maxWidth;
                }
                widthLimit = widthLimit/4;
            }
            bitmap = ThumbnailHelper.createVideoThumbnail(filePath, startTime, widthLimit, widthLimit);

        }
        else{

            // Handles any type not matched above. The "image" type treats filePath as a MediaStore
            // id, and every other type treats it as a video path decoded at startTime.
            int widthLimit = maxSize/4;
            if(widthLimit == 0){
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                VideoEditorApplication.screenWidth = dm.widthPixels;;
                VideoEditorApplication.screenHeight = dm.heightPixels;

                widthLimit = maxSize = VideoEditorApplication.screenWidth;
                if(maxSize > ImageLoader.maxWidth){
                    widthLimit = ImageLoader.maxWidth;
                }
                widthLimit = widthLimit/4;
            }

            if(type.equals("image")){
                Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Integer.valueOf(filePath), MediaStore.Images.Thumbnails.MINI_KIND, new BitmapFactory.Options());
                bitmap = ThumbnailUtils.extractThumbnail(thumbnail,widthLimit,widthLimit,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

            }
            else{
                bitmap = ThumbnailHelper.createVideoThumbnail(filePath, startTime, widthLimit, widthLimit);
            }
        }

        return bitmap;
    }

    /**
     * Deletes the small square thumbnail file derived from a file's cache path. The name is the
     * stem of StoragePaths.getCachePath plus _W_W and its extension, where W is a quarter of the
     * capped width (120 for a 480 cap), and videos add _0 before the extension and .jpg after it.
     * It returns false when W is 0 or on an exception, and true otherwise even if no file existed.
     */
    public static boolean deleteCacheBitmap(String filePath){
        boolean result = false;
        try{
            String selectCachePath;
            String thumbnailImgPath;

            LogUtil.info(null, "Optimize imgcache delCacheBitmap filePath:" + filePath);
            int maxSize = VideoEditorApplication.screenWidth;
            if(maxSize > ImageLoader.maxWidth){
                maxSize = ImageLoader.maxWidth;
            }
            int widthLimit = maxSize/4;
            if(widthLimit == 0){
                return result;
            }

            if(MediaQuery.isVideo(filePath)){
                selectCachePath = StoragePaths.getCachePath(filePath);
                LogUtil.info(null, "Optimize imgcache delCacheBitmap selectCacheImgPath:" + selectCachePath);

                thumbnailImgPath = FileUtil.getPathWithoutExtension(selectCachePath) + "_" + widthLimit + "_" +widthLimit +"_0"+"." + FileUtil.getExtension(selectCachePath) + ".jpg";
                LogUtil.info(null, "Optimize imgcache delCacheBitmap thumbnailImgPath:" + thumbnailImgPath);
                if(FileUtil.exists(thumbnailImgPath)){
                    FileUtil.deleteFile(thumbnailImgPath);
                }
            }else{
                selectCachePath = StoragePaths.getCachePath(filePath);
                LogUtil.info(null, "Optimize imgcache delCacheBitmap selectCacheImgPath:" + selectCachePath);

                thumbnailImgPath = FileUtil.getPathWithoutExtension(selectCachePath) + "_" + widthLimit + "_" +widthLimit + "." + FileUtil.getExtension(selectCachePath);
                LogUtil.info(null, "Optimize imgcache delCacheBitmap thumbnailImgPath:" + thumbnailImgPath);
                if(FileUtil.exists(thumbnailImgPath)){
                    FileUtil.deleteFile(thumbnailImgPath);
                }
            }
            result = true;
        }catch (Exception e){
            e.printStackTrace();
        }


        return result;

    }

}
