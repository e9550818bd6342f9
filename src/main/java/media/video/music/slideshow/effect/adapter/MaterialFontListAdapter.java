/*
 * Shows downloadable fonts, with some rows given over to native ads, and tracks each font's
 * download state on its row. getView builds a new row each time: ad rows go to bindAd, and font
 * rows get icons chosen by the font's FontStatus. For a font not yet local, the row's
 * FontViewHolder registers with FontCenter as a download listener; listenerHolders keeps one
 * holder per font id, so a rebind unregisters the previous one first. The download button toggles
 * between pause and download through DownloadClickListener. In mode 1, tapping the state icon of a
 * local font loads its typeface into the application-wide font map and returns the font's key to
 * the calling activity as the result.
 */
package media.video.music.slideshow.effect.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.mnt.Ad;
import com.umeng.analytics.MobclickAgent;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.bean.FontStatus;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import com.xinmei365.fontsdk.download.DownloadInfo;
import com.xinmei365.fontsdk.download.DownloadListener;

import java.util.ArrayList;
import java.util.HashMap;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.AdUtil;
import media.video.music.slideshow.effect.ads.BaiduAdMaterialList;
import media.video.music.slideshow.effect.ads.BatMobiAdMaterialList;
import media.video.music.slideshow.effect.ads.FaceBookNativeAdForMaterialList;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.Md5Util;
import media.video.music.slideshow.effect.view.ProgressPieView;

import org.dradelor.videoeditor.database.MyFontEntity;

public class MaterialFontListAdapter extends BaseAdapter implements View.OnClickListener {

	private Activity activity = null;
	private ArrayList<Material> materials = new ArrayList<Material>();

	private FontCenter fontCenter;

	/**
	 * Keyed by font id; because the entry is replaced on each bind, FontCenter only reports
	 * progress to the most recently bound row for a font.
	 */
	private HashMap<String, FontViewHolder> listenerHolders = new HashMap<String, FontViewHolder>();

	/**
	 * Fetched once and reused for every ad row, so all ad rows show the same ad.
	 */
	private Ad nativeAd = null;
	/**
	 * Chooses the icon for a finished font (0 shows the finished icon, any other value the add
	 * icon), and only mode 1 reacts to state-icon taps.
	 */
	private int mode = 0;

	public MaterialFontListAdapter(Activity activity, int mode) {
		this.activity = activity;

		fontCenter = FontCenter.getInstance();
		this.mode = mode;

	}

	public int getCount() {
		return materials.size();
	}

