/*
 * Backs a list of downloadable audio materials: each row shows a name, a pro or new tag and a
 * download control taken from the app-wide download state map, and tapping the row previews the
 * sound through a MaterialDownloadTask. Download-button clicks go through onClick, which stores
 * the clicked row's ViewHolder in the shared holder field. For a fresh download or an update, a
 * worker thread posts a message to handler, which reads that same field and calls startDownload to
 * build a SiteInfoBean and pass it to DownloadUtils. Pause and resume act directly on the
 * application's task list and state map. Rows whose material has ad type 1 hide the item layout
 * and show a native ad instead.
 */
package media.video.music.slideshow.effect.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.AdUtil;
import media.video.music.slideshow.effect.ads.BaiduAdMaterialList;
import media.video.music.slideshow.effect.ads.BatMobiAdMaterialList;
import media.video.music.slideshow.effect.ads.FaceBookNativeAdForMaterialList;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.manager.SoundHistoryDao;
import media.video.music.slideshow.effect.materialdownload.DownloadUtils;
import media.video.music.slideshow.effect.task.MaterialDownloadTask;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.view.ProgressPieView;

import org.dradelor.videoeditor.database.ConfigServer;

public class MaterialAudioAdapter extends BaseAdapter implements OnClickListener {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<Material> materials;
	private OnMaterialActionListener actionListener;
	/**
	 * Display mode: 0 shows a finish icon on downloaded rows and ignores taps on the state icon;
	 * any other value shows an add icon and forwards those taps to actionListener.
	 */
	private int mode;
	private SoundHistoryDao newMaterialStore;
	private String downloadUrl;
	private Dialog dialog;
	/**
	 * Row of the most recent download-button click; onClick writes it and handler reads it later,
	 * so both run against whichever row was clicked last.
	 */
	private ViewHolder holder;
	/**
	 * Index of the row whose preview was last started, or -1 before any preview; stopPlaying uses
	 * it to find the task to reset.
	 */
	private int playingPosition = -1;
	/**
	 * Preview task per material, so a recycled row can reattach its icons to the task that is
	 * already running for its material.
	 */
	private Map<Material, MaterialDownloadTask> audioTasks;
	private Boolean fromPush = false;
	/**
	 * First ad fetched from the fallback source; it is kept and reused for every ad row instead of
	 * pulling a new ad on each bind.
	 */
	private Ad nativeAd = null;

	public MaterialAudioAdapter(Context context, Boolean fromPush, int mode, SoundHistoryDao newMaterialStore,
			OnMaterialActionListener actionListener) {
		this.context = context;
		this.mode = mode;
		this.newMaterialStore = newMaterialStore;
		this.actionListener = actionListener;
		inflater = LayoutInflater.from(context);
		materials = new ArrayList<Material>();
		// Base download address ending in "?", so startDownload can append the query parameters
		// directly.
		downloadUrl = ConfigServer.getZoneUrl(false) + "/soundClient/downloadMaterial.htm?";
		this.fromPush = fromPush;
		audioTasks = new HashMap<Material, MaterialDownloadTask>();
	}

	/**
	 * Resets only the task stored for playingPosition; positions outside the current list, for
	 * example after clearMaterials, are ignored.
	 */
	public void stopPlaying() {
		if (this.playingPosition >= 0 && playingPosition >= 0 && playingPosition < getCount()) {
			Material material = getMaterial(playingPosition);
			MaterialDownloadTask task = audioTasks.get(material);
			if (task != null) {
				task.reset();
			}
		}
	}

