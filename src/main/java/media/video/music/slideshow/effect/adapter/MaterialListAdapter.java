/*
 * Feeds a two-column grid of downloadable materials, with one row per Material showing a cover,
 * name, pro or new badge and a state icon read from the application's shared download-state map,
 * keyed by the material id as a string. getView inflates each row once, sizes it from the screen
 * width, and stores its ViewHolder in the card's tag so clicks can recover the row's material.
 * onClick remembers the last clicked holder in currentHolder. For a fresh or failed download, it
 * posts a message from a short-lived thread to downloadHandler, which calls downloadMaterial with
 * that holder and the downloadUrl chosen during the click. The detail and result paths cast the
 * context to an Activity.
 */
package media.video.music.slideshow.effect.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import com.mnt.Ad;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.MaterialNativeAdActivity;
import media.video.music.slideshow.effect.activity.MaterialStickerDetailActivity;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.materialdownload.DownloadUtils;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.tool.DensityUtil;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.FastChargeUnlockUtil;
import media.video.music.slideshow.effect.util.ImageLoaderUtil;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.util.superlistviewandgridview.SuperHeaderGridview;
import media.video.music.slideshow.effect.view.ProgressPieView;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * @Description: "素材主页, 每个素材grid_item的adapter"
 */
public class MaterialListAdapter extends BaseAdapter implements OnClickListener {

	/**
	 * Per-row cache of child views plus the row's current material and download state, shared with
	 * click handling through view tags.
	 */
	public class ViewHolder {

		//卡片
		public CardView cardView;
		public FrameLayout previewLayout;
		public FrameLayout adPreviewLayout;
		//正常显示
		public RelativeLayout materialItemLayout;
		public ImageView coverImage;
		public TextView nameText; //素材名称
		public ImageView downloadStateIcon; //素材下载状态
		public ImageView newTagIcon; //素材最新标签图标

		//广告显示
		public RelativeLayout adMaterialLayout;
		public ImageView adCoverImage;
		public TextView adNameText; //广告名称
		public ImageView adDownloadIcon;
		public LinearLayout adChoicesLayout; //广告标签图标

		public Button downloadButton;
		public LinearLayout stickerItemLayout;
		public Button previewButton;

		//通用
		public int state = 0;//下载状态
		/**
		 * Set to false here and not read or written anywhere else in this adapter.
		 */
		public boolean selected = false;
		public ProgressPieView progressPie;
		public Material material;
		public String icon;
		/**
		 * Adapter position last bound to this holder; recycled rows overwrite it on each bind.
		 */
		public int position;
		private TextView adTitleText;

	}

	/**
	 * 0 shows the finished icon on downloaded items. 1 shows the add icon, and tapping that icon
	 * returns the material id to the calling Activity.
	 */
	private int categoryType = 0; // 素材分类Type
	private Context context;
	private LayoutInflater inflater;
	private SuperHeaderGridview gridView;
	/**
	 * Holder of the most recent click. downloadHandler reads it when the message is handled, not
	 * when it is posted, so a later click before handling changes which material is downloaded.
	 */
	private ViewHolder currentHolder;

	public MaterialListAdapter(LayoutInflater inflater, Context ctx, SuperHeaderGridview gridView, Boolean fromPush, int categoryType) {

		this.context = ctx;
		this.gridView = gridView;

		// Falls back to the given context, then to the application instance, so an inflater exists
		// even when both arguments are null.
		if (inflater != null)
			this.inflater = inflater;
		else if (ctx != null)
			this.inflater = LayoutInflater.from(ctx);
		else
			this.inflater = LayoutInflater.from(VideoEditorApplication.getInstance());

		// Created here so getCount and setList2 can use it without null checks on the list
		// contents.
		items = new ArrayList<Object>();

		// 预览的图片显示图片配置
		imageOptions = ImageLoaderUtil.createDisplayOptions(R.drawable.ic_load_bg,true,true,true);
		// Default endpoint; onClick replaces it before every download with either the theme
		// endpoint or the plain material endpoint.
		downloadUrl = ConfigServer.getMaterialUrl(false) + "downMaterialItem&";
		// Only read in downloadHandler to log an extra analytics event when a download starts from
		// a push.
		this.fromPush = fromPush;
		this.categoryType = categoryType;

	}

