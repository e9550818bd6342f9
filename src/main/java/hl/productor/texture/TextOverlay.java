/*
 * Keeps a reusable text overlay whose bitmap is decoded from a text config's image path, plus the
 * effect node and type taken from that config. update() makes the object on first call and reuses
 * it afterwards.
 */
package hl.productor.texture;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import hl.productor.fxlib.FxNode;
import media.video.music.slideshow.effect.model.TextConfig;

public class TextOverlay {
	public Bitmap bitmap = null;
	public Bitmap spareBitmap = null;
	public String path = null;
	public int type = 0;
	public boolean ready = false;
	public FxNode effect = null;

	public static TextOverlay update(TextOverlay ol, TextConfig cfg,
			FxNode efx) {
		if (ol == null) {
			ol = new TextOverlay();
		}

		// update bitmap
		if (cfg.textWhRatio > 0f
				&& (ol.bitmap == null || ol.bitmap.isRecycled()
						|| ol.path == null || !ol.path.equals(cfg.textPath))) {
			// The old bitmap is recycled before the new decode, so the native memory of the
			// previous image is released first.
			if (ol.bitmap != null && !ol.bitmap.isRecycled()) {
				ol.bitmap.recycle();
				ol.bitmap = null;
			}

			Bitmap btmp;
			if (!TextUtils.isEmpty(cfg.textPath)) {
				btmp = BitmapFactory.decodeFile(cfg.textPath);
				ol.path = cfg.textPath;
			} else {
				// An empty path yields a 2x1 ARGB placeholder, and path is stored as "", so a
				// later empty-string path does not decode again.
				btmp = Bitmap.createBitmap(2, 1, Config.ARGB_8888);
				ol.path = "";
			}

			ol.bitmap = btmp;
		}

		ol.effect = efx;
		ol.type = cfg.type;
		return ol;
	}
}