	/**
	 * Null or empty input is ignored; with isNotify false the rows are appended silently and the
	 * caller must notify the list later.
	 */
	public void addMaterials(ArrayList<Material> newlst, boolean isNotify) {
		if (newlst != null && newlst.size() > 0) {
			materials.addAll(newlst);
			LogUtil.error("MaterialAudioAdapterNew", "setList() materialLst.size()" + materials.size());
			if (isNotify) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * materials is created in the constructor and only cleared, never set to null in this class,
	 * so the else branch runs and the given rows are appended rather than replacing the list.
	 */
	public void setMaterials(ArrayList<Material> materialLst) {
		if (materialLst != null) {
			if (this.materials == null) {
				this.materials = materialLst;
				notifyDataSetChanged();
			} else {
				materials.addAll(materialLst);
				LogUtil.error("MaterialAudioAdapterNew", "setList() materialLst.size()" + materials.size());
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Leaves notification to the caller, so the list view keeps its old count until the next
	 * notify.
	 */
	public void clearMaterials() {
		materials.clear();
	}

	@Override
	public int getCount() {
		return materials != null ? materials.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getMaterial(position);
	}

	/**
	 * Reads the backing list directly, so a position outside 0..getCount()-1 throws
	 * IndexOutOfBoundsException.
	 */
	public Material getMaterial(int position) {
		return materials.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Material material = getMaterial(position);
		ViewHolder holder;
		if (convertView == null) {
			// Views are looked up and the adapter's click listeners attached once per inflated
			// row; recycled rows reuse them through the tag.
			convertView = inflater.inflate(R.layout.material_listview_audio, parent, false);
			holder = new ViewHolder();
			holder.itemLayout = (FrameLayout) convertView.findViewById(R.id.fl_material_material_item);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_sound_icon);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_sound_play_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name_material_item);
			holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
			holder.downloadButton.setOnClickListener(this);
			holder.downloadStateView = (ImageView) convertView.findViewById(R.id.iv_download_state_material_item);
			holder.downloadStateView.setOnClickListener(this);
			holder.newTagView = (ImageView) convertView.findViewById(R.id.iv_new_material_item);
			holder.progressView = (ProgressPieView) convertView.findViewById(R.id.progressPieView_material_item);
			holder.progressView.setShowImage(false);
			holder.adLayout = (FrameLayout) convertView.findViewById(R.id.fl_ad_material_item);
			holder.adRoot = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
			holder.adCover = (ImageView) convertView.findViewById(R.id.iv_ad_cover_material_item);
			holder.adName = (TextView) convertView.findViewById(R.id.tv_ad_name_material_item);
			holder.adDescription = (TextView) convertView.findViewById(R.id.tv_ad_paper_material_item);
			holder.adActionButton = (Button) convertView.findViewById(R.id.btn_ad_action_material_item);
			holder.adChoices = (LinearLayout) convertView.findViewById(R.id.ad_choices);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (material != null) {
			// Ad rows still get the name, tag and state binding below; only their visible layout
			// differs.
			if (material.getAdType() == 1) {
				holder.itemLayout.setVisibility(View.GONE);
				showNativeAd(holder.adLayout, holder.adCover, holder.adName, holder.adDescription, holder.adChoices);
			} else {
				holder.itemLayout.setVisibility(View.VISIBLE);
				holder.adLayout.setVisibility(View.GONE);

			}
			holder.nameView.setText(material.getMaterial_name());
			holder.iconUrl = material.getMaterial_icon();

			// Pro takes precedence over new, so a material flagged as both shows only the pro
			// badge.
			if (material.getIs_pro() == 1) {
				holder.newTagView.setImageResource(R.drawable.bg_store_pro);
				holder.newTagView.setVisibility(View.VISIBLE);
			} else if (material.getIs_new() == 1) {
				holder.newTagView.setImageResource(R.drawable.bg_store_newtip);
				holder.newTagView.setVisibility(View.VISIBLE);
			} else {
				holder.newTagView.setVisibility(View.GONE);
			}

			holder.state = 0;

			int i = 0;
			// A material id with no entry in the shared state map is treated as state 0, not
			// downloaded.
			if (VideoEditorApplication.getInstance().getDownloadStates().get(material.getId() + "") != null) {
				i = VideoEditorApplication.getInstance().getDownloadStates().get(material.getId() + "");
				LogUtil.error("MaterialAudioAdapterNew", "not null " + "  getMaterial_name"
						+ material.getMaterial_name() + ";" + "   material_id" + material.getId() + ";" + "  i" + i);
			} else {
				LogUtil.error("MaterialAudioAdapterNew", "null " + "  getMaterial_name" + material.getMaterial_name()
						+ ";" + "   material_id" + material.getId() + ";" + "  i" + "0");
			}
			// Maps the app-wide download state to the row's buttons and stores it in holder.state,
			// which onClick later switches on.
			switch (i) {
			case 0:// not downloaded
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.downloadStateView.setVisibility(View.VISIBLE);
				holder.downloadStateView.setImageResource(R.drawable.ic_store_download);
				holder.progressView.setVisibility(View.GONE);
				holder.state = 0;
				break;
			case 2: // downloaded
				holder.state = 2;
				holder.downloadButton.setVisibility(View.GONE);
				holder.downloadStateView.setVisibility(View.VISIBLE);
				holder.downloadStateView.setImageResource(R.drawable.ic_store_add);
				// In mode 0 the finish icon replaces the add icon set just above.
				if (mode == 0) {
					holder.downloadStateView.setImageResource(R.drawable.ic_store_finish);
				} else {
					holder.downloadStateView.setImageResource(R.drawable.ic_store_add);
				}
				holder.progressView.setVisibility(View.GONE);
				break;
			case 1: // downloading

				// A task-list entry in state 6 is drawn as paused even though the state map says
				// downloading; clicking it resumes the download in onClick.
				if (VideoEditorApplication.getInstance().taskList.get(material.getId() + "") != null
						&& (VideoEditorApplication.getInstance().taskList.get(material.getId() + "").state == 6)) {
					LogUtil.error("MaterialAudioAdapterNew", "taskList state=6");
					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.downloadStateView.setVisibility(View.VISIBLE);
					holder.progressView.setVisibility(View.GONE);
					holder.downloadStateView.setImageResource(R.drawable.ic_store_pause);

				} else {
					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.downloadStateView.setVisibility(View.GONE);
					holder.state = 1;
					holder.progressView.setVisibility(View.VISIBLE);
					SiteInfoBean bean = VideoEditorApplication.getInstance().taskList.get(material.getId() + "");
					if (bean != null && bean.fileSize != 0) {
						File file = new File(bean.sFilePath + File.separator + bean.sFileName);
						// The partly written file is preferred over the recorded byte count when
						// it exists.
						long length = file.exists() ? file.length() : bean.downloadLength;
						// Progress is a whole percentage: 2,500,000 of 10,000,000 bytes gives
						// floor(0.25 × 1000) = 250, and 250 / 10 = 25 by integer division, so
						// tenths are dropped.
						int progress = (int) Math.floor((float) (length) / bean.fileSize * 1000.0F) / 10;

						holder.progressView.setProgress(progress);
					} else {
						holder.progressView.setProgress(0);
					}
				}
				break;
			// State 3 is drawn like a finished download, and clicks on it do nothing.
			case 3:
				holder.progressView.setVisibility(View.GONE);
				holder.state = 3;
				holder.downloadButton.setVisibility(View.GONE);
				holder.downloadStateView.setVisibility(View.VISIBLE);
				holder.downloadStateView.setImageResource(R.drawable.ic_store_add);
				if (mode == 0) {
					holder.downloadStateView.setImageResource(R.drawable.ic_store_finish);
				} else {
					holder.downloadStateView.setImageResource(R.drawable.ic_store_add);
				}
				break;
			case 4: // update available
				holder.state = 4;
				holder.progressView.setVisibility(View.GONE);
				holder.downloadStateView.setVisibility(View.VISIBLE);
				holder.downloadStateView.setImageResource(R.drawable.ic_store_download);
				holder.downloadButton.setVisibility(View.VISIBLE);
				break;
			case 5: // paused
				holder.downloadStateView.setVisibility(View.VISIBLE);
				holder.downloadStateView.setImageResource(R.drawable.ic_store_pause);
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.state = 5;
				holder.progressView.setVisibility(View.GONE);
				break;
			// Any state not listed is drawn and stored as 3.
			default:
				holder.progressView.setVisibility(View.GONE);
				holder.state = 3;
				holder.downloadButton.setVisibility(View.GONE);
				holder.downloadStateView.setVisibility(View.VISIBLE);
				holder.downloadStateView.setImageResource(R.drawable.ic_store_add);
				if (mode == 0) {
					holder.downloadStateView.setImageResource(R.drawable.ic_store_finish);
				} else {
					holder.downloadStateView.setImageResource(R.drawable.ic_store_add);
				}
				break;
			}

			holder.material = material;
			holder.position = position;
			// The button's tag carries the holder so onClick(View) can recover the row, its
			// material and its state from the clicked view.
			holder.downloadButton.setTag(holder);
			holder.downloadStateView.setTag("play" + material.getId());
			holder.newTagView.setTag("new_material" + material.getId());
			holder.progressView.setTag("process" + material.getId());
			convertView.setTag(holder);
		}

		// Replaces the adapter-wide listener attached at inflation on every bind, so taps on the
		// state icon never reach onClick(View).
		holder.downloadStateView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mode != 0) {
					// The icon is disabled only while the listener runs synchronously, which
					// blocks re-entry during the call.
					v.setEnabled(false);
					if (MaterialAudioAdapter.this.actionListener != null) {
						actionListener.onMaterialClick(MaterialAudioAdapter.this, material);
					}
					v.setEnabled(true);
				}
			}
		});

		// Hidden on each bind, then shown again only if this material has a preview task, so a
		// recycled row does not keep another material's play indicator.
		holder.playIcon.setVisibility(View.GONE);
		MaterialDownloadTask task = audioTasks.get(material);
		holder.playIcon.setTag(task);
		if (task != null) {
			task.setIcons(holder.playIcon, holder.iconView);
		}

		final View itemView = convertView;
		final ImageView playIcon = holder.playIcon;
		final ImageView iconView = holder.iconView;
		final ImageView newTagView = holder.newTagView;

		// Tapping anywhere on the row starts a preview, not a download.
		convertView.setOnClickListener(new OnClickListener() { // play

					public void onClick(View v) {
						MobclickAgent.onEvent(context, "CLICK_AUDIO_PLAY");
						// Stops the previous preview before playingPosition moves to this row, so
						// at most one tracked task is active.
						stopPlaying();
						playingPosition = position;
						v.setEnabled(false);
						MaterialDownloadTask mTask = new MaterialDownloadTask(context, material, itemView, playIcon,
								iconView);
						audioTasks.put(material, mTask);
						// The serial executor runs preview tasks one after another in submission
						// order.
						mTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");
						// Previewing counts as seeing the material: the new tag is dropped, the
						// material saved to the history store and its flag cleared so a rebind
						// will not show the tag again.
						if (newTagView.getVisibility() == View.VISIBLE) {
							newTagView.setVisibility(View.GONE);
							newMaterialStore.saveMaterial(material);
							material.setIs_new(0);
						}

					}

				});

		return convertView;
	}