	private Boolean fromPush = false; //是否来自push
	private Ad ad = null; //广告

	/**
	 * Appends rather than replaces. A null or empty list is ignored and triggers no refresh. With
	 * notify false, the caller must call notifyDataSetChanged itself.
	 */
	public void setList2(ArrayList<Material> materialLst, boolean notify) {
		if (materialLst != null && materialLst.size() > 0) {
			items.addAll(materialLst);

			LogUtil.info("MaterialListViewAdapter", "setList() materialLst.size()" + items.size());
			if (notify) notifyDataSetChanged();
		}
	}

	/**
	 * Does not notify, so the grid keeps drawing the old rows until a later notifyDataSetChanged.
	 */
	public void clear() {
		items.clear();
	}

	private ArrayList<Object> items;
	private DisplayImageOptions imageOptions;

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		// Throws IndexOutOfBoundsException for positions outside the list; the grid only asks for
		// positions below getCount.
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Position doubles as the id, so ids are not stable across list changes.
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Every entry in items is expected to be a Material; anything else fails this cast.
		Material material = (Material) getItem(position);

		// Views and listeners are wired only when a row is first inflated. Recycled rows reuse the
		// holder stored in the view tag.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.material_theme_fx_listview_item, parent, false);

			// Outer row container; its size is set below so both grid columns share the screen
			// width.
			holder.stickerItemLayout = (LinearLayout) convertView.findViewById(R.id.ll_material_theme_fx_sticker_item);

