/*
 * Shows the user's saved videos from a local database as a paged list, adds at most one ad
 * placeholder to the first page, and supports a long-press multi-select mode for batch deletion.
 * Loading starts from onCreateView or setUserVisibleHint, but only once the view exists and the
 * fragment is visible. A worker thread reads the first page, and if the database is empty and has
 * never been scanned, it first fills the database by scanning video folders. Later pages are
 * fetched on background threads by the scroll listener or loadNextPage and handed to uiHandler,
 * which appends them to videoList. Selection state is kept in both selectedItems and each
 * VideoItem's isSelect flag; bus messages 26 and 27 trigger delete and cancel, and the fragment
 * publishes 24 and 25 to report selection changes.
 */
package media.video.music.slideshow.effect.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobvista.msdk.out.Campaign;
import com.umeng.analytics.MobclickAgent;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.MyStudioAdapter;
import media.video.music.slideshow.effect.adapter.MyStudioAdapter.ShareMode;
import media.video.music.slideshow.effect.activity.EditorChooseActivityTab;
import media.video.music.slideshow.effect.activity.MainActivity;
import media.video.music.slideshow.effect.ads.BaiduAdMyVideo;
import media.video.music.slideshow.effect.ads.BatMobiMyStudio;
import media.video.music.slideshow.effect.ads.FaceBookNativeAdForMyStudio;
import media.video.music.slideshow.effect.control.AppConfigFetcher.ResponseCallback;
import media.video.music.slideshow.effect.control.MediaScanner;
import media.video.music.slideshow.effect.gsonentity.MyStudioBatchDeleteInfo;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageBus;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.videoinfo.BitmapFilter;
import media.video.music.slideshow.effect.AppSettings;

import org.dradelor.videoeditor.database.DraftNameHelper;
import org.dradelor.videoeditor.database.VideoItem;
import org.stagex.danmaku.helper.SystemUtility;

/**
 * ValidFragment lint is suppressed here; the fragment has only the no-argument constructor below,
 * which Android needs to recreate it.
 */
@SuppressLint("ValidFragment")
public class MyStudioFragment extends Fragment implements View.OnClickListener{

	private Activity activity;
	private MyStudioAdapter adapter;
	private LinearLayout emptyView;
	private TextView createOneView;
	private ListView listView;
	private ProgressBar loadingBar;
	private View footerView;
	private boolean visibleToUser = false;
	private boolean visibleOnce = false;
	private boolean viewCreated = false;
	/**
	 * Reset to false in onAttach and onDestroy; setUserVisibleHint sets it to true before its
	 * first load, so later visibility changes don't reload the list.
	 */
	private boolean dataLoaded;// 数据是否已经加载
	private int pageSize = 10;
	/**
	 * Computed as total rounded up to whole pages, e.g. 23 videos with pageSize 10 give 3. It
	 * stays 1 until a full first page is read, and scroll paging runs only when it is above 1.
	 */
	private int pageCount = 1;
	/**
	 * Cleared when a scroll-triggered fetch starts and set again in uiHandler when that page
	 * arrives, so only one scroll fetch is in flight at a time.
	 */
	private boolean canLoadMore = true;
	private DraftNameHelper videoDatabase;
	public int requestCode = -1;
	public boolean editMode = false;
	/**
	 * Items picked in edit mode, each of which also has isSelect set to 1; cancelBatchSelect
	 * resets both together.
	 */
	final List<VideoItem> selectedItems = new ArrayList<VideoItem>();
	private BusEventHandler eventListener = new BusEventHandler();
	private List<VideoItem> videoList = new ArrayList<VideoItem>();
	/**
	 * Row whose long press opened edit mode; the item click delivered for that same press is
	 * skipped once, and this is then reset to -1.
	 */
	private int pressedPosition;
	/**
	 * Number of ad placeholders in the list, either 0 or 1; it is subtracted from row counts so
	 * that database offsets count only real videos.
	 */
	private int adCount=0;
	private Campaign adCampaign = null;
	