	/**
	 * Cached views and binding data for one row; state mirrors the download state chosen in
	 * getView and is updated in place by onClick and handler.
	 */
	public class ViewHolder {
		public ImageView iconView;
		public Button downloadButton;
		public TextView nameView;
		public ImageView downloadStateView;
		public ProgressPieView progressView;
		public String iconUrl;
		public Material material;
		public int position;
		public int state = 0;
		public ImageView playIcon;
		public ImageView newTagView;

		// ad
		public FrameLayout itemLayout;
		public FrameLayout adLayout;
		public RelativeLayout adRoot;
		public ImageView adCover;
		public TextView adName;
		public TextView adDescription;
		public Button adActionButton;
		public LinearLayout adChoices;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_download_material_item: // download
			holder = (ViewHolder) v.getTag();
			// The buy-pro dialog appears only when starting or updating a pro material without a
			// purchase or pro status; pause, resume and finished states skip this check.
			if (!AppSettings.isProPurchased(context) && holder.material.getIs_pro() == 1
					&& VideoEditorApplication.isProUser() == false
					&& (holder.state == 0 || holder.state == 4)) {// pro material
				MobclickAgent.onEvent(context, "DOWNLOAD_THEME_CLICK_BUY_PRO");
				dialog = DialogUtils.showBuyProTip(context, 1, holder.material.getMaterial_type());
				dialog.show();
			} // buy pro user click download
			else {
				// A purchased but non-pro user downloading pro material is only logged as an
				// analytics event; the download continues below.
				if (AppSettings.isProPurchased(context) && holder.material.getIs_pro() == 1
						&& VideoEditorApplication.isProUser() == false) {
					MobclickAgent.onEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
				}
				if (holder.newTagView.getVisibility() == View.VISIBLE) {
					holder.newTagView.setVisibility(View.GONE);
					newMaterialStore.saveMaterial(holder.material);
					holder.material.setIs_new(0);
				}
				// The shared task list is created on first use so the lookups below cannot fail on
				// a null map.
				if (VideoEditorApplication.getInstance().taskList == null) {
					VideoEditorApplication.getInstance().taskList = new Hashtable<String, SiteInfoBean>();
				}

				if (VideoEditorApplication.getInstance().taskList.get(holder.material.getId() + "") != null) {
					LogUtil.error("MaterialAudioAdapterNew",
							"VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state"
									+ VideoEditorApplication.getInstance().taskList.get(holder.material.getId() + "").state);
				}

				// A paused task entry, state 6, takes priority over holder.state unless the row is
				// in state 3; it is resumed by marking it downloading in the shared state map and
				// restarting the same SiteInfoBean.
				if ((VideoEditorApplication.getInstance().taskList.get(holder.material.getId() + "") != null)
						&& (VideoEditorApplication.getInstance().taskList.get(holder.material.getId() + "").state == 6)
						&& (holder.state != 3)) {
					LogUtil.error("MaterialAudioAdapterNew", "holder1.item.getId()" + holder.material.getId());
					LogUtil.error("MaterialAudioAdapterNew", "holder1.state" + holder.state);
					LogUtil.error("MaterialAudioAdapterNew", "state == 6");
					if (NetworkUtil.isNetworkAvailable(context)) {
						SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList
								.get(holder.material.getId() + "");
						VideoEditorApplication.getInstance().getDownloadStates()
								.put(siteInfoBean.materialID, 1);
						DownloadUtils.startDownload(siteInfoBean, context);
						holder.state = 1;
						holder.downloadStateView.setVisibility(View.GONE);
						holder.progressView.setVisibility(View.VISIBLE);
						holder.progressView.setProgress(siteInfoBean.getProgressText());
					} else {
						TimedToast.show(R.string.network_connect_error, -1, 0);
					}
				}
				// start download
				else if (holder.state == 0) {
					// A fresh download passes old version code 0 to startDownload.
					if (NetworkUtil.isNetworkAvailable(context)) {
						// The worker thread only posts a message; the download itself is prepared
						// on the handler's thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {

									Message msg = Message.obtain();
									msg.what = 1;
									Bundle bundle = new Bundle();
									int oldVerCode = 0;
									bundle.putInt("oldVerCode", oldVerCode);
									msg.setData(bundle);
									handler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						TimedToast.show(R.string.network_bad, -1, 0);
					}
					// update download
				} else if (holder.state == 4) {
					// For an update, the locally stored version code is sent so the server request
					// carries both old and new versions; with no stored record it falls back to 0.
					if (NetworkUtil.isNetworkAvailable(context)) {
						LogUtil.error("MaterialAudioAdapterNew", "holder1.item.getId()" + holder.material.getId());
						int oldVerCode = 0;
						SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getDownloadController().storage
								.getSiteInfo(holder.material.getId());
						if (siteInfoBean == null) {
							oldVerCode = 0;
						} else {
							oldVerCode = siteInfoBean.materialVerCode;
						}
						final int verCode = oldVerCode;
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {

									Message msg = Message.obtain();
									msg.what = 1;
									Bundle bundle = new Bundle();
									bundle.putInt("oldVerCode", verCode);
									msg.setData(bundle);
									handler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						TimedToast.show(R.string.network_bad, -1, 0);
					}
				} else if (holder.state == 1) {// stop download
					// Pausing switches the row to the pause icon, caches the task's SiteInfoBean
					// with the download controller and records state 5 in the shared state map.
					LogUtil.error("MaterialAudioAdapterNew", "设置holder1.state = 5");
					LogUtil.error("MaterialAudioAdapterNew", "holder1.item.getId()" + holder.material.getId());
					holder.state = 5;
					holder.progressView.setVisibility(View.GONE);
					holder.downloadStateView.setVisibility(View.VISIBLE);
					holder.downloadStateView.setImageResource(R.drawable.ic_store_pause);
					SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(holder.material.getId() + "");
					LogUtil.error("MaterialAudioAdapterNew", "siteInfoBean" + siteInfoBean);
					if (siteInfoBean != null) {
						LogUtil.error("MaterialAudioAdapterNew", "siteInfoBean.materialID " + siteInfoBean.materialID);
						LogUtil.error("MaterialAudioAdapterNew", "siteInfoBean.state " + siteInfoBean.state);
						VideoEditorApplication.getInstance().getDownloadController().cacheBean(siteInfoBean);
					}
					VideoEditorApplication.getInstance().getDownloadStates().put(holder.material.getId() + "", 5);

				} else if (holder.state == 5) { // resume download
					// Resume needs an existing task-list entry; without one the click changes
					// nothing.
					if (NetworkUtil.isNetworkAvailable(context)) {
						if (VideoEditorApplication.getInstance().getTaskList().get(holder.material.getId() + "") != null) {
							holder.state = 1;
							SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList
									.get(holder.material.getId() + "");
							holder.downloadStateView.setVisibility(View.GONE);
							holder.progressView.setVisibility(View.VISIBLE);
							holder.progressView.setProgress(siteInfoBean.getProgressText());
							VideoEditorApplication.getInstance().getDownloadStates().put(holder.material.getId() + "", 1);
							DownloadUtils.startDownload(siteInfoBean, context);
						}
					} else {
						TimedToast.show(R.string.network_connect_error, -1, 0);
					}

				} else if (holder.state == 2) { // download complete

					// A finished download only logs an analytics event.
					holder.state = 2;
					MobclickAgent.onEvent(context, "DOWNLOAD_AUDIO_SUCCESS");
				} else if (holder.state == 3) { // nothing to do

				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the adapter, so
	 * startDownload and the view changes run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				LogUtil.error("MaterialAudioAdapterNew", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
				LogUtil.error("MaterialAudioAdapterNew", "holder1.state" + holder.state);
				// Reads the shared holder at delivery time, and holder.state (0 or 4) decides
				// whether startDownload prepares a fresh download or an update.
				if (startDownload(holder.material, holder.material.getMaterial_name(), holder.state,
						msg.getData().getInt("oldVerCode", 0))) {
					if (fromPush) {
						MobclickAgent.onEvent(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");

					}
					// The row is shown as downloading from 0% only after prepareDownload reports
					// success.
					holder.state = 1;
					holder.downloadStateView.setVisibility(View.GONE);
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
	 * Packs the material's fields into a SiteInfoBean and passes it to
	 * DownloadUtils.prepareDownload; returns true only when that call reports success.
	 */
	private boolean startDownload(Material item, String name, final int state, final int oldCode) {
		String downloadAuth = "";
		// With id 42, oldCode 3 and version 5 the query appended is
		// osType=1&materialId=42&verCode=3&newVerCode=5.
		String url = downloadUrl + "osType=" + 1 + "&materialId=" + item.getId() + "&verCode=" + oldCode + "&newVerCode="
				+ item.getVer_code();
		String sFilePath = StoragePaths.getSavePath();
		String materialID = item.getId() + "";
		String materialName = item.getMaterial_name();
		String materialIconUrl = item.getMaterial_icon();
		String material_id = item.getId() + "";
		int material_type = item.getMaterial_type();
		int material_verCode = item.getVer_code();
		int material_fileSize = item.getFile_size();
		double material_Price = item.getPrice();
		String material_paper = item.getMaterial_paper();
		String material_detail = item.getMaterial_detail();
		String pub_time = item.getPub_time();
		int is_new = item.getIs_new();
		String material_pic = item.getMaterial_pic();
		int material_sort = item.getMaterial_sort();
		int musicID = item.getMusic_id();
		String musicIDs = "";
		String pickUp = "";
		int downloadType = 1;
		String SD = null;
		String dataFile = null;
		String materialVerCodes = null;
		String dormancy = "";
		// Only the update path, state 4, marks the bean with the supdate tag.
		if (state == 4) {
			dormancy = "supdate";
		} else {
			dormancy = "";
		}
		Gson gson = new Gson();
		// The material's item list is stored in the bean as JSON text.
		String itemList = gson.toJson(item.getItemlist());
		LogUtil.info("MaterialAudioAdapterNew", "itemList为" + itemList);
		// Blank JSON aborts with a retry toast before anything is queued.
		if (itemList == null || itemList.trim().length() <= 0) {
			TimedToast.show(R.string.download_fail_try_again, -1, 0);
			return false;
		}

		SiteInfoBean siteInfoBean = new SiteInfoBean(0, downloadAuth, url, sFilePath, materialID, 0, materialName,
				materialIconUrl, material_id, musicID, material_type, oldCode, material_verCode, material_Price,
				material_paper, material_detail, pub_time, is_new, material_pic, material_sort, itemList,
				material_fileSize, state, musicIDs, pickUp, downloadType, SD, dataFile, materialVerCodes, dormancy);
		String[] msg = DownloadUtils.prepareDownload(siteInfoBean, context);
		// Success is read from the second element of the returned array, which must equal "0"; an
		// array shorter than two elements would throw.
		if (msg[1] != null && msg[1].equals("0")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Receives taps on a row's state icon when mode is not 0.
	 */
	public interface OnMaterialActionListener {
		public void onMaterialClick(MaterialAudioAdapter adapter, final Material material);
	}

	/**
	 * Shows the ad layout first and hides it again only when the fallback source has no ad; when
	 * the primary source is loaded, nothing here changes the layout's content.
	 */
	public void showNativeAd(View adLayout, ImageView adCover, TextView adName, TextView adDescription,
			LinearLayout adChoice) {
		adLayout.setVisibility(View.VISIBLE);
		if (!FaceBookNativeAdForMaterialList.getInstace().isLoaded()) {
			if (BaiduAdMaterialList.getInstance().isLoaded()) {
			}
			if (BatMobiAdMaterialList.getInstance().isLoaded()) {
				// The first ad obtained is kept in nativeAd, so every later ad row shows that same
				// ad.
				if (nativeAd == null) {
					nativeAd = BatMobiAdMaterialList.getInstance().getNextNativeAd();
				}
				if (nativeAd != null) {
					MobclickAgent.onEvent(context, "ADS_MATERIAL_LIST_BATMOBI_SHOW", "广告显示位置为：sounds");

					// RGB_565 uses two bytes per pixel, half of ARGB_8888, and the icon is cached
					// in memory and on disk.
					DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).considerExifParams(true).build();
					VideoEditorApplication.getInstance().displayImage(nativeAd.getIcon(), adCover, options);
					adName.setText(AdUtil.showAdNametitle(context, nativeAd.getName(), "BM",
							"" + BatMobiAdMaterialList.getInstance().mBatMobiID));
					adDescription.setText(nativeAd.getDescription());
					// Registers the ad layout with the ad object through the fallback source's
					// native-ad instance.
					BatMobiAdMaterialList.getInstance().mBatNativeAd.registerView(adLayout, nativeAd);
				} else {
					adLayout.setVisibility(View.GONE);
				}
			} else {
				adLayout.setVisibility(View.GONE);
			}
		}
	}
}
