/*
 * Backs a list of downloadable music materials. getView reads each material's download state from
 * the application-wide state map and shows it in the row's download button, state icon and pie
 * progress. It also places an incentive-ad entry on row 0 and a native ad on rows whose ad type is
 * 1. A tap on the download button reaches onClick, which recovers the row's ViewHolder from the
 * button tag, shows a purchase dialog for pro items where required, and otherwise starts, pauses,
 * resumes or updates the download. A new download or update goes through a worker thread that
 * posts to downloadHandler, which builds the download record in downloadMaterial from the
 * ViewHolder that onClick stored in the holder field; the adapter and the application singleton
 * share the state map and taskList.
 */
package media.video.music.slideshow.effect.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mnt.Ad;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.MaterialNativeAdActivity;
import media.video.music.slideshow.effect.ads.AdUtil;
import media.video.music.slideshow.effect.ads.BaiduAdMaterialList;
import media.video.music.slideshow.effect.ads.BatMobiAdMaterialList;
import media.video.music.slideshow.effect.ads.FaceBookNativeAdForMaterialList;
import media.video.music.slideshow.effect.ads.handle.MaterialStoreIncentiveAdHandle;
import media.video.music.slideshow.effect.task.MaterialDownloadTask;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.manager.MaterialDao;
import media.video.music.slideshow.effect.materialdownload.DownloadUtils;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.FastChargeUnlockUtil;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.view.ProgressPieView;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * Also acts as the click listener for each row's download button and incentive-ad entry,
 * dispatching on the view id in onClick.
 */
