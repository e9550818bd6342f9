/*
 * An ImageView that stores the arguments ImageLoader needs to show its image again. Callers fill
 * them through the setters. onDraw reads them only when the current drawable's bitmap has been
 * recycled, and then asks the loader again instead of drawing.
 */
package media.video.music.slideshow.effect.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import media.video.music.slideshow.effect.imagecache.ImageLoader;

/**
 * An ImageView that remembers what ImageLoader showed in it (loader, path, uri, thumbnail time,
 * type, refresh flag). When the cache has recycled its bitmap by the time it draws, it asks the
 * loader for the image again instead of drawing a recycled bitmap.
 */
public class CustomImageView extends ImageView {

    private ImageLoader imageLoader;
    private String imagePath;
    private Uri imageUri;
    /**
     * Passed to displayImageAt along with the path; 0 unless set.
     */
    private int startTime;
    private String type;
    private boolean forceRefreshUI;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Drawing a recycled bitmap throws, so the drawable is dropped first and this frame
            // draws nothing.
            if (bitmap != null && bitmap.isRecycled()) {
                setImageDrawable(null);
                // Without a loader and a path the view stays empty until a new image is set.
                if (imageLoader != null && imagePath != null) {
                    imageLoader.displayImageAt(imagePath, startTime, this, type, forceRefreshUI);
                }
                return;
            }
        }
        super.onDraw(canvas);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUriExt(Uri uri) {
        this.imageUri = uri;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setForceRefreshUI(boolean forceRefreshUI) {
        this.forceRefreshUI = forceRefreshUI;
    }
}
