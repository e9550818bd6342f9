/*
 * Shows the saved drafts as a paged list, with one optional ad row placed near the top, and lets
 * the user open, export, copy, rename or delete a draft. The first page is read on a background
 * thread, and later pages are read when the user scrolls to the end. Every result reaches the list
 * through the fragment's Handler. After setItems, drafts, currentDrafts and the adapter's items
 * are one shared list, so the click handlers, the paging code and the adapter all index the same
 * entries. A long press starts a multi-select mode and publishes the selection count as bus
 * message 24; bus messages 28 and 29 delete the selection or leave the mode. pageCount and
 * adOffset hold the arithmetic that decides whether another page exists and where it starts.
 */
package media.video.music.slideshow.effect.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mnt.Ad;
import com.mobvista.msdk.out.Campaign;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.EditorActivity;
import media.video.music.slideshow.effect.activity.EditorChooseActivityTab;
import media.video.music.slideshow.effect.activity.MainActivity;
import media.video.music.slideshow.effect.activity.ShareActivity;
import media.video.music.slideshow.effect.ads.AdUtil;
import media.video.music.slideshow.effect.ads.BaiduAdMyDraft;
import media.video.music.slideshow.effect.ads.BatMobiMyStudio;
import media.video.music.slideshow.effect.ads.FaceBookNativeAdForMyStudio;
import media.video.music.slideshow.effect.control.AppConfigFetcher;
import media.video.music.slideshow.effect.gsonentity.MyStudioBatchDeleteInfo;
import media.video.music.slideshow.effect.imagecache.ImageLoader;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageBus;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.StatisticsUtil;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.DraftNameHelper;
import org.dradelor.videoeditor.database.VideoItem;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.draft.DraftBoxEntity;
import org.dradelor.videoeditor.draft.DraftBoxManager;

@SuppressLint("ValidFragment")
@SuppressWarnings({"deprecation", "unchecked"})
public class ShotsFragment extends Fragment implements OnClickListener {

    private ListView listView;
    
    private DraftAdapter adapter;
    
    private LinearLayout emptyLayout;

	// Number of drafts asked for per page, both for the first load and for each later load; the
	// total page count is worked out from it.
	private int pageSize = 10;
	
	// Total pages of stored drafts. It stays 1 unless the first page came back full, and scrolling
	// only loads more while it is above 1.
	private int pageCount = 1;

	// Footer row shown while a page is loading; it is removed when the data arrives.
	private View footerView;

	// Cleared when a page load starts and set again only by the Handler, so fast scrolling cannot
	// start a second load for the same page.
	private boolean canLoadMore = true;
	
	// 1 once an ad row has been put into the list, otherwise 0. It is taken off row counts to get
	// the number of real drafts, which gives the offset for the next page read.
	private int adOffset = 0;
	
	private ProgressBar loadingBar;
	
	private TextView createOneText;
	
	private Activity activity;
	
	// Set in onCreateView so the load callback touches list views only after they exist.
	private boolean viewCreated = false;
	
	private PopupMenu popupMenu;
	
	private boolean visibleToUser = false;
	
	// Set the first time the fragment becomes visible with an activity; onAttach and onDestroy
	// reset it.
	private boolean loadStarted;
	
	private boolean firstResume = true;
	
	// True while rows can be toggled for a batch delete; a long press sets it and cancelSelection
	// clears it.
	public boolean selectMode = false;
	
	// Entries picked in select mode; each one has isSelect set to 1 until cancelSelection resets
	// them and clears the list.
	final List<DraftBoxEntity> selectedDrafts = new ArrayList<DraftBoxEntity>();
	// Row whose long press started select mode. Because the long-click handler returns false, the
	// same press can also come in as a click; the click handler skips that one click so the row
	// stays selected, then sets this to -1.
	private int longPressPosition;
	// The list the adapter shows, shared by reference through setItems. Click positions index into
	// it.
	private List<DraftBoxEntity> currentDrafts = new ArrayList<DraftBoxEntity>();
	
	// Name and ordinal handed to the editor or export screen. pendingPosition is the row last
	// renamed, and -1 means no rename has happened, so the name goes out only for that row or when
	// none was renamed.
	private String pendingName = "";
	private int pendingPosition = -1;
	private int pendingOrdinal = 0;

    private BusListener busListener = new BusListener();

	// First page of drafts, null until loaded. Once it is set, loadDrafts hands it back at once
	// instead of reading storage again.
	List<DraftBoxEntity> drafts = null;

	// Resets loadStarted so the next visible hint after attach starts a load.
	@Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        this.loadStarted = false;
        super.onAttach(activity);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registers bus listeners 28 and 29 before the views are built; onDestroy unregisters
		// them.
		View shotsView = inflater.inflate(R.layout.fragment_shots, null);
		
		registerBus();
		
		// Tells the ad singleton that the next ad it serves is the first one shown on this screen.
		FaceBookNativeAdForMyStudio.getInstace().setFirstShowAd(true);
		
		listView = (ListView) shotsView.findViewById(R.id.draftbox_listview);
		emptyLayout = (LinearLayout) shotsView.findViewById(R.id.layout_my_studio_null);
		createOneText = (TextView)shotsView.findViewById(R.id.tv_create_one);
        listView.setOnScrollListener(new LoadMoreListener());
        
        loadingBar = (ProgressBar)shotsView.findViewById(R.id.pb_load_videos);
        footerView = inflater.inflate(R.layout.draftbox_listview_footer, null);
		// The footer is added before any adapter is set, since older platform versions accept
		// footers only before setAdapter. It stays visible as a loading row until the first page
		// is bound.
		listView.addFooterView(footerView);
        if(activity == null)
        	activity = getActivity();
     
        viewCreated = true;
        