public class MaterialMusicAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Read only after a download is queued successfully, to log an extra analytics event.
	 */
	private Boolean fromPush = false;

	private Context context;

	private List<Material> materialLst;

	/**
	 * Saves a material when its badge is cleared on a download tap.
	 */
	private MaterialDao newTagStore;
	/**
	 * Built once in the constructor; downloadMaterial appends the query string directly after its
	 * trailing '?'.
	 */
	private String downloadUrl;

	private LayoutInflater inflater;

	/**
	 * Zero shows a finished icon for downloaded items and makes state-icon taps do nothing; any
	 * other value shows an add icon and forwards state-icon taps to actionListener.
	 */
	private int mode = 0;
	private MaterialMusicAdapter.OnMaterialActionListener actionListener;

	private Dialog buyProDialog;

	/**
	 * Keyed by Material, so lookups depend on Material's equals and hashCode; getView hands each
	 * row's sound icon to the task found here.
	 */
	private Map<Material, MaterialDownloadTask> soundPlayers;

	/**
	 * Fetched the first time an ad row is shown, then reused for every later ad row of this
	 * adapter.
	 */
	private Ad nativeAd = null;

	public MaterialMusicAdapter(Context context, Boolean fromPush, int mode, OnMaterialActionListener actionListener,
			MaterialDao newTagStore, String entrance, String entranceDetail) {
		this.context = context;
		this.mode = mode;
		this.actionListener = actionListener;
		this.newTagStore = newTagStore;
		this.entrance = entrance;
		this.entranceDetail = entranceDetail;
		inflater = LayoutInflater.from(context);
		materialLst = new ArrayList<Material>();
		// The base ends in '?', so downloadMaterial can append 'osType=1&materialId=...' without
		// adding a separator.
		downloadUrl = ConfigServer.getZoneUrl(false) + "/musicClient/downloadMaterial.htm?";

		this.fromPush = fromPush;

		soundPlayers = new HashMap<Material, MaterialDownloadTask>();
	}

	/**
	 * Invoked from the state icon's click listener, and only when mode is not zero.
	 */
	public interface OnMaterialActionListener {
		void onMaterialAction(MaterialMusicAdapter adapter, Material material);
	}

	@Override
	public Object getItem(int position) {
		return getMaterialAt(position);
	}

	/**
	 * Null or empty input is ignored; pass update=false to append without redrawing, for example
	 * before a single later notifyDataSetChanged.
	 */
	public void addMaterials(ArrayList<Material> list, boolean update) {
		if (list != null && list.size() > 0) {
			materialLst.addAll(list);
			LogUtil.error("MaterialMusicAdapter", "setList() materialLst.size()" + materialLst.size());
			if (update)
				this.notifyDataSetChanged();
		}
	}

	/**
	 * Appends rather than replaces, because the constructor always creates materialLst; the list
	 * is only swapped in when it is null. Either way the view is refreshed after non-null input.
	 */
	public void setMaterials(ArrayList<Material> list) {
		if (list != null) {
			if (materialLst == null) {
				materialLst = list;
				this.notifyDataSetChanged();
			} else {
				materialLst.addAll(list);
				LogUtil.error("MaterialMusicAdapter", "setList() materialLst.size()" + materialLst.size());
				this.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Clears without notifying observers, so the list view stays stale until the next add or
	 * notify call.
	 */
	public void clearMaterials() {
		materialLst.clear();
	}

	@Override
	public int getCount() {
		// Guards a null list, which the setMaterials branch allows for.
		return materialLst != null ? materialLst.size() : 0;
	}

	public Material getMaterialAt(int position) {
		// Throws IndexOutOfBoundsException for positions outside 0 to getCount()-1.
		return materialLst.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when items are inserted before it.
		return position;
	}

	/**
	 * Assigned only in onClick from the tapped button's tag and read later by downloadHandler;
	 * getView uses its own local holder instead.
	 */
	private ViewHolder holder;

	/**
	 * Caches one row's views plus the material, position and download state last bound to it; the
	 * download button carries it as its tag so onClick can find the row.
	 */
	public class ViewHolder {

		public FrameLayout materialItem;
		public LinearLayout adItem;

		public TextView nameText;
		public TextView tagText;
		public Button downloadButton;
		public ImageView stateIcon;
		public ImageView newIcon;
		public ProgressPieView progressView;
		public String iconUrl;
		public Material material;
		/**
		 * Row copy of the download state set by getView's switch: 0 download, 1 downloading, 2 and
		 * 3 shown as downloaded, 4 update, 5 paused.
		 */
		public int state = 0;
		public int position;

		public boolean isChecked = false;
		public ImageView soundIcon;

		public FrameLayout adContainer;
		public RelativeLayout adLayout;
		public ImageView adCover;
		public TextView adName;
		public TextView adPaper;
		public Button adAction;
		public LinearLayout adChoices;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final Material material = getMaterialAt(position);
		// Views are inflated and looked up only for a new row; a recycled row reuses the
		// ViewHolder kept in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.material_listview_music, parent, false);
			holder.materialItem = (FrameLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.fl_material_material_item);

			holder.adItem = (LinearLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.material_ad_item);
			holder.adItem.setOnClickListener(this);
			holder.nameText = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_name_material_item);
			holder.downloadButton = (Button) convertView.findViewById(media.video.music.slideshow.effect.R.id.btn_download_material_item);
			holder.downloadButton.setOnClickListener(this);
			holder.stateIcon = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_download_state_material_item);
			// This listener is replaced by the per-row listener set near the end of getView on
			// every bind.
			holder.stateIcon.setOnClickListener(this);
			holder.newIcon = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_new_material_item);
			holder.progressView = (ProgressPieView) convertView.findViewById(media.video.music.slideshow.effect.R.id.progressPieView_material_item);
			holder.progressView.setShowImage(false);
			holder.soundIcon = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_sound_play_icon);
			holder.tagText = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_tag_group_material_item);

			holder.adContainer = (FrameLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.fl_ad_material_item);
			holder.adLayout = (RelativeLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.rl_ad);
			holder.adCover = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_ad_cover_material_item);
			holder.adName = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_ad_name_material_item);
			holder.adPaper = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_ad_paper_material_item);
			holder.adAction = (Button) convertView.findViewById(media.video.music.slideshow.effect.R.id.btn_ad_action_material_item);
			holder.adChoices = (LinearLayout) convertView.findViewById(media.video.music.slideshow.effect.R.id.ad_choices);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (material != null) {
			// An ad row hides the material block and fills the ad container; the material fields
			// below are still bound on it.
			if (material.getAdType() == 1) { // 广告
				holder.materialItem.setVisibility(View.GONE);
				showNativeAd(holder.adContainer, holder.adCover, holder.adName, holder.adPaper, holder.adChoices);
			} else {
				holder.materialItem.setVisibility(View.VISIBLE);
				holder.adContainer.setVisibility(View.GONE);
			}

			holder.nameText.setText(material.getMaterial_name());
			holder.tagText.setText(material.getTag_name_merge());
			// Material Icon
			holder.iconUrl = material.getMaterial_icon();
			// New materials icon
			if (material.getIs_pro() == 1) {
				// The pro badge wins when both flags are 1; onClick hides this icon on the first
				// download tap whichever badge it shows.
				holder.newIcon.setImageResource(R.drawable.bg_store_pro);
				holder.newIcon.setVisibility(View.VISIBLE);
			} else if (material.getIs_new() == 1) {
				holder.newIcon.setImageResource(R.drawable.bg_store_newtip);
				holder.newIcon.setVisibility(View.VISIBLE);
			} else {
				holder.newIcon.setVisibility(View.GONE);
			}

			// The incentive-ad entry can appear only on the first row, and only when ads are
			// enabled, the incentive ad has loaded, and the user has neither removed pro nor
			// shared.
			if (position == 0 && !VideoEditorApplication.isNoAdVersion() && !VideoEditorApplication.isIncentiveAdDisabled()) {
				if (MaterialStoreIncentiveAdHandle.getInstance().isAdSuccess()) {
					if (!AppSettings.isProRemoved(context) && !AppSettings.isShareSuccess(context)) {
						holder.adItem.setVisibility(View.VISIBLE);
					} else {
						holder.adItem.setVisibility(View.GONE);
					}
				} else {
					holder.adItem.setVisibility(View.GONE);
				}
			} else {
				holder.adItem.setVisibility(View.GONE);
			}

			// Reset because a recycled holder still carries the previous row's state; the switch
			// below sets the real value.
			holder.state = 0;

			int i = 0;
			// The state map is keyed by the material id as a string; a missing entry counts as 0,
			// not downloaded.
			if (VideoEditorApplication.getInstance().getDownloadStateMap().get("" + (material.getId())) != null) {
				i = VideoEditorApplication.getInstance().getDownloadStateMap().get("" + (material.getId()));
				LogUtil.error("MaterialMusicAdapter", "not null   getMaterial_name" + material.getMaterial_name()
						+ ";   material_id" + material.getId() + ";  i" + i);
			} else {
				i = 0;
				LogUtil.error("MaterialMusicAdapter", "null   getMaterial_name" + material.getMaterial_name()
						+ ";   material_id" + material.getId() + ";  i" + i);
			}

			switch (i) {

			case 0: // 点击下载
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.stateIcon.setVisibility(View.VISIBLE);
				holder.stateIcon.setImageResource(R.drawable.ic_store_download);
				holder.progressView.setVisibility(View.GONE);
				holder.state = 0;
				break;
			case 1: // 正在下载

				// A task record in state 6 gets the pause icon and no progress, and holder.state
				// stays 0. A tap then takes onClick's first branch, which restarts that task.
				if (VideoEditorApplication.getInstance().taskList.get("" + (material.getId())) != null
						&& VideoEditorApplication.getInstance().taskList.get("" + (material.getId())).state == 6) {
					LogUtil.error("MaterialMusicAdapter", "taskList state=6");
					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.stateIcon.setVisibility(View.VISIBLE);
					holder.progressView.setVisibility(View.GONE);
					holder.stateIcon.setImageResource(R.drawable.ic_store_pause);

				} else {
					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.stateIcon.setVisibility(View.GONE);
					holder.state = 1;

					holder.progressView.setVisibility(View.VISIBLE);
					SiteInfoBean bean = VideoEditorApplication.getInstance().taskList.get("" + (material.getId()));
					// A zero fileSize would divide by zero in the ratio, so progress falls back to
					// 0.
					if (bean != null && bean.fileSize != 0) {
						File file = new File(bean.sFilePath + File.separator + bean.sFileName);
						long downLoadLength = 0;
						// The byte count of the partial file on disk is used when the file exists;
						// otherwise the count stored in the bean.
						if (file.exists()) {
							downLoadLength = file.length();
						} else {
							downLoadLength = bean.downloadLength;
						}
						// Percent with one decimal truncated away: 1234 of 5000 bytes gives
						// floor(246.8) = 246, then 246 / 10 = 24.
						int ratio = (int) Math.floor((float) (downLoadLength) / (float) (bean.fileSize) * 1000) / 10;
						holder.progressView.setProgress(ratio);
					} else {
						holder.progressView.setProgress(0);
					}
				}
				break;
			case 2: // 下载成功
				holder.state = 2;
				holder.downloadButton.setVisibility(View.GONE);
				holder.progressView.setVisibility(View.GONE);
				holder.stateIcon.setVisibility(View.VISIBLE);
				// A downloaded item shows the finished icon in mode 0 and the add icon otherwise.
				if (mode == 0) {
					holder.stateIcon.setImageResource(R.drawable.ic_store_finish);
				} else {
					holder.stateIcon.setImageResource(R.drawable.ic_store_add);
				}
				break;
			case 3:

				holder.state = 3;
				holder.downloadButton.setVisibility(View.GONE);
				holder.progressView.setVisibility(View.GONE);
				holder.stateIcon.setVisibility(View.VISIBLE);
				if (mode == 0) {
					holder.stateIcon.setImageResource(R.drawable.ic_store_finish);
				} else {
					holder.stateIcon.setImageResource(R.drawable.ic_store_add);
				}
				break;

			// State 4 is an available update: the download icon and button show, and a tap
			// downloads again, sending the stored version code.
			case 4:
				holder.state = 4;
				holder.progressView.setVisibility(View.GONE);
				holder.stateIcon.setVisibility(View.VISIBLE);
				holder.stateIcon.setImageResource(R.drawable.ic_store_download);
				holder.downloadButton.setVisibility(View.VISIBLE);
				break;

			case 5: // 点击继续下载
				holder.stateIcon.setVisibility(View.VISIBLE);
				holder.stateIcon.setImageResource(R.drawable.ic_store_pause);
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.state = 5;
				holder.progressView.setVisibility(View.GONE);
				break;

			// Any other state value is treated as downloaded and shown the same way as state 3.
			default:
				holder.progressView.setVisibility(View.GONE);
				holder.state = 3;
				holder.downloadButton.setVisibility(View.GONE);
				holder.stateIcon.setVisibility(View.VISIBLE);
				if (mode == 0) {
					holder.stateIcon.setImageResource(R.drawable.ic_store_finish);
				} else {
					holder.stateIcon.setImageResource(R.drawable.ic_store_add);
				}
				break;
			}// end switch
			holder.material = material;
			holder.position = position;
			// The button's tag is the holder itself, which onClick reads back; the other views get
			// string tags built from the id, e.g. id 42 gives "process42".
			holder.downloadButton.setTag(holder);
			holder.stateIcon.setTag("play" + material.getId());
			holder.newIcon.setTag("new_material" + material.getId());
			holder.progressView.setTag("process" + material.getId());

			convertView.setTag(holder);
		}
		// Set on every bind so the listener captures this row's current material; in mode 0 a tap
		// returns at once.
		holder.stateIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View imageView) {
				if (mode == 0) {
					return;
				}

				// The icon is disabled only for the duration of the synchronous listener call.
				imageView.setEnabled(false);
				if (actionListener != null) {
					actionListener.onMaterialAction(MaterialMusicAdapter.this, material);
				}
				imageView.setEnabled(true);
			}
		});

		// The sound icon is hidden on each bind. A task found in soundPlayers for this material
		// receives the icon as its primary icon; with no task, the icon's tag becomes null.
		holder.soundIcon.setVisibility(View.GONE);
		MaterialDownloadTask task = soundPlayers.get(material);
		holder.soundIcon.setTag(task);
		if (task != null)
			task.setPrimaryIcon(holder.soundIcon);

		return convertView;
	}

	private String entrance = "";
	private String entranceDetail = "";

	@Override
	public void onClick(View v) {
		// Handles the incentive-ad entry and the download button; any other id falls to default
		// and does nothing.
		switch (v.getId()) {
		case media.video.music.slideshow.effect.R.id.material_ad_item:
			// Sets the static entrance tag and clears nativeAdOpened before the native ad activity
			// starts.
			VideoEditorApplication.nativeAdEntrance = "download_pro_material";
			VideoEditorApplication.nativeAdOpened = false;
			Intent adIntent = new Intent(context, MaterialNativeAdActivity.class);
			context.startActivity(adIntent);
			break;
		case media.video.music.slideshow.effect.R.id.btn_download_material_item:
			// Stored in the field, not a local, because downloadHandler reads the same holder when
			// the queued message arrives.
			holder = (ViewHolder) v.getTag();
			// A pro material about to be downloaded (state 0) or updated (state 4) gets the
			// purchase or share dialog and nothing else, unless the user has shared, removed pro,
			// owns the full version, or fast-charge unlock accepts it. unlockByFastCharge runs
			// last, only when every other condition holds.
			if (!AppSettings.isShareSuccess(context) && !AppSettings.isProRemoved(context)
					&& holder.material.getIs_pro() == 1 && !VideoEditorApplication.isFullVersion()
					&& (holder.state == 0 || holder.state == 4) // 0 下载  4 更新
					&& !FastChargeUnlockUtil.unlockByFastCharge(context, holder.material.getMaterial_name())) {

				// 付费弹框
				MobclickAgent.onEvent(context, "DOWNLOAD_THEME_CLICK_BUY_PRO");

				// Kept in buyProDialog so onProRemoved can dismiss it.
				buyProDialog = DialogUtils.showWeixinShareOrAd(context, VideoEditorApplication.buyProDialogType,
						holder.material.getMaterial_type());
				buyProDialog.show();
				return;
			}

			if (AppSettings.isShareSuccess(context) && holder.material.getIs_pro() == 1 && !VideoEditorApplication.isFullVersion()) {
				MobclickAgent.onEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
			}

			// The first download tap clears the badge and saves the material. setIs_new(0) keeps
			// later binds from showing the new badge; the pro badge still follows getIs_pro.
			if (holder.newIcon.getVisibility() == View.VISIBLE) {
				holder.newIcon.setVisibility(View.GONE);
				newTagStore.saveMaterial(holder.material);
				holder.material.setIs_new(0);
			}
			// taskList is created lazily so the lookups below never run against a null map.
			if (VideoEditorApplication.getInstance().taskList == null) {
				VideoEditorApplication.getInstance().taskList = new Hashtable<String, SiteInfoBean>();
			}

			if (VideoEditorApplication.getInstance().taskList.get("" + (holder.material.getId())) != null) {
				LogUtil.error("MaterialMusicAdapter",
						"VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state"
								+ VideoEditorApplication.getInstance().taskList.get("" + (holder.material.getId())).state);
			}

			// Branches are tried in order: a task record in state 6 resumes first unless the row
			// is in state 3, then the row state decides.
			if (VideoEditorApplication.getInstance().taskList.get("" + (holder.material.getId())) != null
					&& VideoEditorApplication.getInstance().taskList.get("" + (holder.material.getId())).state == 6
					&& holder.state != 3) {
				LogUtil.error("MaterialMusicAdapter", "holder1.item.getId()" + holder.material.getId());
				LogUtil.error("MaterialMusicAdapter", "holder1.state" + holder.state);
				LogUtil.error("MaterialMusicAdapter", "state == 6");
				if (NetworkUtil.isConnected(context)) {
					final SiteInfoBean bean = VideoEditorApplication.getInstance().taskList.get("" + (holder.material.getId()));
					// Marks the id as downloading (1) in the shared map, so the next bind shows
					// progress.
					VideoEditorApplication.getInstance().getDownloadStateMap().put(bean.materialID, 1);
					DownloadUtils.startDownload(bean, context);

					holder.state = 1;
					holder.stateIcon.setVisibility(View.GONE);
					holder.progressView.setVisibility(View.VISIBLE);
					holder.progressView.setProgress(bean.getProgressText());
				} else {
					TimedToast.show(R.string.network_connect_error, -1, 0);
				}
			} else if (holder.state == 0) { // 如果状态为 点击下载
				if (NetworkUtil.isConnected(context)) {
					// The thread only posts message 1; downloadMaterial then runs in
					// downloadHandler on the handler's thread. An oldVerCode of 0 marks a first
					// download.
					Thread thread = new Thread(new Runnable() {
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
					});
					thread.start();
				} else {
					TimedToast.show(R.string.network_bad, -1, 0);
				}
			} else if (holder.state == 4) {
				if (NetworkUtil.isConnected(context)) {
					LogUtil.error("MaterialMusicAdapter", "holder1.item.getId()" + holder.material.getId());
					// Version code of the stored copy, or 0 when storage has no record; it is sent
					// as verCode in the URL next to newVerCode.
					SiteInfoBean data = VideoEditorApplication.getInstance().getDownloadController().storage
							.getSiteInfo(holder.material.getId());
					final int oldVerCode = data != null ? data.materialVerCode : 0;
					Thread thread = new Thread(new Runnable() {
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
					});
					thread.start();
				} else {
					TimedToast.show(R.string.network_bad, -1, 0);
				}

			} else if (holder.state == 1) { // 点击暂停
				LogUtil.error("MaterialMusicAdapter", "设置holder1.state = 5");
				LogUtil.error("MaterialMusicAdapter", "holder1.item.getId()" + holder.material.getId());
				// Pausing switches the row to the pause icon, passes the task record to the
				// controller's cacheBean, and writes 5 to the shared map so later binds show the
				// row paused.
				holder.state = 5;
				holder.progressView.setVisibility(View.GONE);
				holder.stateIcon.setVisibility(View.VISIBLE);
				holder.stateIcon.setImageResource(R.drawable.ic_store_pause);
				SiteInfoBean bean = VideoEditorApplication.getInstance().taskList.get("" + (holder.material.getId()));
				LogUtil.error("MaterialMusicAdapter", "siteInfoBean" + bean);
				if (bean != null) {
					LogUtil.error("MaterialMusicAdapter", "siteInfoBean.materialID " + bean.materialID);
					LogUtil.error("MaterialMusicAdapter", "siteInfoBean.state " + bean.state);
				}
				VideoEditorApplication.getInstance().getDownloadController().cacheBean(bean);
				VideoEditorApplication.getInstance().getDownloadStateMap().put("" + (holder.material.getId()), 5);

			} else if (holder.state == 5) { //点击继续下载
				if (NetworkUtil.isConnected(context)) {
					// Resumes only while the download task map still holds a task for this id;
					// otherwise a tap while online changes nothing.
					if (VideoEditorApplication.getInstance().getDownloadTaskMap().get("" + (holder.material.getId())) != null) {
						holder.state = 1;
						final SiteInfoBean bean = VideoEditorApplication.getInstance().taskList.get("" + (holder.material.getId()));
						holder.stateIcon.setVisibility(View.GONE);
						holder.progressView.setVisibility(View.VISIBLE);
						holder.progressView.setProgress(bean.getProgressText());
						VideoEditorApplication.getInstance().getDownloadStateMap().put("" + (holder.material.getId()), 1);
						DownloadUtils.startDownload(bean, context);
					}
				} else {
					TimedToast.show(R.string.network_connect_error, -1, 0);
				}
			} else if (holder.state == 2) { //如果状态为点击使用
				// Tapping a downloaded row only logs an analytics event.
				holder.state = 2;
				MobclickAgent.onEvent(context, "DOWNLOAD_AUDIO_SUCCESS");

			} else if (holder.state == 3) {
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 下载素材 handler
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 queues a download for the row in the holder field, so it acts on whichever
			// row was clicked last before the message is handled. On success the row switches to
			// state 1 with progress at 0.
			switch (msg.what) {
			case 1:
				// holder.state is passed as the source: 0 for a new download, 4 for an update.
				if (downloadMaterial(holder.material, holder.material.getMaterial_name(), holder.state,
						msg.getData().getInt("oldVerCode", 0))) {
					if (fromPush) {
						MobclickAgent.onEvent(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
					}

					holder.state = 1;
					holder.stateIcon.setVisibility(View.GONE);
					holder.progressView.setVisibility(View.VISIBLE);
					holder.progressView.setProgress(0);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Builds the download URL and a SiteInfoBean from the material, then registers the bean
	 * through DownloadUtils.prepareDownload. Returns true only when the second returned value
	 * equals "0".
	 */
	private boolean downloadMaterial(Material material, String materialName, int source, int oldVerCode) {
		// With id 42, oldVerCode 0 and ver_code 3 the query is
		// "osType=1&materialId=42&verCode=0&newVerCode=3".
		String onlineUrl = downloadUrl + "osType=1&materialId=" + material.getId() + "&verCode=" + oldVerCode
				+ "&newVerCode=" + material.getVer_code();

		// 储存文件夹
		String sFileName;
		// sFileName holds the material storage path from StoragePaths, not a file name.
		sFileName = StoragePaths.getMaterialStoragePath();

		String id = material.getId() + "";
		String materialName1 = material.getMaterial_name();
		String materialIconUrl = material.getMaterial_icon();
		int material_id = material.getId();
		int materialType = material.getMaterial_type();
		int verCode = material.getVer_code();
		int file_size = material.getFile_size();
		double price = material.getPrice();
		String product_id = material.getMaterial_paper();
		String packageUrl = material.getMaterial_detail();
		String pub_time = material.getPub_time();
		int isNew = material.getIs_new();
		// packageMd5 takes its value from getMaterial_pic as it stands.
		String packageMd5 = material.getMaterial_pic();
		int matertialSort = material.getMaterial_sort();
		Gson gson = new Gson();
		// Gson writes a null item list as the text "null", which passes the non-empty check below.
		String itemList = gson.toJson(material.getItemlist());
		LogUtil.info("MaterialMusicAdapter", "itemList为" + itemList);
		if (itemList != null && itemList.trim().length() > 0) {
			SiteInfoBean bean = null;
			// Source 4 (update) tags the bean with "supdate"; any other source leaves that
			// argument empty.
			bean = new SiteInfoBean(0, "", onlineUrl, sFileName, id, 0, materialName1, materialIconUrl, material_id + "",
					material.music_id, materialType, oldVerCode, verCode, price, product_id, packageUrl, pub_time, isNew,
					packageMd5, matertialSort, itemList, file_size, source, entrance, entranceDetail,
					1, null, null, null, source == 4 ? "supdate" : "");

			String[] ret = DownloadUtils.prepareDownload(bean, context);
			// Index 1 of the result must be "0" for success; any other value, or null, leaves the
			// row unchanged.
			if (ret[1] != null && ret[1].equals("0")) {
				return true;
			}
		} else {
			// An empty JSON string shows a retry toast, and the method returns false.
			TimedToast.show(R.string.download_fail_try_again, -1, 0);
		}
		return false;
	}


	/**
	 * Acts only after AppSettings reports pro removed: it closes any purchase dialog, confirms
	 * with a toast, and rebinds so the incentive-ad entry reflects the new setting.
	 */
	public void onProRemoved() {
		if (AppSettings.isProRemoved(context)) {
			if (buyProDialog != null) {
				if (buyProDialog.isShowing()) {
					buyProDialog.dismiss();
				}
				buyProDialog = null;
			}

			TimedToast.show(context.getString(R.string.remove_oro_success));
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Makes the container visible, then fills it only when the first ad list checked has not
	 * loaded and the other one has. When the first list has loaded, the container stays visible
	 * but is not filled here.
	 */
	public void showNativeAd(View convertView, ImageView nativeAdCover, TextView nativeAdTitle,
			TextView advertiseDescription, LinearLayout adChoicesView) {

		convertView.setVisibility(View.VISIBLE);
		if (!FaceBookNativeAdForMaterialList.getInstace().isLoaded()) {
			if (BaiduAdMaterialList.getInstance().isLoaded()) {
			}
			if (BatMobiAdMaterialList.getInstance().isLoaded()) {
				// Fetched once per adapter and reused for every ad row after that.
				if (nativeAd == null) {
					nativeAd = BatMobiAdMaterialList.getInstance().getNextNativeAd();
				}
				if (nativeAd != null) {
					MobclickAgent.onEvent(context, "ADS_MATERIAL_LIST_BATMOBI_SHOW", "广告显示位置为：music");
					// The image is cached in memory and on disk and decoded as RGB_565, which uses
					// two bytes per pixel.
					com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
							.cacheOnDisk(true).considerExifParams(true).build();
					VideoEditorApplication.getInstance().displayImage(nativeAd.getIcon(), nativeAdCover, options);
					nativeAdTitle.setText(AdUtil.showAdNametitle(context,nativeAd.getName(), "BM", ""+BatMobiAdMaterialList.getInstance().mBatMobiID));
					advertiseDescription.setText(nativeAd.getDescription());
					// Registers the container view with the ad object that was shown in it.
					BatMobiAdMaterialList.getInstance().mBatNativeAd.registerView(convertView, nativeAd);
				} else {
					// No ad is available, so the container is hidden again.
					convertView.setVisibility(View.GONE);
				}
			} else {
				convertView.setVisibility(View.GONE);
			}
		}
	}
}
