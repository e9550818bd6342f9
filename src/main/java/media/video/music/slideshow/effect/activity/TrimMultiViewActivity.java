/*
 * Receives a shared or opened video and routes it to TrimMultiSelectClipActivity with the
 * "multi_trim" editor type. onCreate resets application data and parses the intent into videoPath,
 * then runs the same ordered checks as the single-trim launcher. Those checks are format,
 * extension, transcode-failed marker, playability, encodability, pixel area and the non-pro 4K
 * limit. A failing check toasts, records an analytics event and exits; the 4K limit opens the
 * purchase dialog. Success forwards the single file and finishes.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.xvideostudio.videoeditor.activity.Tools;

import java.util.ArrayList;

import hl.productor.fxlib.FxConfig;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.AdsInitUtil;
import media.video.music.slideshow.effect.model.ThirdPartCompressLauncher;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.DialogUtils;
import media.video.music.slideshow.effect.util.FileUtil;

import org.stagex.danmaku.helper.SystemUtility;

/**
 * 视频裁剪快速打开超高速裁剪
 */
public class TrimMultiViewActivity extends BaseActivity {

	//样式类型
	private final String trimType = "multi_trim";
	/**
	 * Set only inside loadVideoFromIntent and may end up null; onCreate treats null like an empty
	 * string.
	 */
	private String videoPath = "";
	private Activity activity;
	//私有变量
	private Context context;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//传递上下文到工具类中
		activity = this;
		
		context =this;
		// Only used to hand to ad initialisation below.
		handler = new Handler();
		
		VideoEditorApplication app = VideoEditorApplication.getInstance();
		app.resetData();
		app.resetStaticData();
		
		// The ad block below depends on this result, so ads are never initialised for a launch
		// that failed to load a video.
		boolean loadSuccess= loadVideoFromIntent();
		if(loadSuccess && !AdsInitUtil.is_ads_init){
			AdsInitUtil.is_ads_init=true;
			AdsInitUtil.initAllAds(context,handler);
		}
		