	public Object getItem(int position) {
		return materials.get(position);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final Material material = materials.get(position);
		final Font font = material.getFont();

		// convertView is ignored and a fresh row and holder are inflated for every call, so no
		// state carries over from a recycled view.
		FontViewHolder holder = new FontViewHolder();
		convertView = View.inflate(activity, R.layout.adapter_font_list_item, null);

		holder.itemLayout = (FrameLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.fl_material_material_item);
		holder.title = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_title);
		holder.downloadButton = (Button) convertView.findViewById(media.video.music.slideshow.effect.R.id.btn_download_material_item);
		holder.stateIcon = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_download_state_material_item);
		// The adapter itself handles this click; it finds the row's holder through the tag that is
		// set further down.
		holder.stateIcon.setOnClickListener(this);
		holder.progressView = (ProgressPieView) convertView.findViewById(media.video.music.slideshow.effect.R.id.progressPieView_material_item);
		holder.progressView.setShowImage(false);

		holder.adFrame = (FrameLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.fl_ad_material_item);
		holder.adLayout = (RelativeLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.rl_ad);
		holder.adChoices = (LinearLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.ad_choices);
		holder.adCover = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_ad_cover_material_item);
		holder.adName = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_ad_name_material_item);
		holder.adBody = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_ad_paper_material_item);
		holder.adButton = (Button) convertView.findViewById(media.video.music.slideshow.effect.R.id.btn_ad_action_material_item);

		holder.setFont(font);

		// Ad type 1 hides the font layout and shows the ad frame in its place; all other materials
		// are bound as fonts.
		if (material.getAdType() == 1) {
			holder.itemLayout.setVisibility(View.GONE);
			bindAd(holder.adFrame, holder.adCover, holder.adName, holder.adBody, holder.adChoices);
		} else {
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.adFrame.setVisibility(View.GONE);

			loadPreviewTypeface(holder, font, holder.title);

			FontStatus fs = font.getFontState();

			// Unregisters the holder from an earlier bind of this font before a new one may be
			// added, so stale rows stop receiving download callbacks.
			FontViewHolder oldHolder = listenerHolders.remove(font.getFontIdNo());
			if (oldHolder != null) {
				fontCenter.removeDownloadFontListener(font, oldHolder);
			}

			holder.setFont(font);

			// Local fonts need no download listener; the state icon then shows the finished or add
			// icon, depending on mode.
			if (fs == FontStatus.LOCAL) {

				holder.downloadButton.setVisibility(View.GONE);
				holder.stateIcon.setVisibility(View.VISIBLE);
				if (mode == 0) {
					holder.stateIcon.setImageResource(R.drawable.ic_store_finish);
				} else {
					holder.stateIcon.setImageResource(R.drawable.ic_store_add);
				}
				holder.progressView.setVisibility(View.GONE);

			} else { // 如果不是本地资源

				fontCenter.addDownloadFontListener(font, holder);
				listenerHolders.put(font.getFontIdNo(), holder);

				// Progress starts at 0 here; the real percentage arrives later through the
				// holder's processing callback.
				if (fs == FontStatus.PREPARE || fs == FontStatus.PROCESS) {// 准备下载和处理中的状态显示为下载中

					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.stateIcon.setVisibility(View.GONE);
					holder.progressView.setVisibility(View.VISIBLE);
					holder.progressView.setProgress(0);

				} else if (fs == FontStatus.PAUSE) {// 如果状态是暂停，显示暂停图标

					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.stateIcon.setVisibility(View.VISIBLE);
					holder.stateIcon.setImageResource(R.drawable.ic_store_pause);
					holder.progressView.setVisibility(View.GONE);

				} else {// 其他状态显示下载图标、error状态显示为下载

					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.stateIcon.setVisibility(View.VISIBLE);
					holder.stateIcon.setImageResource(R.drawable.ic_store_download);
					holder.progressView.setVisibility(View.GONE);

				}
			}

			holder.stateIcon.setTag(holder);

			// The status is captured at bind time, and the listener then keeps its own copy, which
			// it changes as the user pauses.
			DownloadClickListener downLoadClickListener = new DownloadClickListener(holder, font, fs);
			holder.downloadButton.setOnClickListener(downLoadClickListener);

			String fontName = font.getFontName();
			holder.title.setText(fontName + "");
		}

		return convertView;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the list; clearMaterials
	 * behaves the same way.
	 */
	public void addMaterials(ArrayList<Material> newMaterials) {
		if (newMaterials != null && newMaterials.size() > 0) {
			materials.addAll(newMaterials);
		}
	}

	public void addMaterialsAndRefresh(ArrayList<Material> newMaterials, boolean refresh) {
		if (newMaterials != null && newMaterials.size() > 0) {
			this.materials.addAll(newMaterials);
			LogUtil.info("MaterialFontListAdapter", "setList() materialLst.size()" + this.materials.size());

			if (refresh) {
				notifyDataSetChanged();
			}
		}
	}

	public void clearMaterials() {
		materials.clear();
	}

	class DownloadClickListener implements View.OnClickListener {
		FontViewHolder holder;
		Font font;
		FontStatus status;

		public DownloadClickListener(FontViewHolder holder, Font font, FontStatus status) {
			this.holder = holder;
			this.font = font;
			this.status = status;
		}

		@Override
		public void onClick(View v) {

			if (v == holder.downloadButton) {

				// A visible progress view also counts as downloading: after a tap on a FAILED row
				// starts a download, the progress view is shown, so the next tap pauses even
				// though status was never PREPARE or PROCESS.
				if (status == FontStatus.PREPARE || status == FontStatus.PROCESS || holder.progressView.getVisibility() == View.VISIBLE) {// 准备下载和处理中的状态应该除于暂停状态

					fontCenter.pauseDownloadFont(font);
					// Setting PAUSE and hiding the progress view sends the next tap to the else
					// branch, which calls downloadFont again.
					status = FontStatus.PAUSE;

					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.stateIcon.setVisibility(View.VISIBLE);
					holder.stateIcon.setImageResource(R.drawable.ic_store_pause);
					holder.progressView.setVisibility(View.GONE);

				} else {

					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.stateIcon.setVisibility(View.GONE);
					holder.progressView.setVisibility(View.VISIBLE);
					holder.progressView.setProgress(0);

					fontCenter.downloadFont(font, holder);
				}

			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case media.video.music.slideshow.effect.R.id.iv_download_state_material_item: {

			// Outside mode 1, and for fonts that are not local, the tap is ignored.
			if (mode == 1) {

				FontViewHolder holder = (FontViewHolder) v.getTag();
				if (!holder.getFont().isLocalFont()) {
					break;
				}
				// The MD5 of the local file path is the key both into fontEntityMap and in the
				// result extra, so the caller can find the entry.
				final String fontKey = Md5Util.md5(holder.getFont().getFontLocalPath());
				if (VideoEditorApplication.fontEntityMap != null && !VideoEditorApplication.fontEntityMap.containsKey(fontKey)) {
					final String fontName = holder.getFont().getFontName();
					try {
						// Every outcome, whether success, reported failure or a thrown exception,
						// puts an entry under fontKey, falling back to Typeface.DEFAULT.
						holder.getFont().getTypeface(new FontTypefaceCallBack() {

							@Override
							public void onSuccess(String fontId, Typeface theTypeface) {
								VideoEditorApplication.fontEntityMap.put(fontKey, new MyFontEntity(theTypeface, fontName));

							}

							@Override
							public void onFailure(FailureInfo failureInfo) {
								VideoEditorApplication.fontEntityMap.put(fontKey, new MyFontEntity(Typeface.DEFAULT, fontName));

							}
						});
					} catch (Exception e) {
						VideoEditorApplication.fontEntityMap.put(fontKey, new MyFontEntity(Typeface.DEFAULT, fontName));
						e.printStackTrace();
					}
				}

				Intent intent = new Intent();
				intent.putExtra("apply_new_material_id", Md5Util.md5(holder.getFont().getFontLocalPath()));
				// Result code 12 carries the font key under apply_new_material_id; the activity
				// finishes right after, whether or not the map was updated.
				activity.setResult(12, intent);
				activity.finish();
			}
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Doubles as the row's view holder and as its FontCenter download listener, so each callback
	 * updates exactly the views of the row it was registered for.
	 */
	class FontViewHolder implements DownloadListener {

		public Font font;

		public FrameLayout itemLayout;

		public Font getFont() {
			return font;
		}

		public void setFont(Font font) {
			this.font = font;
		}

		public TextView title;

		public Button downloadButton;

		public ImageView stateIcon;
		public ProgressPieView progressView;

		public RelativeLayout adLayout;
		public FrameLayout adFrame;
		public LinearLayout adChoices;
		public ImageView adCover;
		public TextView adName;

		public TextView adBody;

		public Button adButton;

		@Override
		public void prepared(DownloadInfo downloadInfo) {
			downloadButton.setVisibility(View.VISIBLE);
			stateIcon.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
			progressView.setProgress(0);
		}

		@Override
		public void waited(DownloadInfo downloadInfo) {
			downloadButton.setVisibility(View.VISIBLE);
			stateIcon.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
			progressView.setProgress(0);
		}

		@Override
		public void processing(DownloadInfo downloadInfo) {
			// The percentage from DownloadInfo is passed straight to the pie view.
			int percent = downloadInfo.getPercent();
			downloadButton.setVisibility(View.VISIBLE);
			stateIcon.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
			progressView.setProgress(percent);
		}

		@Override
		public void paused(DownloadInfo downloadInfo) {
			downloadButton.setVisibility(View.VISIBLE);
			stateIcon.setVisibility(View.VISIBLE);
			stateIcon.setImageResource(R.drawable.ic_store_pause);
			progressView.setVisibility(View.GONE);
		}

		/**
		 * A cancel leaves the row exactly as it was.
		 */
		@Override
		public void canceled(DownloadInfo downloadInfo) {

		}

		@Override
		public void failed(DownloadInfo downloadInfo, int errorCode) {
			downloadButton.setVisibility(View.VISIBLE);
			stateIcon.setVisibility(View.VISIBLE);
			stateIcon.setImageResource(R.drawable.ic_store_download);
			progressView.setVisibility(View.GONE);
		}

		@Override
		public void successed(DownloadInfo downloadInfo) {
			// Two analytics events are logged for each successful font download.
			MobclickAgent.onEvent(activity, "UBA_FONTS_DOWNLOAD_SUCCESS");
			MobclickAgent.onEvent(activity, "DOWNLOAD_MATERIAL_FONT_SUCCESS");

			downloadButton.setVisibility(View.GONE);
			stateIcon.setVisibility(View.VISIBLE);
			if (mode == 0) {
				stateIcon.setImageResource(R.drawable.ic_store_finish);
			} else {
				stateIcon.setImageResource(R.drawable.ic_store_add);
			}
			progressView.setVisibility(View.GONE);
		}
	}

	/**
	 * Local fonts apply the preview only when the callback's fontId matches this font's id; remote
	 * previews are applied without that check.
	 */
	protected void loadPreviewTypeface(FontViewHolder holder, final Font font, final TextView title) {
		if (font.isLocalFont()) {
			font.getPreviewTypeface(new FontTypefaceCallBack() {

				@Override
				public void onSuccess(String fontId, Typeface theTypeface) {

					if (theTypeface != null) {
						if (font.getFontIdNo().equals(fontId)) {
							title.setTypeface(theTypeface);
						}
					}
				}

				@Override
				public void onFailure(FailureInfo failureInfo) {
				}
			});
		} else {

			fontCenter.getPreviewTypeface(font, new FontTypefaceCallBack() {

				@Override
				public void onSuccess(String fontId, Typeface theTypeface) {
					if (theTypeface != null) {
						title.setTypeface(theTypeface);
					}
				}

				@Override
				public void onFailure(FailureInfo failureInfo) {
				}
			});
		}

	}

	/**
	 * The view is made visible first; it stays visible without new content when the first ad
	 * source is already loaded, and is hidden only when the second source has no ad to show.
	 */
	public void bindAd(View view, ImageView coverImage, TextView adName, TextView adBody, LinearLayout adChoices) {
		view.setVisibility(View.VISIBLE);

		if (!FaceBookNativeAdForMaterialList.getInstace().isLoaded()) {
			if (BaiduAdMaterialList.getInstance().isLoaded()) {

			}
			if (BatMobiAdMaterialList.getInstance().isLoaded()) {
				if (nativeAd == null) {
					nativeAd = BatMobiAdMaterialList.getInstance().getNextNativeAd();
				}
				if (nativeAd != null) {
					MobclickAgent.onEvent(activity, "ADS_MATERIAL_LIST_BATMOBI_SHOW", "广告显示位置为：font");
					// Icons are cached in memory and on disk and decoded as RGB_565.
					DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).considerExifParams(true).build();
					VideoEditorApplication.getImageLoader().displayImage(nativeAd.getIcon(), coverImage, options);
					String addName = nativeAd.getName();
					adName.setText(AdUtil.showAdNametitle(activity, addName, "BM", BatMobiAdMaterialList.getInstance().mBatMobiID + ""));
					adBody.setText(nativeAd.getDescription());

					// Registering the view lets the ad source attach its click and impression
					// handling to this row.
					BatMobiAdMaterialList.getInstance().mBatNativeAd.registerView(view, nativeAd);
				} else {
					view.setVisibility(View.GONE);
				}
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}
}