			holder.cardView = (CardView) convertView.findViewById(R.id.fl_material_material_item);
			holder.materialItemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_material_material_item);
			holder.adMaterialLayout = (RelativeLayout) convertView.findViewById(R.id.ad_rl_material_material_item);

			holder.previewLayout = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
			holder.adPreviewLayout = (FrameLayout) convertView.findViewById(R.id.ad_fl_preview_material_item);

			//cardView设置
			holder.cardView.setOnClickListener(this);

			//未预览状态显示图标
			holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
			holder.adCoverImage = (ImageView) convertView.findViewById(R.id.ad_iv_cover_material_item);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name_material_item);
			holder.adNameText = (TextView) convertView.findViewById(R.id.ad_tv_name_material_item);
			holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
			// Download and preview buttons are kept hidden; state is shown only through
			// downloadStateIcon.
			holder.downloadButton.setVisibility(View.GONE);
			holder.downloadStateIcon = (ImageView) convertView.findViewById(R.id.iv_download_state_material_item);
			// Clicks on this icon reach onClick under its own id. They matter only when
			// categoryType is 1.
			holder.downloadStateIcon.setOnClickListener(this);

			holder.adDownloadIcon = (ImageView) convertView.findViewById(R.id.iv_download_ad_material_item);

			holder.previewButton = (Button) convertView.findViewById(R.id.btn_preview_material_item);
			holder.previewButton.setVisibility(View.GONE);

			holder.newTagIcon = (ImageView) convertView.findViewById(R.id.iv_new_material_item);
			// Pie is kept hidden and without an image for every row.
			holder.progressPie = (ProgressPieView) convertView.findViewById(R.id.progressPieView_material_item);
			holder.progressPie.setShowImage(false);
			holder.progressPie.setVisibility(View.GONE);

			//设置控件尺寸
			int itemwidth = (VideoEditorApplication.getScreenWidth(context, true) - DensityUtil.dpToPx(context,
				30.0f)) / 2;
			int textHeight = context.getResources().getInteger(R.integer.material_grid_text_height);
			// Row height is the square item width plus the name text height converted from dp.
			AbsListView.LayoutParams parenParams = new AbsListView.LayoutParams(itemwidth, itemwidth + DensityUtil.dpToPx(context, textHeight));
			holder.stickerItemLayout.setLayoutParams(parenParams);

			//设置预览窗口大小(去掉边缘)
			int margin = DensityUtil.dpToPx(context, context.getResources().getInteger(R.integer.material_grid_margin2));
			// Square preview inset by margin on each side, e.g. 495px with a 10px margin gives 475
			// x 475.
			RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(itemwidth - margin * 2, itemwidth - margin * 2);
			holder.previewLayout.setLayoutParams(previewParams);
			holder.adPreviewLayout.setLayoutParams(previewParams);

			//图片与窗口比例为35:47
			FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(itemwidth * 35 / 47, itemwidth * 35 / 47);
			coverParams.gravity = Gravity.CENTER;
			holder.coverImage.setLayoutParams(coverParams);

			holder.adTitleText = (TextView) convertView.findViewById(R.id.tv_ad_material_name);
			holder.adChoicesLayout = (LinearLayout) convertView.findViewById(R.id.ad_choices);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null entry leaves the row exactly as it was last bound, including a recycled row's old
		// content.
		if(material != null) {

			// Ad rows hide the material card and delegate to bindAdView.
			if (material.getAdType() == 1) {//广告

				holder.cardView.setVisibility(View.GONE);

				bindAdView(holder.adMaterialLayout,holder.adCoverImage,holder.adTitleText,holder.adNameText,holder.adChoicesLayout);

			} else {

				holder.cardView.setVisibility(View.VISIBLE);
				// Needed on recycled rows that were last used for an ad.
				holder.adMaterialLayout.setVisibility(View.GONE);

				holder.nameText.setText(material.getMaterial_name());
				holder.icon = material.getMaterial_icon();

				// Pro badge takes precedence; a material that is both pro and new shows only the
				// pro badge.
				if (material.getIs_pro() == 1) {
					holder.newTagIcon.setImageResource(R.drawable.bg_store_pro);
					holder.newTagIcon.setVisibility(View.VISIBLE);
				} else if (material.getIs_new() == 1) {
					holder.newTagIcon.setImageResource(R.drawable.bg_store_newtip);
					holder.newTagIcon.setVisibility(View.VISIBLE);
				} else {
					holder.newTagIcon.setVisibility(View.GONE);
				}

				VideoEditorApplication.getInstance().displayImage(holder.icon, holder.coverImage, imageOptions);

				// A material missing from the download-state map is treated as state 0, not
				// downloaded.
				int i = 0;
				// Reset before the switch so a recycled holder never keeps the previous row's
				// state.
				holder.state = 0;
				if (VideoEditorApplication.getInstance().getDownloadStates().get("" + material.getId()) != null) {
					i = VideoEditorApplication.getInstance().getDownloadStates().get("" + material.getId());

					LogUtil.info("MaterialListViewAdapter", "not null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + i);
				} else {

					LogUtil.info("MaterialListViewAdapter", "null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + i);
				}

				// The state from the map is mapped onto holder.state, which decides what onClick
				// does. Only 3 (finished) and unknown values show the state icon.
				switch (i) {

					case 0: //未下载

						LogUtil.info("MaterialListViewAdapter", "case0   iv_new     holder.state = 0  itemposition为" + position);
						holder.downloadStateIcon.setVisibility(View.GONE);
						holder.state = 0;
						break;

					case 1:
						// A queued task with task state 6 leaves holder.state at 0. onClick then
						// restarts that task instead of treating it as in progress.
						if (VideoEditorApplication.getInstance().getTaskList().get("" + material.getId()) != null) {
							int a = VideoEditorApplication.getInstance().getTaskList().get("" + material.getId()).state;
							if (a == 6) {
								LogUtil.info("MaterialListViewAdapter", "taskList state=6");
								holder.downloadStateIcon.setVisibility(View.GONE);

							} else {
								holder.downloadStateIcon.setVisibility(View.GONE);
								holder.state = 1;
							}
						} else {
							holder.downloadStateIcon.setVisibility(View.GONE);
							holder.state = 1;
						}

						break;

					case 2: //正在下载;等待下载;
						holder.state = 2;
						holder.downloadStateIcon.setVisibility(View.GONE);
						break;

					case 3:
						holder.state = 3;
						holder.downloadStateIcon.setVisibility(View.VISIBLE);
						break;

					case 4: //下载失败;
						holder.downloadStateIcon.setVisibility(View.GONE);
						holder.state = 4;
						break;

					case 5: //下载暂停;
						LogUtil.info("MaterialListViewAdapter", "case1  iv_pause     holder.state = 5  itemposition为" + position);
						holder.downloadStateIcon.setVisibility(View.GONE);
						holder.state = 5;
						break;
					// Any unrecognised map value is shown and handled as a finished download
					// (state 3).
					default:

						LogUtil.info("MaterialListViewAdapter", "default  View.GONE    holder.state = 3    itemposition为" + position);

						holder.state = 3;
						holder.downloadStateIcon.setVisibility(View.VISIBLE);
						break;

				}

				// Icon depends on the category: finished mark for category 0, add mark otherwise.
				if (categoryType == 0) {
					holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
				} else {
					holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
				}

				holder.material = material;
				holder.position = position;

				// onClick reads the holder back from the card's tag to know which material was
				// tapped.
				holder.cardView.setTag(holder);
				holder.coverImage.setTag(holder);
				// Prefix "play" is stripped by onClick with substring(4), e.g. "play123" becomes
				// "123".
				holder.downloadStateIcon.setTag("play" + material.getId());

				convertView.setTag(holder);

			}
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. The first case handles views with no id.
		switch (v.getId()) {
			//点击下载
			case -1:

				currentHolder = (MaterialListAdapter.ViewHolder) v.getTag();

				//分享激活
				if (!AppSettings.isShareSuccess(context) && !AppSettings.isShareRewarded(context) &&
					currentHolder.material.getIs_pro() == 1
					&& !VideoEditorApplication.isProVersion() && !FastChargeUnlockUtil.unlockByFastCharge(context, currentHolder.material.getMaterial_name())) {
					DialogUtils.showBuyProTip(context, VideoEditorApplication.proTipType, currentHolder.material.getMaterial_type());
					break;
				} else if (AppSettings.isShareSuccess(context) && currentHolder.material.getIs_pro() == 1
					&& !VideoEditorApplication.isProVersion()) {
					MobclickAgent.onEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
				}

				// Themes (type 5) download from the zone server. The field must be set here,
				// before the handler runs downloadMaterial, which reads it.
				if (currentHolder.material.getMaterial_type() == 5) {
					downloadUrl = ConfigServer.getZoneUrl(false) + "/themeClient/downloadMaterial.htm?";
				} else {
					downloadUrl = ConfigServer.getMaterialUrl(false) + "downMaterialItem";
				}

				// Lookups use the material id as a string, the same key downloadMaterial stores as
				// materialID.
				if (VideoEditorApplication.getInstance().getTaskList().get("" + currentHolder.material.getId()) != null) {
					LogUtil.info("MaterialListViewAdapter", "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state" + VideoEditorApplication.getInstance()
						.getTaskList()
						.get("" + currentHolder.material.getId()).state);
				}
				//任务state为6且holder1.state非3时重新开始下载
				if (VideoEditorApplication.getInstance().getTaskList().get("" + currentHolder.material.getId()) != null && 6 == VideoEditorApplication
					.getInstance()
					.getTaskList()
					.get("" + currentHolder.material.getId())
					.state&&currentHolder.state!=3) {

					LogUtil.info("MaterialListViewAdapter", "holder1.item.getId()" + currentHolder.material.getId());
					LogUtil.info("MaterialListViewAdapter", "holder1.state" + currentHolder.state);

					LogUtil.info("MaterialListViewAdapter", "state == 6");
					if (NetworkUtil.isNetworkAvailable(context)) {
						SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get("" + currentHolder.material.getId());
						// Marks the item as downloading (1) in the shared map so rebinding shows
						// it in progress.
						VideoEditorApplication.getInstance().getDownloadStates().put(siteInfoBean.materialID, 1);
						DownloadUtils.startDownload(siteInfoBean, context);
						currentHolder.state = 1;
					} else {
						TimedToast.show(R.string.network_connect_error, -1, 0);
					}
					break;
				}

				// Fresh download with oldVerCode 0. The actual request is built on the handler's
				// thread from currentHolder.
				if (currentHolder.state == 0) { // 下载
					if (NetworkUtil.isNetworkAvailable(context)) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Message msg = Message.obtain();
									msg.what = 1;

									Bundle bundle = new Bundle();
									bundle.putInt("oldVerCode", 0);
									msg.setData(bundle);

									downloadHandler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						TimedToast.show(R.string.network_bad, -1, 0);
					}
				} else if (currentHolder.state == 4) {//下载失败

					// Retry after failure. It sends the stored version code, so downloadMaterial
					// requests an update from that version and tags the task "supdate".
					if (NetworkUtil.isNetworkAvailable(context)) {

						LogUtil.info("MaterialListViewAdapter", "holder1.item.getId()" + currentHolder.material.getId());

						//更新
						SiteInfoBean siteBean = VideoEditorApplication.getInstance()
							.getDownloadController()
							.storage
							.getSiteInfo(currentHolder.material.getId());
						// Stays 0 when no stored site info exists for this material.
						int versionCode = 0;
						if (siteBean != null) {
							versionCode = siteBean.materialVerCode;
						}
						final int oldVerCode = versionCode;
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Message msg = Message.obtain();
									msg.what = 1;

									Bundle bundle = new Bundle();
									bundle.putInt("oldVerCode", oldVerCode);
									msg.setData(bundle);

									downloadHandler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						TimedToast.show(R.string.network_bad, -1, 0);
					}
				} else if (currentHolder.state == 1) {//暂停

					LogUtil.info("MaterialListViewAdapter", "设置holder1.state = 5");
					LogUtil.info("MaterialListViewAdapter", "holder1.item.getId()" + currentHolder.material.getId());
					// Pausing sets both the holder and the shared map to 5, so a rebind shows the
					// same paused state.
					currentHolder.state = 5;

					SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskList().get("" + currentHolder.material.getId());
					LogUtil.info("MaterialListViewAdapter", "siteInfoBean" + siteInfoBean);

					if (siteInfoBean != null) {
						LogUtil.info("MaterialListViewAdapter", "siteInfoBean.materialID " + siteInfoBean.materialID);
						LogUtil.info("MaterialListViewAdapter", "siteInfoBean.state " + siteInfoBean.state);
					}

					VideoEditorApplication.getInstance().getDownloadController().storage.update(siteInfoBean);
					VideoEditorApplication.getInstance().getDownloadStates().put("" + currentHolder.material.getId(), 5);
				} else if (currentHolder.state == 5) {//继续

					if (NetworkUtil.isNetworkAvailable(context)) {

						// Resume only when a task exists for the id; otherwise the click does
						// nothing.
						if (VideoEditorApplication.getInstance().getTaskList().get("" + currentHolder.material.getId()) != null) {
							currentHolder.state = 1;
							SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance()
								.getTaskList()
								.get("" + currentHolder.material.getId());
							VideoEditorApplication.getInstance()
								.getDownloadStates()
								.put("" + currentHolder.material.getId(), 1);
							DownloadUtils.startDownload(VideoEditorApplication.getInstance()
								.getTaskList()
								.get("" + currentHolder.material.getId()), context);

						}

					} else {
						TimedToast.show(R.string.network_connect_error, -1, 0);
					}
				} else if (currentHolder.state == 2) {//点击此按钮应该没有任何响应
					currentHolder.state = 2;
				} else if (currentHolder.state == 3) {
					// Finished items open the detail page directly, without the category type or a
					// result request.
					Intent intent = new Intent(context, MaterialStickerDetailActivity.class);
					intent.putExtra("material", currentHolder.material);
					context.startActivity(intent);
				}

				break;

			//categoryType为1时，返回所选素材id
			case R.id.iv_download_state_material_item:

				// In category 1 the tapped icon picks a material: its id is returned as a result
				// and the picking Activity closes.
				if (categoryType == 1) {

					String materialId = (String) v.getTag();
					materialId = materialId.substring(4);
					Intent resultIntent = new Intent();
					resultIntent.putExtra("apply_new_material_id", materialId);
					((Activity) context).setResult(Activity.RESULT_OK, resultIntent);
					((Activity) context).finish();
				}

				break;

			//点击进入详情页面
			case R.id.fl_material_material_item:

				// Card taps open the detail page for the tapped row and pass the category type on
				// to it.
				currentHolder = (MaterialListAdapter.ViewHolder) v.getTag();
				Material sticker = currentHolder.material;

				Intent intent = new Intent(context, MaterialStickerDetailActivity.class);
				intent.putExtra("material", sticker);
				intent.putExtra("category_type", categoryType);
				((Activity) context).startActivityForResult(intent, 9);

				MobclickAgent.onEvent(context, "CLICK_MATERIAL_STICKER_DETAIL");

				break;


			case R.id.material_ad_item:
				// Sets the application's static entrance fields before opening the native ad
				// screen.
				VideoEditorApplication.entranceTag = "download_pro_material";
				VideoEditorApplication.entranceFlag = false;
				Intent intent2 = new Intent(context, MaterialNativeAdActivity.class);
				context.startActivity(intent2);
				break;

		}

	}


	private String downloadUrl;
	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that built the adapter.
	 */
	private Handler downloadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

				case 1:
					// Missing data falls back to version code 0, the same value a fresh download
					// sends.
					LogUtil.info("MaterialListViewAdapter", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
					LogUtil.info("MaterialListViewAdapter", "holder1.state" + currentHolder.state);
					// The holder's state is passed as the download type: 0 for new downloads, 4
					// for retries after failure.
					if (downloadMaterial(currentHolder.material,
						currentHolder.material.getMaterial_name(),
						currentHolder.state,
						msg.getData().getInt("oldVerCode", 0))) {
						if (fromPush) {
							MobclickAgent.onEvent(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
						}
						// Switches the row to downloading only when the download was accepted;
						// otherwise the state is left unchanged.
						currentHolder.state = 1;
					}
					break;
			}
		}
	};

	/**
	 * Builds a SiteInfoBean from the material and hands it to DownloadUtils. Returns true only
	 * when the second returned field is "0".
	 */
	private boolean downloadMaterial(Material item, String name, int downloadType, int oldVerCode) {
		// Example: id 42, oldVerCode 0, version 3 appends
		// "&osType=1&materialId=42&verCode=0&newVerCode=3" to downloadUrl.
		String mUrl = downloadUrl + "&osType=1&" + "materialId=" + item.getId() + "&verCode=" + oldVerCode + "&newVerCode=" + item.getVer_code();
		String storePath = StoragePaths.getMaterialDir();
		// Themes are saved to the theme directory; all other types go to the material directory.
		if (item.getMaterial_type() == 5) {
			storePath = StoragePaths.getThemeDir();
		}
		String materialID = "" + item.getId();
		String materialName = item.getMaterial_name();
		String materialIcon = item.getMaterial_icon();
		int materialBundleID = item.getId();
		int materialType = item.getMaterial_type();
		int materialVerCode = item.getVer_code();
		int materialFileSize = item.getFile_size();
		double materialPrice = item.getPrice();
		String donwloadUrl = item.getMaterial_paper();
		String materialDesc = item.getMaterial_detail();
		String materialPubTime = item.getPub_time();
		int isNew = item.getIs_new();
		String materialPic = item.getMaterial_pic();
		int materialSort = item.getMaterial_sort();

		//获取子集列表,并转为json数据
		String itemListRsp = new Gson().toJson(item.getItemlist());//序列化为json数据
		LogUtil.info("MaterialListViewAdapter", "itemList为" + itemListRsp);

		if (itemListRsp != null && itemListRsp.trim().length() > 0) {
			// The last argument marks retries (download type 4) as "supdate"; new downloads pass
			// an empty string.
			String[] stateArray = DownloadUtils.prepareDownload(new SiteInfoBean(0,
				"",
				mUrl,
				storePath,
				materialID,
				0,
				materialName,
				materialIcon,
				"" + materialBundleID,
				item.music_id,
				materialType,
				oldVerCode,
				materialVerCode,
				materialPrice,
				donwloadUrl,
				materialDesc,
				materialPubTime,
				isNew,
				materialPic,
				materialSort,
				itemListRsp,
				materialFileSize,
				downloadType,
				"",
				"",
				1,
				null,
				null,
				null,
				downloadType == 4 ? "supdate" : ""), context);

			// Any other value, including null, counts as not started and returns false.
			if (stateArray[1] != null && stateArray[1].equals("0")) {
				return true;
			}
		} else {
			TimedToast.show(R.string.download_fail_try_again, -1, 0);
		}
		return false;
	}


	/**
	 * 绑定广告
	 */
	public void bindAdView(View adMaterialLayout, ImageView adCoverImage, TextView adTitleText, TextView adNameText, LinearLayout adChoices){}

}