		if(!loadSuccess || TextUtils.isEmpty(videoPath)){
			MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
			finish();
		}else{
			// The format is rejected here, before the name or file is examined; the fallback is an
			// external compressor app or its install page.
			if(Tools.isUnsupportedFormat(videoPath)){
				
				TimedToast.show(getResources().getString(R.string.unregnizeformat),
        				-1,
        				1);
				
				if(ThirdPartCompressLauncher.isCompressInstalled(context)){
					MobclickAgent.onEvent(context, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
					//跳转
					Intent it = new Intent(getIntent());
					// Without clearing the explicit component copied from the incoming intent,
					// setPackage would not redirect the launch.
					it.setComponent(null);
					it.setPackage("com.videomaker.editor.videocompress");
					startActivity(it);
					finish();
				}else{
					MobclickAgent.onEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
					VideoEditorApplication.getInstance().openUrl(context, "https://compress.example/install");
				}
				
			}else{
				// Everything after the final slash, e.g. "/storage/x/clip.mkv" becomes "clip.mkv";
				// this is both the input to the extension check and the "name" extra.
				String name = videoPath.substring(
						videoPath.lastIndexOf("/") + 1, videoPath.length());
				//判断是否为视频文件
		        if(!SystemUtility.isSupVideoFormatPont(name)){
		        	TimedToast.show(getResources().getString(R.string.unregnizeformat),
	        				-1,
	        				1);
		        	MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL",name);
		        	VideoEditorApplication.exitActivity(activity); 
		        }else {
		        	//判断是否高清转码失败文件
		        	if(FileUtil.isTranscodeFailedFile(context,videoPath,false)){
		        		VideoEditorApplication.exitActivity(activity);
		        	}
		        	else {
		        		// Global parameters are initialised lazily, only when lastPreset is still
		        		// 0.
		        		if(FxConfig.lastPreset == 0){
		        				//初始化各类辅助参数数据
		        				VideoEditorApplication app2 = (VideoEditorApplication) getApplicationContext();
		        				app2.initGlobalParams();
		        		}
		        		//判断是否支持
		        		boolean isSupport = DeviceUtil.isVideoPlayable(videoPath);
		            	// Playability is checked before Tools.init and the dimension probe, so
		            	// unplayable files never reach the encoder check.
		            	if(isSupport == false){
		            		TimedToast.show(R.string.too_big_video,
		            				-1,
		            				1);
		            		VideoEditorApplication.exitActivity(activity);
		            		MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_IS_SUPPORTED_OR_NOTBMP");
		            	}else {
		            		//判断格式是否能转码成功
		            		Tools.init();
		            		// The probe runs after Tools.init(); the first two entries are treated
		            		// as the frame dimensions in every comparison below.
		            		int[] dwh = Tools.getVideoRealWidthHeight(videoPath);
		    				boolean canEncode = SystemUtility.isSupportVideoEnFormat(videoPath, dwh);
		    				if(!canEncode){
		    					TimedToast.show(getResources().getString(R.string.unregnizeformat),
		    	        				-1,
		    	        				1);
		    					MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_SUPPORT_NOT_FROMT_ENCODE_TrimMultiViewActivity");
		    					VideoEditorApplication.exitActivity(activity);
		    				}
		    				else {
			    				//判断分辨率大小
		    					boolean isTooBigVideo = !isSupport && (dwh[0]*dwh[1] > (FxConfig.capHeight+8)*(FxConfig.capWidth+8));
			    				if(isTooBigVideo){
			    					TimedToast.show(R.string.too_big_video,
			    	        				-1,
			    	        				1);
			    					VideoEditorApplication.exitActivity(activity);
			    					MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "TOO_BIG_VIDEO");
			    				}//4k范围控制
			    				else if(!VideoEditorApplication.isPro()
			    						&& Math.min(dwh[0], dwh[1]) > FxConfig.thumbHeight){
			    					// Non-pro users whose smaller frame side exceeds thumbHeight,
			    					// e.g. 2160 for a 3840x2160 clip, get the purchase dialog and
			    					// stay on this screen.
			    					showFourKProDialog();
			    				}
			    				else {
			    					// Only the clip list screen is opened here, with a one-entry
			    					// playlist and the first item selected.
			    					Intent intent = new Intent(this, TrimMultiSelectClipActivity.class);
						    		ArrayList<String> filelist = new ArrayList<String>();
						    		filelist.add(videoPath);
						    		intent.putExtra("editor_type", trimType);
									intent.putExtra("selected", 0);
									intent.putExtra("playlist", filelist);
									intent.putExtra("name", name);
									intent.putExtra("path", videoPath);
									startActivity(intent);
									MobclickAgent.onEvent(context, "Video_outactivity_click_Ultracut");
									finish();
								}
		    				}
		            	}
		        	}
		        }
			}
		}
		
	}

	/**
	 * 接收并解析第三方参数
	 */
	protected boolean loadVideoFromIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		ArrayList<Uri> mImageSrcArray = null;
		if (action == null) {
			return false;
		}
		if (action.equals(Intent.ACTION_SEND) ||
			action.equals(Intent.ACTION_SEND_MULTIPLE) ||
			action.equals("android.intent.action.EDIT")) {
			Bundle extras = intent.getExtras();
			if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
				try {
					mImageSrcArray = new ArrayList<Uri>();
					if(action.equals(Intent.ACTION_SEND_MULTIPLE)){
						// The list may come back null for SEND_MULTIPLE; the check below then
						// returns false without a toast.
						mImageSrcArray = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
					}else {
						Uri singleUri =  extras.getParcelable(Intent.EXTRA_STREAM);
						if(singleUri !=  null){
							mImageSrcArray.add(singleUri);
						}
					}
					
					if(mImageSrcArray == null || mImageSrcArray.size() == 0){
						return false;
					}
					
					// The loop keeps only the path from the final URI, because each pass
					// overwrites videoPath.
					for(Uri singleUri : mImageSrcArray){
						videoPath = FileUtil.getPathFromStreamUri(context, singleUri);
						
						if(videoPath == null){
							LogUtil.error("VIDEO EDITOR", "intent.getDataString is null!222");
							if(singleUri.toString().contains("file://")){
								videoPath = singleUri.getPath();
							}
						}
					}
					
					if (videoPath != null) {
			    		return true;
			    	}
				} catch (Exception e) {
					LogUtil.error("VIDEO EDITOR", e.toString());
				}
			} else if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {

			} 
			
			TimedToast.show(getResources().getString(R.string.unvailable_video),
    				-1,
    				1);
		} else if (action.equals(Intent.ACTION_VIEW)) {
			Uri videoUri =  intent.getData();
			if (videoUri == null){
				return false;
			}
			videoPath = FileUtil.getPathFromUri(context,intent.getData());
			if(videoPath == null){
				if(videoUri.toString().contains("file://")){
					videoPath = videoUri.getPath();
				}
				
				if (videoPath == null){
					return false;
				}
			}
			
			if(videoPath != null){
				return true;
			}
			
			TimedToast.show(getResources().getString(R.string.unvailable_video),
    				-1,
    				1);
		} else {
			TimedToast.show(getResources().getString(R.string.unvailable_video),
    				-1,
    				1);
		}
		
		// Unrecognised actions and unresolved SEND streams end here after a toast.
		return false;
	}
	
	public void showFourKProDialog(){
		//4K视频pro显示
				MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
				String text = getString(R.string.setting_purchase);
				// The confirm listener only starts the purchase and keeps the activity open, so an
				// unchanged state remains behind it.
				Dialog dialog = DialogUtils.showDialog(this,
						 getString(R.string.choose_4k_buypro_title),
						 getString(R.string.choose_4k_buypro_content),
						 true,
						 false, 
						 new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								MobclickAgent.onEvent(context, "TRIM_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");
								VideoEditorApplication.openProPurchase(context, "utm_source%3Dtrim4kbanner%26utm_medium%3Dtrimbanner");

							}
						},new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								VideoEditorApplication.exitActivity(activity); 
							}
						}, 
						new DialogInterface.OnKeyListener() {
							
							// Any key event closes the activity; returning false lets the dialog's
							// default key handling still run.
							@Override
							public boolean onKey(DialogInterface arg0, int arg1, KeyEvent keyEvent) {
								VideoEditorApplication.exitActivity(activity); 
								return false;
							}
						}, false); 
				// The dialog's stock labels are changed after creation: the confirm button shows
				// the purchase string and cancel gets its own colour.
				Button okBtn = (Button)dialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_ok);
				okBtn.setText(text);
				Button cancelBtn = (Button)dialog.findViewById(media.video.music.slideshow.effect.R.id.bt_dialog_cancel);
				cancelBtn.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
		    	
	}
	
	/**
	 * Back is routed through the same application exit helper used on every failure path.
	 */
	@Override
	public void onBackPressed() {
		VideoEditorApplication.exitActivity(activity); 
	}
	
}