        // Starts the first load. setUserVisibleHint may start another; the drafts null check and
        // the adapter check in the callback keep the second one from inserting a second ad or
        // rebuilding the list.
        initDraftList();
        setListeners();
        return shotsView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser) {
			visibleToUser = true;
			if(!loadStarted && activity != null){
                loadStarted = true;
                if(activity == null)
                {
                	if (getActivity() == null) {
						return;
					}
                	activity = getActivity();
                }
               
                initDraftList();
            }else if(drafts == null){
            	initDraftList();
            }
		}else{
			visibleToUser = false;
		}
		
		if(isVisibleToUser && !userVisibleShown){
			userVisibleShown = true;
		}
	}
	
	// Gets the first page through loadDrafts. If this is the first result, it may put in one ad
	// row, and then it binds the adapter on the Handler thread after a short delay.
	private void initDraftList(){
		loadDrafts(activity, new AppConfigFetcher.ResponseCallback() {
			
			@Override
			public void onSuccess(Object obj) {
				// Only the first delivered result is kept and given an ad row. A repeated call
				// receives the same cached list and must not insert another ad.
				if(drafts == null){
					drafts = (List<DraftBoxEntity>)obj;
					// Insert an ad placeholder entry at a random position near the top of the list
					if (FaceBookNativeAdForMyStudio.getInstace().isLoaded()) {
						// The ad row is only added when there is at least one draft, and it never
						// goes to index 0. With a size of at most 3 the index is 1 plus a random
						// value below size, so size 2 gives index 1 or 2. Larger lists use 1 to 4,
						// so size 10 gives index 1, 2, 3 or 4. Each index is at most size, so add
						// never goes out of bounds.
						if(drafts.size() >= 1){
							adOffset = 1;
							int adPos = 1;
							if(drafts.size() <= 3){
								adPos += (int)(Math.random() * drafts.size());
							}else{
								adPos += (int)(Math.random() * 4);
							}
							DraftBoxEntity adItem = new DraftBoxEntity();
							adItem.adType = 1;
							drafts.add(adPos,adItem);
						}

					}else if(BaiduAdMyDraft.getInstance().isLoaded()){
						if(drafts.size() >= 1){
							adOffset = 1;
							int adPos = 1;
							if(drafts.size() <= 3){
								adPos += (int)(Math.random() * drafts.size());
							}else{
								adPos += (int)(Math.random() * 4);
							}
							DraftBoxEntity adItem = new DraftBoxEntity();
							adItem.adType = 3;
							drafts.add(adPos,adItem);
						}
					}else{
						// This third case also needs at least one draft. adOffset stays 0 when no
						// ad row is added.
						if(BatMobiMyStudio.getInstance().isLoaded() && drafts.size() >= 1){
							adOffset = 1;
							int adPos = 1;
							if(drafts.size() <= 3){
								adPos += (int)(Math.random() * drafts.size());
							}else{
								adPos += (int)(Math.random() * 4);
							}
							DraftBoxEntity adItem = new DraftBoxEntity();
							adItem.adType = 4;
							drafts.add(adPos,adItem);
						}

					}
				}
				// onSuccess can run on the loader thread, so the view work is posted to the
				// Handler. The Handler is created with the fragment and runs the work on that
				// thread 250 ms later.
				if (viewCreated && drafts != null) {
					if (listView.getAdapter() == null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The adapter is rebuilt only when none is set or it is empty, so
								// a second callback does not replace a list that is already
								// filled.
								if (listView.getAdapter() == null || adapter.getCount() <= 0) {
									adapter = new DraftAdapter(activity);
									
									// An empty result shows the create-one layout instead of the
									// list.
									if(drafts == null || drafts.size() == 0){
						                emptyLayout.setVisibility(View.VISIBLE);
										listView.setVisibility(View.GONE);
									}else{
										emptyLayout.setVisibility(View.GONE);
										listView.setVisibility(View.VISIBLE);
									}
									// loadState records the outcome of the first load: 1 when
									// bound, 2 when the read failed, 0 before either.
									loadState = 1;
									listView.setAdapter(adapter);
					                loadingBar.setVisibility(View.GONE);
					                
					                adapter.setItems(drafts);
					                // The footer added in onCreateView comes off once real rows
					                // are showing.
					                listView.removeFooterView(footerView);
								}
							}
						}, 250);
					}
				}
			}
			
			@Override
			public void onFailed(String msg) {
				loadState = 2;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:
			deleteSelected();
			break;
		case R.id.btn_cancel:
			cancelSelection();
			break;

		default:
			break;
		}
	}
	
	// Receives pages of drafts read on background threads by scrolling or after a delete. It
	// appends them to the shared list, refreshes the rows, drops the loading footer and allows the
	// next page load. The message code is not checked.
	private Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
        	List<DraftBoxEntity> moreItems = (List<DraftBoxEntity>) msg.obj;
         	// appendItems does not refresh the list by itself, so notifyDataSetChanged must follow
         	// it.
         	adapter.appendItems(moreItems);
			adapter.notifyDataSetChanged();
			if(listView.getFooterViewsCount() > 0){
				listView.removeFooterView(footerView);
			}
			canLoadMore = true;
        }
    };
    private int loadState = 0;
	private boolean userVisibleShown = false;
    
	// Returns the cached first page through the callback at once, on the calling thread, when it
	// exists. Otherwise it reads drafts 0 to pageSize-1 on a new thread and calls the callback on
	// that thread. Any exception is reported as onFailed with "ERROR".
	public void loadDrafts(final Context context, final AppConfigFetcher.ResponseCallback callback){
		if(drafts != null){
			callback.onSuccess(drafts);
		}else{
			new Thread(new Runnable(){
        		@Override
        		public void run() {
        			try {
        				DraftBoxManager draftManager = VideoEditorApplication.getInstance().getDraftBoxManager();
                		List<DraftBoxEntity> draftsCache = draftManager.getDrafts(0, pageSize);
                		// The callback runs before pageCount is computed, so the list can be bound
                		// while pageCount still holds 1.
                		callback.onSuccess(draftsCache);
                		// A short first page means everything is loaded, and pageCount stays as it
                		// is. A full page leads to a count query and a ceiling division: 25 drafts
                		// with pageSize 10 gives 25/10 + 1 = 3 pages, while 20 drafts gives
                		// exactly 2.
                		if(draftsCache.size() >= pageSize){
                			int allSize = draftManager.getDraftCount();
                			pageCount = allSize%pageSize == 0 ? allSize/pageSize : allSize/pageSize+1;
                		}
        			}catch (Exception e) {
						e.printStackTrace();
						callback.onFailed("ERROR");
        			}
        		}
			}).start();
		}
    }
	
	private void setListeners(){
		// A tap does nothing outside select mode, because opening a draft is handled by the
		// thumbnail listener in getView. In select mode it toggles the row's isSelect flag, its
		// mask and its place in selectedDrafts, then publishes the new count.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(selectMode){
					if(longPressPosition != position){
						if(currentDrafts.get(position).isSelect == 1){
							view.findViewById(R.id.selectBackView).setVisibility(View.GONE);
							currentDrafts.get(position).isSelect = 0;
							selectedDrafts.remove(currentDrafts.get(position));
						}
						else{
							view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);

							currentDrafts.get(position).isSelect = 1;
							selectedDrafts.add(currentDrafts.get(position));
						}
						// Bus message 24 carries type 1 and the current selection size, so other
						// screens can update their delete controls.
						MyStudioBatchDeleteInfo info = new MyStudioBatchDeleteInfo();
						info.setType(1);
						info.setSize(selectedDrafts.size());
						MessageBus.getInstance().publish(24, info);
					} else {
						longPressPosition = -1;
					}
				}
			}
		});
		
		// A long press outside select mode enters the mode with this row already selected, after a
		// 50 ms vibration. The refresh lets every other row redraw with the mask state of select
		// mode.
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if(!selectMode){
					Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);  
			        vibrator.vibrate(50);  
			        selectMode = true;
					longPressPosition = position;
					view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
					currentDrafts.get(position).isSelect = 1;
					selectedDrafts.add(currentDrafts.get(position));
					adapter.notifyDataSetChanged();
					MyStudioBatchDeleteInfo info = new MyStudioBatchDeleteInfo();
					info.setType(1);
					info.setSize(selectedDrafts.size());
					MessageBus.getInstance().publish(24, info);
				}
				// Returning false lets the press continue as a click; the click handler uses
				// longPressPosition to ignore it once.
				return false;
			}
		});
		
		// The empty-state link opens the media chooser set up for a new video edit and closes the
		// host activity.
		createOneText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
			    intent.setClass(getActivity(), EditorChooseActivityTab.class);
			    intent.putExtra("type" , "input");
			    intent.putExtra("load_type", "image/video");
			    intent.putExtra("bottom_show", "true");
			    intent.putExtra("editortype", "editor_video");
			    getActivity().startActivity(intent);
			    getActivity().finish();
			}
		});

	}
	
	// Loads the next page when the last row comes into view.
	private final class LoadMoreListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
			// totalItemCount minus adOffset is the number of real drafts already in the list. The
			// next page is only read while more than one page exists and at least one draft is
			// loaded.
			if(pageCount > 1 && listView.getLastVisiblePosition()+1 == totalItemCount &&
					totalItemCount-adOffset > 0){
				int curPage = 0;
				final int loadPage;
				// This rounds up to the current page. With 21 rows and an ad, 20 drafts gives page
				// 2, the next page is 3, and the read starts at offset 20.
				if((totalItemCount-adOffset)%pageSize == 0){
					curPage = (totalItemCount-adOffset)/pageSize;
				}else{
					curPage = (totalItemCount-adOffset)/pageSize+1;
				}
				loadPage = curPage + 1;
				// canLoadMore blocks repeat loads while the footer is showing; adding the footer
				// itself raises totalItemCount by one and fires onScroll again.
				if(loadPage <= pageCount && canLoadMore){
					canLoadMore = false;
					listView.addFooterView(footerView);
					new Thread(new Runnable(){
						@Override
						public void run() {
							try {
								DraftBoxManager draftManager = VideoEditorApplication.getInstance().getDraftBoxManager();
								// The read starts at the count of real drafts, so rows already
								// shown are not fetched again. The result goes to the Handler to
								// be appended on the fragment's thread.
								List<DraftBoxEntity> draftsCache = draftManager.getDrafts(totalItemCount-adOffset, pageSize);
								handler.sendMessage(handler.obtainMessage(100, draftsCache));
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		}
	}
	
	// Binds draft rows and ad rows from the shared list. It also owns the row actions: open,
	// export, and the copy, delete and rename menu.
	public class DraftAdapter extends BaseAdapter {
		private List<DraftBoxEntity> items;
		private Campaign nativeAd = null;
		/**
		 * Ad fetched once for adType 4 rows and reused on every later bind.
		 */
		private Ad batMobiAd = null;
		public int selectedIndex = -1;
		private LayoutInflater inflater;
		/**
		 * Loads draft thumbnails; release clears its cache.
		 */
		public ImageLoader adLoader;
		private final Context context;

		public DraftAdapter(Context c) {
			super();
			this.context = c;
			adLoader = new ImageLoader(context);
			inflater = LayoutInflater.from(context);
		}
		
		/**
		 * Points currentDrafts at the same list, so the fragment's click and delete handlers index
		 * exactly what the adapter shows.
		 */
		public void setItems(List<DraftBoxEntity> items){
			currentDrafts = items;
			this.items = items;
			notifyDataSetChanged();
		}
		
		public int getCount() {
			return items != null ? items.size() : 0;
		}
		
		public void appendItems(List<DraftBoxEntity> items){
			this.items.addAll(items);
		}

		public Object getItem(int position) {
			return items.get(position);
		}
		
		/**
		 * An index past the end is ignored; only the upper bound is checked.
		 */
		public void removeItem(int index){
			if(index < items.size())
				items.remove(index);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row looks up its child views once and stores them in a ViewHolder tag. The
			// position tags are rewritten on every bind, because a recycled row can show a
			// different position and the click listeners read the position from these tags.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mystudio_listview_item_new, null);
				holder = new ViewHolder();
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.ll_my_studo);
				holder.selectMask = (LinearLayout) convertView.findViewById(R.id.selectBackView);
				holder.thumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
				holder.thumb.setOnClickListener(new ThumbClickListener());
				holder.thumb.setTag(position);
				holder.stateIcon = (ImageView)convertView.findViewById(R.id.iv_state_icon);
				holder.stateIcon.setOnClickListener(new ThumbClickListener());
				holder.stateIcon.setTag(position);
				holder.stateIcon.setBackgroundResource(R.drawable.my_studio_edit_icon);
				
				holder.moreButton = (RelativeLayout) convertView.findViewById(R.id.rl_more_menu);
				holder.moreButton.setOnClickListener(new MoreClickListener());
				holder.moreButton.setTag(position);
				
				holder.shareButton = (RelativeLayout) convertView.findViewById(R.id.rl_share);
				holder.shareButton.setTag(position);
				holder.shareButton.setOnClickListener(new ShareClickListener());

				holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
				holder.emptyView = convertView.findViewById(R.id.view_empty);
				
				holder.durationLayout = (RelativeLayout) convertView.findViewById(R.id.rl_duration);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
				holder.durationIcon = (ImageView) convertView.findViewById(R.id.tv_duration_icon);
				holder.durationText = (TextView) convertView.findViewById(R.id.tv_duration);
				
				holder.adContainer = (FrameLayout) convertView.findViewById(R.id.fl_ad);
				holder.adLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
				holder.adCover = (ImageView) convertView.findViewById(R.id.iv_ad_cover);
				holder.adTitle = (TextView) convertView.findViewById(R.id.tv_ad_name);
				holder.adDescription = (TextView) convertView.findViewById(R.id.tv_ad_paper);
				holder.adChoices = (LinearLayout) convertView.findViewById(R.id.ad_choices);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				holder.thumb.setTag(position);
				holder.stateIcon.setTag(position);
				holder.moreButton.setTag(position);
				holder.shareButton.setTag(position);
			}
			
			DraftBoxEntity item = items.get(position);
			if (item != null) {
				// Placeholder rows of type 1 and 3 hide both the draft layout and the ad container,
				// so the row shows nothing.
				if(item.adType == 1 || item.adType == 3){
					Ad nextAd = null;
					if(nextAd == null){
						holder.itemLayout.setVisibility(View.GONE);
						holder.adContainer.setVisibility(View.GONE);
					}
				} else {
					// An adType 4 row shows the cached ad and returns early, so no draft fields or
					// selection mask are bound to it. If no ad can be fetched, both layouts are
					// hidden and binding goes on into the hidden views.
					if(item.adType == 4){
						if(batMobiAd == null){
							batMobiAd = BatMobiMyStudio.getInstance().getNextNativeAd();
						}
						if(batMobiAd == null){
							holder.itemLayout.setVisibility(View.GONE);
							holder.adContainer.setVisibility(View.GONE);
						}else{
							MobclickAgent.onEvent(context, "ADS_MY_STUDIO_BATMOBI_SHOW", "type: ShotsFragment");
							holder.itemLayout.setVisibility(View.GONE);
							holder.adContainer.setVisibility(View.VISIBLE);
							
							com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true)
									.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).considerExifParams(true).build();
							VideoEditorApplication.getInstance().displayImage(batMobiAd.getIcon(), holder.adCover, options);
							holder.adTitle.setText(AdUtil.showAdNametitle(context,batMobiAd.getName(), "BM", ""+BatMobiMyStudio.getInstance().mBatMobiID));
							holder.adDescription.setText(batMobiAd.getDescription());
							BatMobiMyStudio.getInstance().mBatNativeAd.registerView(holder.adContainer, batMobiAd);
							convertView.setTag(holder);
							return convertView;
						}
					} else {
						// An ordinary draft row shows the draft layout and hides the ad container,
						// undoing what a recycled ad row may have set.
						holder.itemLayout.setVisibility(View.VISIBLE);
						holder.adContainer.setVisibility(View.GONE);
					}
				}
				
				final String thumbPath = item.showPicPath;
				adLoader.displayImage(thumbPath, holder.thumb, "hsview_big");

				// showTime is read as epoch milliseconds and shown in month/day/year form with a
				// 24-hour clock.
				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy   HH:mm");
				String dateString = formatter.format(new Date(item.showTime));
				holder.timeText.setText(dateString);
				holder.titleText.setText(item.drafName);
				// A row with a visible name uses the titled style: smaller 12sp text and title
				// margins. A row without a name hides the title and uses 14sp. The layout params
				// are rebuilt on every bind, because a recycled row may still carry the other
				// style.
				if(item.isShowName == 1){
					holder.titleText.setVisibility(View.VISIBLE);
					holder.emptyView.setVisibility(View.VISIBLE);
					holder.timeText.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_with_title));
					holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					
					RelativeLayout.LayoutParams durationLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					durationLayoutParams.addRule(RelativeLayout.BELOW, R.id.tv_time);
					durationLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					durationLayoutParams.setMargins(0, (int)context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_with_title), 0, 0);
					holder.durationLayout.setLayoutParams(durationLayoutParams);
					
					holder.durationIcon.setImageResource(R.drawable.my_studio_time_icon);
					
					RelativeLayout.LayoutParams durationTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					durationTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration_icon);
					durationTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
					durationTextParams.setMargins((int)context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_left_with_title), 0, 0, 0);
					holder.durationText.setLayoutParams(durationTextParams);
					
					holder.durationText.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_with_title));
					holder.durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					
				}else{
					holder.titleText.setVisibility(View.GONE);
					holder.emptyView.setVisibility(View.GONE);
					holder.timeText.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_no_title));
					holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					
					RelativeLayout.LayoutParams durationLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					durationLayoutParams.addRule(RelativeLayout.BELOW, R.id.tv_time);
					durationLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					durationLayoutParams.setMargins(0, (int)context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_no_title), 0, 0);
					holder.durationLayout.setLayoutParams(durationLayoutParams);
					
					holder.durationIcon.setImageResource(R.drawable.my_studio_time_icon_no_title);
					
					RelativeLayout.LayoutParams durationTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					durationTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration_icon);
					durationTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
					durationTextParams.setMargins((int)context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_left_no_title), 0, 0, 0);
					holder.durationText.setLayoutParams(durationTextParams);

					holder.durationText.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_no_title));
					holder.durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

				}
				
				// A duration of 0 hides the duration block; otherwise it is formatted as minutes
				// and seconds.
				if(item.drafDuration == 0){
					holder.durationLayout.setVisibility(View.GONE);
				}else{
					holder.durationLayout.setVisibility(View.VISIBLE);
					holder.durationText.setText(SystemUtility.getTimeMinSecFormt(item.drafDuration));
				}
			}
			
			// The mask is hidden first, because a recycled view may keep it visible. It is shown
			// again only in select mode for rows whose isSelect is 1.
			holder.selectMask.setVisibility(View.GONE);
			if(selectMode){
				if(item.isSelect == 1){
					holder.selectMask.setVisibility(View.VISIBLE);
				} else
				{
					holder.selectMask.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
		
		class ViewHolder {
			public RelativeLayout itemLayout;
			public ImageView thumb;
			public ImageView stateIcon;
			public RelativeLayout moreButton;
			public RelativeLayout shareButton;
			public TextView titleText;
			public View emptyView;
			public RelativeLayout durationLayout;
			public TextView timeText;
			public ImageView durationIcon;
			public TextView durationText;
			public FrameLayout adContainer;
			public RelativeLayout adLayout;
			public ImageView adCover;
			public TextView adTitle;
			public TextView adDescription;
			public LinearLayout adChoices;
			public LinearLayout selectMask;
		}
		
		/**
		 * Clears the thumbnail cache; onDestroy calls it.
		 */
		public void release(){
			if(adLoader != null){
				adLoader.clearCache();
			}
		}
		
		/**
		 * Builds the row's overflow menu with item ids 1 copy, 2 delete and 3 rename. The row
		 * position is read back from the anchor's tag set in getView.
		 */
		private void showMoreMenu(final View anchor) {
			popupMenu = new PopupMenu(context, anchor, Gravity.TOP|Gravity.RIGHT);
			Menu menu = popupMenu.getMenu();
			menu.add(Menu.NONE, 1, 0, context.getResources().getString(R.string.editor_clip_copy));
			menu.add(Menu.NONE, 2, 1, context.getResources().getString(R.string.delete));
			menu.add(Menu.NONE, 3, 2, context.getResources().getString(R.string.rename));
			
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
						case 1:
							StatisticsUtil.onEventObject("使用草稿复制功能",new JSONObject());
							MobclickAgent.onEvent(context, "CLICK_MYDRAFT_PAGE_MORE_COPY");
	
							// The position is checked against the current count, because the list
							// may have shrunk since the row was bound.
							int position = (Integer)((RelativeLayout)anchor).getTag();
							if (position <= adapter.getCount() - 1) {
								Object object = adapter.getItem(position);
								if (null != object){
									final DraftBoxManager draftManager = VideoEditorApplication.getInstance().getDraftBoxManager();
									DraftBoxEntity draftBoxEntity = null;
									DraftBoxEntity cloneDraftBoxEntity = null;
									if (object != null) {
										// The draft is reloaded from its file, and missing clips
										// are removed from it. If nothing usable is left, a tip
										// dialog is shown and the copy stops.
										draftBoxEntity = draftManager.loadDraft(((DraftBoxEntity) object).filePath);
										cloneDraftBoxEntity = draftManager.pruneMissingClips(draftBoxEntity);
									}

									if (object == null || cloneDraftBoxEntity == null || cloneDraftBoxEntity.getMediaDatabase() == null) {
										DialogUtils.showKeyTips(context, getString(R.string.draftbox_is_null_tip_revert), new OnKeyListener(){
												@Override
												public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
													dialog.dismiss();
													return false;
												}
											});
										break;
									}

									// The copy is built through the manager's current draft: it is
									// cleared, filled from the preview database, then read back as
									// a new entity.
									draftManager.clearCurrentDraft();
									draftManager.updateDraft(cloneDraftBoxEntity.previewProjectDatabase);
									DraftBoxEntity draftBoxEntityClone = draftManager.getCurrentDraft();
									DraftBoxEntity entry = ((DraftBoxEntity)object);
									// The base draft is looked up by the source's ordinalName, or
									// by drafName when that is empty. The copy gets the next
									// ordinal after that draft, with a name of the form base(n): a
									// base "Trip" with ordinal 0 gives ordinal 1 and the name
									// "Trip(1)".
									DraftBoxEntity tempDraftBoxEntity = draftManager.findDraftByPath(TextUtils.isEmpty(entry.ordinalName) ? entry.drafName : entry.ordinalName);
																			
									if(tempDraftBoxEntity != null){
										draftBoxEntityClone.ordinal = tempDraftBoxEntity.ordinal+1;
										
										if(TextUtils.isEmpty(tempDraftBoxEntity.ordinalName)){
											draftBoxEntityClone.ordinalName = tempDraftBoxEntity.drafName;
										}else{
											draftBoxEntityClone.ordinalName = tempDraftBoxEntity.ordinalName;
										}
										
										draftBoxEntityClone.drafName = draftBoxEntityClone.ordinalName + "(" + draftBoxEntityClone.ordinal + ")";
									}else{
										draftBoxEntityClone.ordinal = entry.ordinal+1;
										
										draftBoxEntityClone.drafName = entry.drafName + "(" + draftBoxEntityClone.ordinal + ")";
										draftBoxEntityClone.ordinalName = entry.drafName;
									}
									
									draftBoxEntityClone.isShowName = entry.isShowName;
									// The preview database is cleared before persisting, then the
									// current draft is cleared again. The copy is placed at the
									// top of the shared list.
									draftBoxEntityClone.previewProjectDatabase = null;
									draftManager.persistDraft(draftBoxEntityClone);
									draftManager.clearCurrentDraft();
									items.add(0, draftBoxEntityClone);
									adapter.notifyDataSetChanged();
								} 
							}
							break;
						// Delete asks for confirmation first; confirmDelete removes the row and
						// the stored draft.
						case 2:
							MobclickAgent.onEvent(context, "CLICK_MYDRAFT_PAGE_MORE_DELETE");
							int position2 = (Integer)((RelativeLayout)anchor).getTag();
							if (position2 <= adapter.getCount() - 1) {
								Object object = adapter.getItem(position2); 
								if (null != object){
									confirmDelete(activity, position2, (DraftBoxEntity)object);
								} 
							}
							break;
						case 3:
							MobclickAgent.onEvent(context, "CLICK_MYDRAFT_PAGE_MORE_RENAME");
							int position3 = (Integer)((RelativeLayout)anchor).getTag();
							showRenameDialog(context,position3,adapter);
							break;
					}
					return false;
				}
			});
			popupMenu.show();
		}

		/**
		 * Opens a name dialog for the row, does nothing for an out-of-range position, and selects
		 * the whole name for quick replacement.
		 */
		public void showRenameDialog(final Context context,final int position,final DraftAdapter adapter){
			if(position < adapter.getCount()){
				Object object = adapter.getItem(position);
				if (null != object){
					final DraftBoxEntity entry = (DraftBoxEntity)object;
					String drafName = entry.drafName;
					if(drafName != null && drafName.startsWith("AutoDraft")){
						drafName = "";
					}
					final Dialog dialog = DialogUtils.showInputWithTitle(context,context.getResources().getString(R.string.rename_dialog_title), drafName, null, null);
					final EditText input = (EditText)dialog.findViewById(R.id.dialog_edit);
					input.setText(entry.drafName);
					input.selectAll();
					input.requestFocus();
				    input.setFocusable(true);
				   // The soft keyboard is toggled 200 ms later, after the dialog has had time to
				   // show.
				   new Handler().postDelayed(new Runnable() {
					   public void run() {
						   InputMethodManager inputManager = (InputMethodManager)DraftAdapter.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				
						   inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					   }
				   }, 200);
					Button okButton = (Button)dialog.findViewById(R.id.bt_dialog_ok);
					okButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String val = input.getText().toString();
							// Input is refused with a toast when it is empty, contains special
							// symbols, or matches a name already used by the draft manager or the
							// name helper. An unchanged name just closes the dialog.
							if(!TextUtils.isEmpty(val)) {
								if (FileUtil.hasSpecialSymbols(val)) {
									TimedToast.show(DraftAdapter.this.context.getResources().getString(R.string.special_symbols_not_supported));
								} else if(!val.equals(entry.drafName)) {
									final DraftBoxManager draftManager = VideoEditorApplication.getInstance().getDraftBoxManager();
									DraftNameHelper nameHelp = new DraftNameHelper(DraftAdapter.this.context);
									// The new name must not be used by another draft
									if (draftManager.findDraftByName(val) == null && nameHelp.findByName(val) == null ) {
										if(entry == null) return;
										// On success the entry becomes a named draft with ordinal
										// 0 and the new name as its base, so later copies are
										// numbered from it. The rename and row are recorded as
										// pending for the editor and export extras, then the entry
										// is written back in the background.
										entry.drafName = val;
										entry.isShowName = 1;
										entry.ordinal = 0;
										entry.ordinalName = val;
										pendingName = val;
										pendingPosition = position;
										deleteDraftFile(entry);
									} else {
										TimedToast.show(DraftAdapter.this.context.getResources().getString(R.string.rename_used_before));
									}
								}
							} else {
								TimedToast.show(DraftAdapter.this.context.getResources().getString(R.string.rename_no_text));
							}
							dialog.dismiss();
						}
					});
				}
			}
		}

		public class MoreClickListener implements OnClickListener {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "CLICK_MYDRAFT_PAGE_MORE_BUTTON");
				showMoreMenu(v);
			}
		}
		
		/**
		 * Exports a draft: it reloads the draft from file, fixes it up the same way as opening it,
		 * and starts the share screen with its media database.
		 */
		class ShareClickListener implements OnClickListener{

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_SHARE_BUTTON");
				MobclickAgent.onEvent(context, "CLICK_EXPORT_IN_MY_DRATFS");
				
				int position = (Integer)v.getTag();
				DraftBoxEntity object = null;
				// adapter.getItem and items read the same list, so either branch yields the entry
				// at this position when it exists.
				if (adapter.getCount() > position) {
					object = (DraftBoxEntity)adapter.getItem(position);
				}
				else
				{
					if (items.size() > position) {
						object = items.get(position);
					}
				}
				final DraftBoxManager draftManager = VideoEditorApplication.getInstance().getDraftBoxManager();
				// The list entry becomes the manager's current draft before its file is loaded.
				draftManager.replaceCurrentDraft(object);
				if (null != object){
					DraftBoxEntity draftBoxEntity = null;
					DraftBoxEntity cloneDraftBoxEntity = null;
					if (object != null) {
						draftBoxEntity = draftManager.loadDraft(object.filePath);
						cloneDraftBoxEntity = draftManager.pruneMissingClips(draftBoxEntity);
					}

					if (object == null || cloneDraftBoxEntity == null || cloneDraftBoxEntity.getMediaDatabase() == null) {
						DialogUtils.showKeyTips(context, getString(R.string.draftbox_is_null_tip_revert), new OnKeyListener(){
								@Override
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									dialog.dismiss();
									return false;
								}
							});
						return;
					}

					if (object != null) {
						// The loaded copy takes the name, duration and naming fields from the list
						// entry, so the values shown in the list are the ones exported.
						cloneDraftBoxEntity.drafName = object.drafName;
						cloneDraftBoxEntity.drafDuration = object.drafDuration;
						cloneDraftBoxEntity.isShowName = object.isShowName;
						cloneDraftBoxEntity.ordinal = object.ordinal;
						cloneDraftBoxEntity.ordinalName = object.ordinalName;
					}

					MediaDatabase mediaDatabase = cloneDraftBoxEntity.getMediaDatabase();
					if(mediaDatabase == null) {
						return;
					}

					mediaDatabase.isDraft = true;
					
					// Drafts from the old format keep their positions in the config fields
					if (cloneDraftBoxEntity.versionCode == 0) {
						for (TextEntity text : mediaDatabase.getTextList()) {
							if (text.config_offset_x != 0) {
								text.offset_x = text.config_offset_x;
								text.offset_y = text.config_offset_y;
								text.size = text.config_size;
								
								text.config_offset_x = 0;
								text.config_offset_y = 0;
								text.config_size = 0;
							}
						}

						for (FxStickerEntity sticker : mediaDatabase.getStickerList()) {
							if (sticker.configStickerPosX != 0) {
								sticker.stickerPosX = sticker.configStickerPosX;
								sticker.stickerPosY = sticker.configStickerPosY;
								sticker.stickerWidth = sticker.configStickerWidth;
								sticker.stickerHeight = sticker.configStickerHeight;
								
								sticker.configStickerPosX = 0;
								sticker.configStickerPosY = 0;
								sticker.configStickerWidth = 0;
								sticker.configStickerHeight = 0;
							}
						}

						for (FxStickerEntity drawSticker : mediaDatabase
								.getDrawStickerList()) {
							if (drawSticker.configStickerPosX != 0) {
								drawSticker.stickerPosX = drawSticker.configStickerPosX;
								drawSticker.stickerPosY = drawSticker.configStickerPosY;
								drawSticker.stickerWidth = drawSticker.configStickerWidth;
								drawSticker.stickerHeight = drawSticker.configStickerHeight;
								
								drawSticker.configStickerPosX = 0;
								drawSticker.configStickerPosY = 0;
								drawSticker.configStickerWidth = 0;
								drawSticker.configStickerHeight = 0;
							}
						}
					}

					// For a named row with a saved name record, the next export name is worked out
					// from it. A record "Trip" with ordinal 0 gives "Trip(1)" and ordinal 1; with
					// ordinal 2 it gives "Trip(3)" and ordinal 3. Otherwise the draft's own name
					// is used with ordinal 0.
					pendingName = "";
					pendingOrdinal = 0;
					if(items.get(position).isShowName == 1){
						DraftNameHelper nameHelper = new DraftNameHelper(context);
						pendingName = cloneDraftBoxEntity.drafName;
						VideoItem vo = nameHelper.findByName(pendingName);
						if(vo != null){
							String dName = vo.newName;
							int ordinal = vo.ordinal;
							if(ordinal == 0){
								pendingName = dName + "(1)";
								pendingOrdinal = 1;
							}else{
								pendingName = dName + "(" + (ordinal+1) + ")";
								pendingOrdinal = ordinal + 1;
							}
						}
					}
					
					Intent intent = new Intent();
					intent.setClass(context, ShareActivity.class);
					intent.putExtra("tag", 3);
					intent.putExtra("serializableImgData", mediaDatabase);
					intent.putExtra("exporttype", "4");
					// The name goes out only for the row renamed last, or when no rename happened;
					// every other row sends an empty name.
					intent.putExtra("name", (pendingPosition == position || pendingPosition == -1) ? pendingName : "");
					intent.putExtra("ordinal", pendingOrdinal);
					// The application's exportState is set back to 0 before the share screen
					// starts.
					VideoEditorApplication.exportState = 0;
					startActivity(intent);
				}
				else
				{
					DialogUtils.showKeyTips(context, getString(R.string.draftbox_is_null_tip_revert), new OnKeyListener(){
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								dialog.dismiss();
								return false;
							}
						});
				}
			}
			
		}
		
		/**
		 * Opens a draft in the editor: it reloads and fixes up the draft as export does, passes it
		 * as a serialized extra, and closes the host activity.
		 */
		public class ThumbClickListener implements OnClickListener {
			@Override
			public void onClick(View v) {
				int position = (Integer)((ImageView)v).getTag();
				DraftBoxEntity object = null;
				if (adapter.getCount() > position) {
					object = (DraftBoxEntity)adapter.getItem(position);
				}
				else
				{
					if (items.size() > position) {
						object = items.get(position);
					}
				}
				final DraftBoxManager draftManager = VideoEditorApplication.getInstance().getDraftBoxManager();
				DraftBoxEntity draftBoxEntity = null;
				DraftBoxEntity cloneDraftBoxEntity = null;
				if (object != null) {
					draftBoxEntity = draftManager.loadDraft(object.filePath);
					cloneDraftBoxEntity = draftManager.pruneMissingClips(draftBoxEntity);
				}

				if (object == null || cloneDraftBoxEntity == null || cloneDraftBoxEntity.getMediaDatabase() == null) {
					DialogUtils.showKeyTips(context, getString(R.string.draftbox_is_null_tip_revert), new OnKeyListener(){
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								dialog.dismiss();
								return false;
							}
						});
					return;
				}

				if (object != null) {
					cloneDraftBoxEntity.drafName = object.drafName;
					cloneDraftBoxEntity.drafDuration = object.drafDuration;
					cloneDraftBoxEntity.isShowName = object.isShowName;
					cloneDraftBoxEntity.ordinal = object.ordinal;
					cloneDraftBoxEntity.ordinalName = object.ordinalName;
				}

				MediaDatabase mediaDatabase = cloneDraftBoxEntity.getMediaDatabase();
				if(mediaDatabase == null) {
					return;
				}

				if(mediaDatabase != null){
					// Drop a 3D theme whose config file is no longer on disk
					if(mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1){
						String configPath = mediaDatabase.getFxThemeU3DEntity().u3dThemePath + "config.json";
						if(!TextUtils.isEmpty(mediaDatabase.getFxThemeU3DEntity().u3dThemePath) && !new File(configPath).exists()){
							mediaDatabase.setThemeU3dEntity(null);
							mediaDatabase.initThemeU3D(null, true,false,false);
						}
					}
					
					mediaDatabase.isDraft = true;
					
					// Drafts from the old format keep their positions in the config fields
					if (cloneDraftBoxEntity.versionCode == 0) {
						for (TextEntity text : mediaDatabase.getTextList()) {
							if (text.config_offset_x != 0) {
								text.offset_x = text.config_offset_x;
								text.offset_y = text.config_offset_y;
								text.size = text.config_size;
								
								text.config_offset_x = 0;
								text.config_offset_y = 0;
								text.config_size = 0;
							}
						}

						for (FxStickerEntity sticker : mediaDatabase
								.getStickerList()) {
							if (sticker.configStickerPosX != 0) {
								sticker.stickerPosX = sticker.configStickerPosX;
								sticker.stickerPosY = sticker.configStickerPosY;
								sticker.stickerWidth = sticker.configStickerWidth;
								sticker.stickerHeight = sticker.configStickerHeight;
								
								sticker.configStickerPosX = 0;
								sticker.configStickerPosY = 0;
								sticker.configStickerWidth = 0;
								sticker.configStickerHeight = 0;
							}
						}

						for (FxStickerEntity drawSticker : mediaDatabase
								.getDrawStickerList()) {
							if (drawSticker.configStickerPosX != 0) {
								drawSticker.stickerPosX = drawSticker.configStickerPosX;
								drawSticker.stickerPosY = drawSticker.configStickerPosY;
								drawSticker.stickerWidth = drawSticker.configStickerWidth;
								drawSticker.stickerHeight = drawSticker.configStickerHeight;
								
								drawSticker.configStickerPosX = 0;
								drawSticker.configStickerPosY = 0;
								drawSticker.configStickerWidth = 0;
								drawSticker.configStickerHeight = 0;
							}
						}
					}

					pendingName = "";
					pendingOrdinal = 0;
					if(items.get(position).isShowName == 1){
						DraftNameHelper nameHelper = new DraftNameHelper(context);
						pendingName = cloneDraftBoxEntity.drafName;
						VideoItem vo = nameHelper.findByName(pendingName);
						if(vo != null){
							String dName = vo.newName;
							int ordinal = vo.ordinal;
							if(ordinal == 0){
								pendingName = dName + "(1)";
								pendingOrdinal = 1;
							}else{
								pendingName = dName + "(" + (ordinal+1) + ")";
								pendingOrdinal = ordinal + 1;
							}
						}
					}
					
					Intent intent = new Intent(activity, EditorActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("draftboxentity", cloneDraftBoxEntity);
					intent.putExtras(bundle);
					intent.putExtra("selected", 0);
					intent.putExtra("isone_clip", "false");
					intent.putExtra("name", (pendingPosition == position || pendingPosition == -1) ? pendingName : "");
					intent.putExtra("ordinal", pendingOrdinal);
					// isClipDel passes the manager's static hasMissingClips flag to the editor.
					intent.putExtra("isClipDel", DraftBoxManager.hasMissingClips);
					activity.startActivity(intent);
					activity.finish();
				}
			}
		}
	}

    // Must be paired with unregisterBus, which onDestroy calls; otherwise the listener stays in
    // the shared bus.
    private void registerBus() {
        MessageBus.getInstance().addListener(28, busListener);
        MessageBus.getInstance().addListener(29, busListener);
    }

    private void unregisterBus() {
        MessageBus.getInstance().removeListener(28, busListener);
        MessageBus.getInstance().removeListener(29, busListener);
    }
    
	// Starts and ends the analytics session with the page's resume and pause.
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(activity);
		firstResume = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);
	}

    // Message 28 runs the confirmed batch delete and message 29 leaves select mode, the same as
    // the two buttons.
    private class BusListener implements MessageListener {

        @Override
        public void onMessage(BusMessage message) {
            switch (message.getType()) {
            case 28:
                deleteSelected();
                break;
            case 29:
                cancelSelection();
                break;
            default: break;
            }
        }

    }

	// After the user confirms, the row is removed from the list at once and the empty layout is
	// shown if no rows are left. The stored draft is then deleted on a background thread.
	public void confirmDelete(Context context, final int position, final DraftBoxEntity draftBoxEntity){
		DialogUtils.showTips(context, context.getString(R.string.sure_delete), context.getString(R.string.sure_delete_file), false, new OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.removeItem(position);
				adapter.notifyDataSetChanged();
				if(adapter.getCount() == 0){
					emptyLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				deleteAndReload(draftBoxEntity);
			}
		});
	}
	
	// Refreshes the rows, then writes the renamed entry to storage and makes it the manager's
	// current draft on a background thread. Failures are only printed.
	private void deleteDraftFile(final DraftBoxEntity entry) {            		
		adapter.notifyDataSetChanged();
		new Thread(new Runnable(){
    		@Override
    		public void run() {
    			try {
    				DraftBoxManager draftManager = VideoEditorApplication.getInstance().getDraftBoxManager();
    				boolean isOk = draftManager.persistDraft(entry);
    				LogUtil.debug("ShotsFragment", "deleteDraftBoxDataFile: " + isOk);
    				draftManager.replaceCurrentDraft(entry);
    			}catch (Exception e) {
					e.printStackTrace();
    			}
    		}
		}).start();
    }
	
	// Deletes the stored draft on a background thread, then either updates the page count or tops
	// up a short list.
	private void deleteAndReload(final DraftBoxEntity draftBoxEntity){
		new Thread(new Runnable(){
    		@Override
    		public void run() {
    			try {
    				final DraftBoxManager draftManager = VideoEditorApplication.getInstance().getDraftBoxManager();
    				DraftBoxEntity cloneDraftBoxEntity = draftManager.loadDraft(draftBoxEntity.filePath);
    				boolean isOk = draftManager.deleteDraft(draftBoxEntity);
    				LogUtil.debug("ShotsFragment", "deleteDraftBoxDataFile: " + isOk);
    				// The adapter count plus one is the row count before the removal. With
    				// pageSize 10 and an ad row, 11 rows before removal meets the limit of 11, so
    				// only pageCount is recomputed and scrolling fetches the rest. With 6 rows
    				// before removal, a page is read from offset 5 and appended through the
    				// Handler when it is not empty.
    				if((adapter.getCount() + 1) >= (pageSize+adOffset)){
    					int allSize = draftManager.getDraftCount();
    					pageCount = allSize%pageSize == 0 ? allSize/pageSize : allSize/pageSize+1;
    				}else{
    					List<DraftBoxEntity> draftsCache = draftManager.getDrafts(adapter.getCount()+1 - adOffset, pageSize);
            			if(draftsCache != null && draftsCache.size() > 0){
            				handler.sendMessage(handler.obtainMessage(100, draftsCache));
            			}
    				}
    			}catch (Exception e) {
					e.printStackTrace();
    			}
    		}
		}).start();
	}
	
	// Deletes every given draft in a single manager call on a background thread. The caller passes
	// its own copy of the list, because the selection list is cleared right after.
	private void deleteDraftsInBackground(final List<DraftBoxEntity> entrys) {
		final DraftBoxManager draftManager = VideoEditorApplication.getInstance().getDraftBoxManager();
    	new Thread(new Runnable(){
    		@Override
    		public void run() {
    			try {
    				draftManager.deleteDrafts(entrys);

    				// pageCount is recomputed from the stored draft count, so drafts not yet
    				// loaded stay reachable by scrolling.
    				int allSize = draftManager.getDraftCount();
    				pageCount = allSize%pageSize == 0 ? allSize/pageSize : allSize/pageSize+1;
    			}catch (Exception e) {
					e.printStackTrace();
    			}
    		}
		}).start();
	}
	
	// Clears every selected entry's flag, empties the selection and leaves select mode, showing
	// the empty layout if no rows are left. Bus message 25 is published even when select mode was
	// already off.
	public void cancelSelection(){
		if(selectMode){
			for(DraftBoxEntity item : selectedDrafts){
				item.isSelect = 0;
			}
			selectedDrafts.clear();
			selectMode = false;
			adapter.notifyDataSetChanged();
			if(adapter.getCount() == 0){
				emptyLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
		MessageBus.getInstance().publish(25, null);
	}
	
	// After the user confirms, the selected entries are removed from the shared list and the
	// adapter is reset to it.
	public void deleteSelected(){
		DialogUtils.showTips(activity, activity.getString(R.string.sure_delete), activity.getString(R.string.sure_delete_file), false, new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (DraftBoxEntity selectedItem : selectedDrafts) {
					currentDrafts.remove(selectedItem);
				}
				adapter.setItems(currentDrafts);
				// The selection is copied before cancelSelection clears selectedDrafts, so the
				// background delete still receives every chosen entry.
				List<DraftBoxEntity> list = new ArrayList<DraftBoxEntity>();
				list.addAll(selectedDrafts);
				deleteDraftsInBackground(list);
				// Sets two static fields on the main activity before leaving select mode.
				MainActivity.sdCardEnabled = true;
				MainActivity.pendingExportTag = "";
				cancelSelection();
			}
		});
	}
	
	// Unregisters the bus listeners, allows a new load on the next attach, and clears the
	// thumbnail cache if an adapter was created.
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterBus();
        loadStarted = false;
		if(adapter != null){
			adapter.release();
		}
	}
	
}