	/**
	 * Bound to the thread that creates the fragment. Worker threads pass a page of videos as
	 * msg.obj; the handler appends the page, refreshes the adapter, removes the loading footer and
	 * reopens scroll paging.
	 */
	private Handler uiHandler = new Handler(){
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			
			List<VideoItem> currentPageData = (List<VideoItem>) msg.obj;
			
			videoList.addAll(currentPageData);
			adapter.replaceVideos(videoList);
			adapter.notifyDataSetChanged();
			if(listView.getFooterViewsCount() > 0){
				listView.removeFooterView(footerView);
			}
			canLoadMore = true;
		}
	};

	public MyStudioFragment(){
		
	}
	
	

	/**
	 * 依附到Activity
	 * 
	 * @param activity 
	 */
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		// Setting this to false lets the next visible hint load the list again for this
		// attachment.
		dataLoaded = false;
		super.onAttach(activity);
	}
	
	/**
	 * Returns early unless the view exists and the fragment is visible, so whichever of
	 * onCreateView and setUserVisibleHint completes that pair starts the query.
	 */
	private void loadVideosWithAds() {

				if (viewCreated && visibleToUser) {					
					queryVideos(activity, new ResponseCallback() {

						@SuppressWarnings("unchecked")
						public void onSuccess(Object list2) {
							final List<VideoItem> list = (List<VideoItem>) list2;
							// onSuccess is called on the query thread, so the list edits and view
							// updates are posted to uiHandler's thread.
							uiHandler.post(new Runnable() {
								public void run() {
									// The three ad providers are checked in a fixed order, and at
									// most one placeholder is inserted, setting adCount to 1.
									if (FaceBookNativeAdForMyStudio.getInstace().isLoaded()) {

										if (list.size() >= 1) {
											adCount = 1;
											
											// With 1 to 3 videos the slot is random in 1..size,
											// e.g. size 3 gives index 1, 2 or 3, where 3 appends
											// at the end. With more videos it is random in 1..4,
											// so the ad never takes the top row.
											int pos=1;
											if(list.size() <= 3){
												pos = (int)(Math.random()*list.size()) + 1;
											}else{
												pos=(int)(Math.random()*4) + 1;
											}
											// The placeholder is an empty VideoItem that carries
											// only adType.
											VideoItem videoItem = new VideoItem();
											videoItem.adType = 1;
											list.add(pos, videoItem);
										}
									} else {
										
										if (BaiduAdMyVideo.getInstance().isLoaded()) {

											if (list.size() >= 1) {
												adCount = 1;
												
												int pos=1;
												if(list.size() <= 3){
													pos = (int)(Math.random()*list.size()) + 1;
												}else{
													pos=(int)(Math.random()*4) + 1;
												}
												VideoItem videoItem = new VideoItem();
												videoItem.adType = 3;
												list.add(pos, videoItem);

											}
										}else if (BatMobiMyStudio.getInstance().isLoaded()) {

											if (list.size() >= 1) {
												adCount = 1;
												
												int pos=1;
												if(list.size() <= 3){
													pos = (int)(Math.random()*list.size()) + 1;
												}else{
													pos=(int)(Math.random()*4) + 1;
												}
												VideoItem videoItem = new VideoItem();
												videoItem.adType = 4;
												list.add(pos, videoItem);
											}
										}
									}
									// videoList is replaced rather than appended, so each call
									// restarts the list from the first page.
									videoList = list;
									if (videoList == null
											|| videoList.size() == 0) {
										emptyView.setVisibility(View.VISIBLE);
										listView.setVisibility(View.GONE);
									} else {
										emptyView.setVisibility(View.GONE);
										listView.setVisibility(View.VISIBLE);
									}
									// A new adapter is built on each load and carries the current
									// editMode and the database helper.
									adapter = new MyStudioAdapter(activity, videoList, MyStudioFragment.this,
											ShareMode.Normal,editMode,videoDatabase);
																										
									listView.setAdapter(adapter);
									// Removes the footer added in onCreateView, so the loading row
									// disappears once the first page is shown.
									listView.removeFooterView(footerView);
									loadingBar.setVisibility(View.GONE);
								}
							});

						}

						public void onFailed(String errString) {
							if(videoList == null && videoList.size() == 0){
								loadingBar.setVisibility(View.GONE);
								emptyView.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
						}
					});
				}
						
	}
	
	
	/**
	 * Runs on a new thread. The first page is reported through callback.onSuccess, and any
	 * exception through onFailed with the text "ERROR".
	 */
	private void queryVideos(final Context contxt, final ResponseCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				try {
					int total = videoDatabase.getVideoCount();
					// 首次且数据库为空时扫描视频目录
					if(AppSettings.isVideoFoldersScanned(contxt) == false && total == 0){
						scanVideoFolders();
						// The flag is written only after the scan, so a scan that throws before
						// this point leaves the flag unset and is retried on the next load.
						AppSettings.setVideoFoldersScanned(contxt, true);
					}
					List<VideoItem> list =videoDatabase.getVideos(0, pageSize);
					callback.onSuccess(list);
					// Only a full first page can have more videos behind it, so otherwise
					// pageCount stays at 1; e.g. 25 stored videos give 3 pages.
					if(list.size() >= pageSize){
						int count = videoDatabase.getVideoCount();
						pageCount = count % pageSize == 0 ? count / pageSize : count / pageSize + 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailed("ERROR");
				}
			}
		}).start();
	}
  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,   
	                                    Bundle savedInstanceState) {
     
		View view = inflater.inflate(R.layout.fragment_shots, null);
		// Bus listeners are registered here and removed in onDestroy.
		registerEvents();
		
		FaceBookNativeAdForMyStudio.getInstace().setFirstShowAd(true);
		
		listView = (ListView)view.findViewById(media.video.music.slideshow.effect.R.id.draftbox_listview);
		listView.setOnScrollListener(new PagingScrollListener());
		emptyView = (LinearLayout)view.findViewById(media.video.music.slideshow.effect.R.id.layout_my_studio_null);
		createOneView = (TextView)view.findViewById(media.video.music.slideshow.effect.R.id.tv_create_one);
		loadingBar = (ProgressBar)view.findViewById(media.video.music.slideshow.effect.R.id.pb_load_videos);
		
		footerView =  inflater.inflate(R.layout.draftbox_listview_footer, null);
		// The footer is added before any adapter is set, so a loading row shows until
		// loadVideosWithAds removes it.
		listView.addFooterView(footerView);
		if(activity == null){
			activity = getActivity();
		}
		// Must be true before loadVideosWithAds runs, or that method returns without loading.
		viewCreated = true;
	
		// Assigned before loading starts, because the query thread reads it immediately.
		videoDatabase = VideoEditorApplication.getInstance().getDraftNameHelper();
		
		loadVideosWithAds();
		setupListeners();
		
		 return view;
	}
	
	private void setupListeners(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Outside edit mode, clicks do nothing here. Inside it, each click toggles the
				// row's highlight, its isSelect flag and its membership in selectedItems together,
				// then publishes message 24 with the new count.
				if(editMode){
					if(pressedPosition != position){
						if((videoList.get(position)).isSelect == 1){
							view.findViewById(media.video.music.slideshow.effect.R.id.selectBackView).setVisibility(View.GONE);
							(videoList.get(position)).isSelect = 0;
							selectedItems.remove(videoList.get(position));
						}else{
							view.findViewById(media.video.music.slideshow.effect.R.id.selectBackView).setVisibility(View.VISIBLE);
							(videoList.get(position)).isSelect = 1;
							selectedItems.add(videoList.get(position));
						}
						MyStudioBatchDeleteInfo batch = new MyStudioBatchDeleteInfo();
						batch.setType(0);
						batch.setSize(selectedItems.size());
				   	    MessageBus.getInstance().publish(24, batch);
					}else{
						pressedPosition = -1;
					}
				}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Edit mode is entered only once. Returning false lets the same press also deliver
				// an item click, which pressedPosition absorbs.
				if(editMode == false){
					Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
				    vibrator.vibrate(50);
					editMode = true;
					adapter.setSelectMode(editMode);
					pressedPosition = position;
					
					view.findViewById(media.video.music.slideshow.effect.R.id.selectBackView).setVisibility(View.VISIBLE);
					(videoList.get(position)).isSelect = 1;
					selectedItems.add(videoList.get(position));
					adapter.notifyDataSetChanged();
					MyStudioBatchDeleteInfo batch = new MyStudioBatchDeleteInfo();
					batch.setType(0);
					batch.setSize(selectedItems.size());
			   	    MessageBus.getInstance().publish(24, batch);
				}
				return false;
			}
		});
		
		
		createOneView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the editor chooser with these string extras and finishes the host
				// activity, so going back does not return to this screen.
				Intent intent = new Intent();
		  		intent.setClass(getActivity(), EditorChooseActivityTab.class);
		  		intent.putExtra("type", "input");
		  		intent.putExtra("load_type", "image/video");
		  		intent.putExtra("bottom_show", "true");
		  		intent.putExtra("editortype", "editor_video");
		  		getActivity().startActivity(intent);
		  		getActivity().finish();
				
			}
		});
	}
  
 
	@Override
	public void onResume() {
	    super.onResume();    
	    // Reports the session resume to the analytics SDK, using the host activity; onPause below
	    // reports the matching pause.
	    MobclickAgent.onResume(activity);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(activity);
	}
	
	/**
	 * The same eventListener instance is used in unregisterEvents, which is what lets
	 * removeListener find it.
	 */
	private void registerEvents() {
		MessageBus.getInstance().addListener(26, eventListener);
		MessageBus.getInstance().addListener(27, eventListener);
	}

	private void unregisterEvents() {
		MessageBus.getInstance().removeListener(26, eventListener);
		MessageBus.getInstance().removeListener(27, eventListener);
	}
	
	/**
	 * The pager may call this before onCreateView. The first visible call per attachment sets
	 * dataLoaded and tries to load, and the load itself still waits for viewCreated.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			this.visibleToUser = true;
			if (!dataLoaded && activity != null) {
				dataLoaded = true;			
				if (activity == null) {
					if (getActivity() != null) {
						activity = getActivity();
					} else {
						return;
					}
				}
				loadVideosWithAds();
			}

		} else {
			this.visibleToUser = false;
		}
		if (isVisibleToUser && !visibleOnce) {
			visibleOnce = true;
		}
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	}
	
	/**
	 * When the listed rows number fewer than a full page plus the ad, this fetches the following
	 * videos; otherwise it only recomputes pageCount so scroll paging can take over. E.g. 11 rows
	 * with adCount 1 and pageSize 10: 12 >= 11, so only the count is refreshed.
	 */
	public void loadNextPage(){
		
		
		// Shows the empty state immediately when nothing is listed, before the background query
		// runs.
		if(adapter.getCount() == 0){
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					if(adapter.getCount() + 1 >= pageSize + adCount){
						int total = videoDatabase.getVideoCount();
						pageCount = total % pageSize == 0 ? total / pageSize : total / pageSize + 1;
					}else{
						List<VideoItem> list = videoDatabase.getVideos( adapter.getCount() + 1 - adCount, pageSize);
						if (list != null && list.size() > 0) {
							// Results reach the list only through uiHandler, never directly from
							// this worker thread.
							uiHandler.sendMessage(uiHandler.obtainMessage(100, list));
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}							  
			}
		}).start();
	}
	
	/**
	 * pageCount is recomputed from the stored video count, so videos not yet loaded stay
	 * reachable by scrolling.
	 */
	private void refreshPageCount(){
		// The count query runs on its own thread instead of on the calling one.
		new Thread(new Runnable() {
			public void run() {
				try {
					int total = videoDatabase.getVideoCount();
					pageCount = total % pageSize == 0 ? total / pageSize : total / pageSize + 1;
					
				} catch (Exception e) {
					e.printStackTrace();
				}							  
			}
		}).start();
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Removes the bus listeners so a destroyed fragment no longer reacts to messages 26 and
	    // 27; release is called only if a load ever created an adapter.
	    unregisterEvents();
	    dataLoaded = false;
	    
	    if (adapter != null) {
			adapter.release();
		}
	    
	}

	/**
	 * Maps bus messages 26 and 27 to the same actions as the delete and cancel buttons in onClick.
	 */
	private class BusEventHandler implements MessageListener{

		@Override
		public void onMessage(BusMessage message) {
			switch (message.getType()) {
			case 26:
				deleteSelected();
				break;
			case 27:
				cancelBatchSelect();
				break;
			default:
				break;
			}
		}
		
	}
	
	
	private final class PagingScrollListener implements AbsListView.OnScrollListener {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		/**
		 * Called on every scroll. A fetch starts only when the last row is fully shown, more pages
		 * remain in pageCount and no fetch is pending.
		 */
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
			
			if(pageCount > 1){
				if (listView.getLastVisiblePosition() + 1 == totalItemCount && totalItemCount - adCount > 0) {
					/**最后的条目已经完全显示出来*/
					int count = 0;
					// count is the number of loaded pages of real videos, with the ad excluded and
					// the result rounded up. E.g. 21 rows with one ad and pageSize 10 hold 20
					// videos, or 2 pages, so page 3 is requested if pageCount is at least 3.
					if((totalItemCount - adCount) % pageSize == 0){
						count =  (totalItemCount-adCount) / pageSize;
					}else{
						count = (totalItemCount-adCount) / pageSize + 1;
					}
					int nextPage = count + 1;
					if(nextPage <= pageCount && canLoadMore){
						canLoadMore = false;
						listView.addFooterView(footerView);
						new Thread(new Runnable() {
							public void run() {
								try {
									// The offset leaves out the ad row, so the query starts right
									// after the last loaded video.
									List<VideoItem> list = videoDatabase.getVideos(totalItemCount - adCount, pageSize);
									uiHandler.sendMessage(uiHandler.obtainMessage(100, list));
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						}).start();
					}
				}
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case media.video.music.slideshow.effect.R.id.btn_delete:
			deleteSelected();
			break;
		case media.video.music.slideshow.effect.R.id.btn_cancel:
			cancelBatchSelect();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Clears every selection flag and leaves edit mode. Message 25 is published even when edit
	 * mode was already off.
	 */
	public void cancelBatchSelect(){
		if(editMode == true){
			Iterator<VideoItem> it1 = selectedItems.iterator(); 
			while(it1.hasNext()){
				VideoItem str = it1.next();
				str.isSelect = 0;
			}
			selectedItems.clear();
			editMode = false;
			adapter.setSelectMode(editMode);
			adapter.notifyDataSetChanged();
			if(adapter.getCount() == 0){
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
		
		MessageBus.getInstance().publish(25, null);
	}
	
	/**
	 * Nothing is removed until the user confirms the dialog. positiveClick then deletes the
	 * database rows, the files and the list entries, and leaves edit mode through
	 * cancelBatchSelect.
	 */
	public void deleteSelected(){
		
		View.OnClickListener positiveClick = new View.OnClickListener() {
			public void onClick(View view) {
				// All selected rows are deleted from the database in one call. The loop then
				// removes each file and list entry and runs a MediaScanner on that file's path.
				videoDatabase.deleteVideos(selectedItems);
				for(VideoItem video : selectedItems){
					String filePath = video.filePath;
				  	FileUtil.deleteFile(filePath);
				  	videoList.remove(video);
				  	refreshPageCount();
					new MediaScanner(activity,new File(filePath));
				}
				adapter.setVideos(videoList);
				MainActivity.sdCardEnabled = true;
				MainActivity.pendingExportTag = "";
				// cancelBatchSelect clears selectedItems, so it has to run after the loop that
				// reads them.
				cancelBatchSelect();
			}
		};

		DialogUtils.showTips(activity, activity.getString(R.string.sure_delete), activity.getString(R.string.sure_delete_file), false, positiveClick);
	}
	
	/**
	 * 扫描视频目录
	 */
	public void scanVideoFolders() {
		// Folder 1 is always scanned. Folder 2 is scanned only when secondary storage is enabled,
		// it exists and it differs from folder 1; otherwise createFolder is called on it.
		// Exceptions from the folder 2 step are swallowed.
		String path = StoragePaths.getVideoFolder(1);
		scanFolder(new File(path));
		boolean isUserDraft = VideoEditorApplication.secondaryStorageEnabled;
		try {
			if (isUserDraft) {
				String otherpath = StoragePaths.getVideoFolder(2);
				if (FileUtil.isFileExist(otherpath) && !path.equals(otherpath)) {
					scanFolder(new File(otherpath));
				} else {
					FileUtil.createFolder(otherpath);
				}
			}
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * 扫描指定文件夹
	 * @param dir
	 */
	private void scanFolder(File dir) {
		// listFiles is used only for its filter callback, and the returned array is discarded.
		// Each playable video file that passes the checks is inserted into the database, and
		// entries without a dot in their name that are directories are scanned recursively.
		dir.listFiles(new FileFilter() {
			public boolean accept(File pathname) {  
				
				String strFileName = pathname.getName();
				if (strFileName.indexOf('.') != -1) {
					String strFileType = FileUtil.getFileExtension(strFileName);
					
					boolean isSupVideo = SystemUtility.isSupVideoFormat(strFileType);
					if(isSupVideo){
						// Zero-length files still pass the filter but are not inserted.
						if(pathname.length() != 0){
							String strFileFullName = pathname.getAbsolutePath();
							if(DeviceUtil.isVideoPlayable(strFileFullName)){
								
								final VideoItem video = new VideoItem();
									video.filePath = strFileFullName;
									video.fileSize = formatFileSize(pathname.length());
								  	video.videoName = pathname.getName();
								  	video.showTime = pathname.lastModified();
								  	
								  	try {		
								  		// Duration is read from element 3 of the first probe's
								  		// result, with a second probe as fallback; if both throw,
								  		// the duration stays unset.
								  		video.videoDuration = SystemUtility.getMinSecFormtTime(Tools.getVideoRealWidthHeight(pathname.getAbsolutePath())[3]);
									} catch (Exception e1) {
										e1.printStackTrace();
										try {
											video.videoDuration = SystemUtility.getMinSecFormtTime(BitmapFilter.getVideoInfo(pathname.getAbsolutePath())[3]);
										} catch (Exception e2) {
											e1.printStackTrace();
										}
									}
								  	
								  	video.isShowName = 0;
								  	video.newName = FileUtil.getNameWithoutExtension(pathname.getName());
								
								videoDatabase.insertVideo(video);
							}
						}
						return true;
					}else{
						return false;
					}
				}else{
					if(pathname.isDirectory()) {
						scanFolder(pathname);
					}
					return false;
				}
			}
		});
	}
	
	public String formatFileSize(long fileS) {// 转换文件大小
		// Sizes use 1024-based units with two decimals, e.g. 1536 bytes gives "1.50K" and 500
		// bytes gives "500.00B".
		DecimalFormat df = new DecimalFormat("#.00");  
        String fileSizeString = "";  
        if (fileS < 1024) {  
            fileSizeString = df.format((double) fileS) + "B";  
        } else if (fileS < 1048576) {  
            fileSizeString = df.format((double) fileS / 1024) + "K";  
        } else if (fileS < 1073741824) {  
            fileSizeString = df.format((double) fileS / 1048576) + "M";  
        } else {  
            fileSizeString = df.format((double) fileS / 1073741824) + "G";  
        }  
        return fileSizeString;  
	}
	
	public void startForResult(Intent intent){
		// Starts the intent from the host activity with requestCode; with the default of -1,
		// Android delivers no result.
		activity.startActivityForResult(intent, requestCode);
	}
	
     
}
