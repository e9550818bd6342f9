/*
 * Turns bitmaps and text into PNG output: saving to files, copying or redrawing onto new ARGB_8888
 * bitmaps, encoding to bytes, and rendering title and subtitle text into PNG files whose paths are
 * written back onto the passed config or entity. Both save methods recycle the bitmap they were
 * given, so callers must not use it afterwards. The two render methods draw into their own bitmap
 * and recycle it in a finally block. They return false only when an exception is thrown inside
 * them, and true on success or empty text.
 */
package media.video.music.slideshow.effect.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.ConfigTextActivity;
import media.video.music.slideshow.effect.model.TextConfig;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.Md5Util;

import org.dradelor.videoeditor.database.TextEntity;

public class BitmapUtils {

	/**
	 * Android ignores the quality argument for lossless PNG, so the 30 here gives the same output
	 * as saveBitmap's 100. A null bitmap or a null or empty path returns without touching the
	 * bitmap. Otherwise the bitmap is recycled after the write attempt, even when an I/O error was
	 * caught.
	 */
	public static void saveBitmapCompressed(String bitmapFullPath,
			Bitmap mBitmap) {
		if (mBitmap == null || bitmapFullPath == null
				|| bitmapFullPath.equalsIgnoreCase("")) {
			return;
		}

		try {
			File file = new File(bitmapFullPath);
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			mBitmap.compress(Bitmap.CompressFormat.PNG, 30, bos);

			bos.flush();
			bos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
	}

	/**
	 * Works like saveBitmapCompressed: an early return on a missing bitmap or path, an overwrite
	 * of any existing file, and recycling of the bitmap once the write attempt ends.
	 */
	public static void saveBitmap(final String bitmapFullPath,
			Bitmap mBitmap) {
		if (mBitmap == null || bitmapFullPath == null
				|| bitmapFullPath.equalsIgnoreCase("")) {
			return;
		}

		try {
			File file = new File(bitmapFullPath);
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

			bos.flush();
			bos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
	}

	/**
	 * Draws the whole source into a top-left rectangle whose sides are each the smaller of source
	 * and target side. A smaller source is copied 1:1 with transparent margins. A larger side is
	 * squeezed without keeping aspect ratio: 200x100 into a 100x100 target gives a 100x100 dst,
	 * halving only the width.
	 */
	public static Bitmap scaleBitmap(final Bitmap srcBit,
			final int dstBitWidth, final int dstBitHeight) {
		if (srcBit == null) {
			return null;
		}
		final int srcBitWidth = srcBit.getWidth();
		final int srcBitHeight = srcBit.getHeight();

		Bitmap dstBit = Bitmap.createBitmap(dstBitWidth, dstBitHeight,
				Bitmap.Config.ARGB_8888);
		if (null == dstBit) {
			return null;
		}
		Canvas srcCanvas = new Canvas(dstBit);
		Rect dst = new Rect();
		Rect src = new Rect(0, 0, srcBitWidth, srcBitHeight);
		if (srcBitWidth <= dstBitWidth && srcBitHeight <= dstBitHeight) {
			dst.set(src);
		} else if (srcBitHeight > dstBitHeight && srcBitWidth <= dstBitWidth) {
			dst.set(0, 0, srcBitWidth, dstBitHeight);
		} else if (srcBitHeight <= dstBitHeight && srcBitWidth > dstBitWidth) {
			dst.set(0, 0, dstBitWidth, srcBitHeight);
		} else if (srcBitHeight > dstBitHeight && srcBitWidth > dstBitWidth) {
			dst.set(0, 0, dstBitWidth, dstBitHeight);
		}
		srcCanvas.drawBitmap(srcBit, src, dst, null);
		return dstBit;
	}

	/**
	 * The copy is always ARGB_8888, whatever the source's config, and is drawn 1:1. A null source
	 * gives null.
	 */
	public static Bitmap copyBitmap(final Bitmap orgBit) {
		if (orgBit == null) {
			return null;
		}
		final int bitWidth = orgBit.getWidth();
		final int bitHeight = orgBit.getHeight();

		Bitmap dstBit = Bitmap.createBitmap(bitWidth, bitHeight,
				Bitmap.Config.ARGB_8888);
		if (null == dstBit) {
			return null;
		}
		Canvas srcCanvas = new Canvas(dstBit);
		Rect dst = new Rect();
		Rect src = new Rect(0, 0, bitWidth, bitHeight);
		dst.set(src);
		srcCanvas.drawBitmap(orgBit, src, dst, null);
		return dstBit;
	}

	/**
	 * Returns null for a null bitmap. The bitmap is not recycled here and stays usable.
	 */
	public static byte[] bitmapToPngBytes(final Bitmap bitmap) {
		byte[] buf = null;

		if (bitmap == null) {
			return buf;
		}

		try {
			ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			buf = baos.toByteArray();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return buf;
	}

	/**
	 * Renders config.textTitle as one line into a PNG under dcimPath plus the text folder, then
	 * stores its full path in config.textPath. An empty title sets textPath to an empty string.
	 * The file name is the MD5 of effect path, app version name, title and "B", so the same title
	 * for the same effect and version reuses the existing file without drawing.
	 */
	public static boolean renderTextTitle(String dcimPath,
			final TextConfig config) {
		FileOutputStream out = null;
		Bitmap textBitMap = null;
		try {
			String bitmapPath = "";
			int width = 0;
			int height = 0;
			if (TextUtils.isEmpty(config.textTitle)) {
				config.textPath = bitmapPath;
				return true;
			}
			String textPathDir = dcimPath + StoragePaths.textFolder;
			FileUtil.createDirectory(textPathDir);
			String textTitleSign = config.u3dEffectPath
					+ DeviceUtil.getVersionName(VideoEditorApplication.instance)
					+ config.textTitle + "B";
			textTitleSign = Md5Util.md5(textTitleSign);
			textTitleSign = textPathDir + textTitleSign + ".png";
			if (FileUtil.isFileExist(textTitleSign)) {
				config.textPath = textTitleSign;
				return true;
			}
			final int DEFAULT_TEXT_SIZE = 50;
			int[] widthAndHeight = common.text.util.TextBoundsMeasurer.measureText(
					config.textTitle, DEFAULT_TEXT_SIZE, null);
			// Height is the second value measureText returns at size 50, and width is height
			// divided by textWhRatio: height 60 with ratio 0.5 gives width 120.
			width = Math.round(widthAndHeight[1] / config.textWhRatio);
			height = widthAndHeight[1];

			textBitMap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas localCanvas = new Canvas(textBitMap);
			localCanvas.drawColor(Color.TRANSPARENT);
			Paint localPaint = new Paint();
			localPaint.setStyle(Paint.Style.FILL);
			localPaint.setColor(config.textColor);
			localPaint.setTextSize(DEFAULT_TEXT_SIZE);
			localPaint.setTextAlign(Paint.Align.CENTER);
			localPaint.setAntiAlias(true);
			int centerHeight = height / 2;
			// default center
			int textCenter = width / 2;
			// Centered at x = width / 2; the baseline sits a fixed 15 pixels below the vertical
			// middle, whatever the text height.
			localCanvas.drawText(config.textTitle, textCenter, centerHeight + 15,
					localPaint);
			out = new FileOutputStream(textTitleSign);
			textBitMap.compress(Bitmap.CompressFormat.PNG, 100, out);
			LogUtil.info("xxw", "ok");
			bitmapPath = textTitleSign;
			config.textPath = bitmapPath;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (textBitMap != null) {
					if (!textBitMap.isRecycled()) {
						textBitMap.recycle();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * Draws the possibly multi-line mCtxTxt.title into a transparent PNG in the subtitle folder,
	 * using the entity's color, font, bold, skew, shadow, alpha and alignment. It then stores only
	 * the file name, without the folder, in subtitleTextPath. An empty title writes nothing and
	 * returns true.
	 */
	public static boolean renderSubtitleBitmap(TextEntity mCtxTxt, int glViewWidth) {
		FileOutputStream out = null;
		Bitmap textBitMap = null;
		try {
			String bitmapPath = "";
			int width = 0, height = 0;

			if (TextUtils.isEmpty(mCtxTxt.title)) {
				return true;
			}

			String textPathDir = StoragePaths.getSubtitleFolder();
			FileUtil.createDirectory(textPathDir);
			try {
				// When the application instance exists, the screen width replaces the glViewWidth
				// argument; if that lookup throws, the argument is kept.
				if (VideoEditorApplication.instance != null){
					glViewWidth = VideoEditorApplication.getScreenWidth(VideoEditorApplication.instance, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The current time in the hashed key gives repeated calls distinct names, so earlier
			// files are not reused.
			String textTitleSign = mCtxTxt.subtitleU3dPath + System.currentTimeMillis()
					      + mCtxTxt.font_type
							+ mCtxTxt.title + mCtxTxt.color + glViewWidth + ConfigTextActivity.isRtl;
			textTitleSign = Md5Util.md5(textTitleSign);
			textTitleSign = textTitleSign + ".png";

			bitmapPath = textPathDir + textTitleSign;
			//分割字符串
			String[] arr = mCtxTxt.title.split("\n");
			// Starting size by width is 300 from 2048, 200 from 1440 and 120 from 1080. Narrower
			// widths get 60, or 30 when there are more than two lines or over 20 characters. The
			// loop below only shrinks from here.
			float text_size = 60.0f;
			if (glViewWidth >= 2048) {
				text_size = 300.0f;
			} else if (glViewWidth >= 1440) {
				text_size = 200.0f;
			} else if (glViewWidth >= 1080) {
				text_size = 120.0f;
			} else {
				if (arr.length > 2 || mCtxTxt.title.length() > 20) {
					text_size = 30.0f;
				}
			}
			// Width simplifies to glViewWidth * subtitleInitScale, and height keeps the text's
			// aspect ratio. For example, width 1080, initScale 0.5 and text 400x100 give scale
			// 1.35 and a 540x135 bitmap.
			float dSubtitleScale = ( glViewWidth * mCtxTxt.subtitleInitScale) /mCtxTxt.subtitleTextWidth;

			width = Math.round(mCtxTxt.subtitleTextWidth * dSubtitleScale);
			height = Math.round(mCtxTxt.subtitleTextHeight * dSubtitleScale);

			textBitMap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas localCanvas = new Canvas(textBitMap);
			localCanvas.drawColor(Color.TRANSPARENT);
			LogUtil.info("SubtitleByStyle", "getSubtitleStyleTextBitMap() width = " + width
					  + " | height = " + height+" | glViewWidth: "+glViewWidth);
			TextPaint localPaint = new TextPaint();
			localPaint.setStyle(Paint.Style.FILL);
			localPaint.setColor(mCtxTxt.color);
			localPaint.setAntiAlias(true);
			if(mCtxTxt.font_type !=null) {
				Typeface typeface = VideoEditorApplication.getTypeface(mCtxTxt.font_type);
				localPaint.setTypeface(typeface);
			}
			localPaint.setFakeBoldText(mCtxTxt.isBold);
			// xPos is the layout width passed to StaticLayout. Skewing by -0.25 slants glyphs
			// sideways, so one "h" width is taken off to leave room for the slant.
			int xPos = width;
			if (mCtxTxt.isSkew) {
				localPaint.setTextSkewX(-0.25f);
				Rect rect = new Rect();
				localPaint.getTextBounds("h", 0, 1, rect);
				xPos = width - rect.width();
			}
			if (mCtxTxt.isShadow) {
				// Uses the starting size, not the shrunken one: 120 gives 120 / 50 * 3 = 7.2, with
				// half-transparent black and no offset.
				float radius = ((text_size / 50.0f)*3) * 1.0f;
				localPaint.setShadowLayer(radius, 0, 0, Color.parseColor("#7f000000"));
			}

			// Must follow setColor, which also sets alpha from the color's own alpha channel.
			localPaint.setAlpha(mCtxTxt.textAlpha);

			Layout.Alignment textAlignment = Layout.Alignment.ALIGN_CENTER;
			// Code 1 maps to NORMAL and 3 to OPPOSITE, swapped when ConfigTextActivity.isRtl is
			// set; 2 and any other value center. For OPPOSITE without a skew margin, half an "h"
			// width is taken off the layout width as an edge margin.
			switch (mCtxTxt.subtitleTextAlign) {
				case 3:
					if (ConfigTextActivity.isRtl) {
						textAlignment = Layout.Alignment.ALIGN_NORMAL;
					} else {
						textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
						if (width == xPos) {
							Rect rect = new Rect();
							localPaint.getTextBounds("h", 0, 1, rect);
							xPos = xPos - rect.width()/2;
						}
					}
					break;
				case 1:
					if (ConfigTextActivity.isRtl) {
						textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
						if (width == xPos) {
							Rect rect = new Rect();
							localPaint.getTextBounds("h", 0, 1, rect);
							xPos = xPos - rect.width()/2;
						}
					} else {
						textAlignment = Layout.Alignment.ALIGN_NORMAL;
					}
					break;
				case 2:
					textAlignment = Layout.Alignment.ALIGN_CENTER;
					break;
				default:
					break;
			}
			StaticLayout sl = null;
			int sl_h = 0;
			// shrink the font until the laid-out text fits the bitmap height
			while (true) {
				localPaint.setTextSize(text_size);
				sl = new StaticLayout(mCtxTxt.title, localPaint, xPos,
						textAlignment, 1.0F, 0.0F, false);
				LogUtil.info("SubtitleByStyle", "getSubtitleStyleTextBitMap() staticLayout.getHeight() = " +sl.getHeight()+ " | fontSize = "+text_size);

				sl_h = sl.getHeight();
				// Steps down by 1 while the size is 6 or more and by 0.1 below that. The size >
				// 0.1 check ends the loop even when the text never fits.
				if (sl_h > height && text_size > 0.1f) {
					if (text_size<6f) {
						text_size = text_size - 0.1f;
					}else {
						text_size = text_size - 1f;
					}
				} else {
					break;
				}
			}
			// Moves the block down by half the height gap: a 100-high layout in a 135-high bitmap
			// moves down 17.5.
			localCanvas.translate(0, Math.abs(sl_h - height) / 2.0f);
			localCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			sl.draw(localCanvas);
			out = new FileOutputStream(bitmapPath);
			textBitMap.compress(Bitmap.CompressFormat.PNG, 100, out);
			LogUtil.info("SubtitleByStyle", "getSubtitleStyleTextBitMap() ok");
			// Only the hashed name is stored, so readers of subtitleTextPath must join it with the
			// subtitle folder.
			bitmapPath = textTitleSign;
			mCtxTxt.subtitleTextPath = bitmapPath;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (textBitMap != null) {
					if (!textBitMap.isRecycled()) {
						textBitMap.recycle();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
