package media.video.music.slideshow.effect.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.materialdownload.DownloadListener2;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.model.ThirdPartGalleryLauncher;
import media.video.music.slideshow.effect.model.ThirdPartCompressLauncher;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.FileUtil;
import org.dradelor.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, DownloadListener2 {

	private MediaDatabase mediaDatabase;
	private String loadType;

	Dialog dialog;
	float touchX;

	public static int screenWidth;
	public static Context appContext;

	public static int[] labelResIds = {
            R.string.music_preload_loacal,R.string.effectnone };

    private class EditorEventListener implements MessageListener {
        @Override
        public void onMessage(BusMessage message) {
            switch (message.getType()) {
                case 6:
                case 7:
                case 8:
                case 9: {
                    refreshThemePanel();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

	protected boolean handleIntent() {
		PushAgent.getInstance(this).onAppStart();
		Intent intent = getIntent();
		loadType = "image/video";
		int resultCode = 1;
		String resultMsg = "video export ok";
		if (intent.getIntExtra("fileScanOpenType", 0) == 1) {
			mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra(
					"momentImages");
			applyThemeBackground(mediaDatabase.getFxThemeU3DEntity());
			return true;
		}
		String action = intent.getAction();
		if (null == action) {
			return exitEditor();
		} else if (action
				.equals("com.kingvideostudio.videoslideshowwithmusic.param.action.THIRD_PART_EDIT")) {
			MobclickAgent.onEvent(appContext, "THIRD_PART_EDIT_ACTION");
			try {
                Bundle mExtra = intent.getBundleExtra("com.kingvideostudio.videoslideshowwithmusic.param.data");
                if (mExtra == null) {
                    return exitEditor();
                }
                mExtra.getString("com.kingvideostudio.videoslideshowwithmusic.param.back_result_action");
                String rebackName = mExtra.getString("com.kingvideostudio.videoslideshowwithmusic.param.package_name");
                ArrayList<String> mInputFilePaths = mExtra.getStringArrayList("com.kingvideostudio.videoslideshowwithmusic.param.input_files_path");
                String outputPath = mExtra.getString("com.kingvideostudio.videoslideshowwithmusic.param.output_dir_path");
                String outputFileName = mExtra.getString("com.kingvideostudio.videoslideshowwithmusic.param.output_file_name");
                String tempPath = mExtra.getString("com.kingvideostudio.videoslideshowwithmusic.param.temp_dir_path");
                mExtra.getBundle("com.kingvideostudio.videoslideshowwithmusic.param.reback_extra_bundle");
                if (rebackName != null && rebackName.equalsIgnoreCase("com.thinkyeah.galleryvault")) {
                    MobclickAgent.onEvent(appContext, "GALLERYVAULT_THIRD_PART_EDIT_ACTION");
                }
                if (mInputFilePaths == null || (mInputFilePaths != null && mInputFilePaths.size() == 0)) {
                    return exitEditor();
                }
                if (outputPath == null) {
                    outputPath = StoragePaths.getOutputDir(3);
                }
                else
                {
                    String newOutPutPath = FileUtil.resolveDirPath(outputPath);
                    if (newOutPutPath != null && !newOutPutPath.equalsIgnoreCase(outputPath)) {
                        mExtra.putString("com.kingvideostudio.videoslideshowwithmusic.param.output_dir_path", newOutPutPath);
                    }
                    outputPath = newOutPutPath;
                }
                FileUtil.makeDirs(outputPath);
                if (tempPath == null) {
                    tempPath = StoragePaths.getTempDir();
                }
                FileUtil.makeDirs(tempPath);
                mediaDatabase = new MediaDatabase(outputPath,tempPath);

                VideoEditorApplication.getInstance().rebackBundle = mExtra;

                loadType = "image/video";
                for (String clip_path : mInputFilePaths) {
                    LogUtil.debug("EditorActivity", "inputPath:" + clip_path);
                    //判断导入的视频是否存在
                    if (clip_path != null
                            && FileUtil.isFileExist(clip_path)) {
                        //判断导入的视频格式是否是支持的格式
                        if(Tools.isUnsupportedFormat(clip_path)) {
                            TimedToast.show(R.string.unregnizeformat);
                            if (ThirdPartCompressLauncher.isInstalled(appContext)) {
                                if (mInputFilePaths.size()>1) {
                                    MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY_MULTI");
                                }else{
                                    MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
                                }
                                //直接打开《视频压缩大师》APP
                                Intent mIntent = new Intent();
                                mIntent.setPackage("com.videomaker.editor.videocompress");
                                startActivity(mIntent);
                                finish();
                            } else {
                                //弹窗安装《视频压缩大师》
                                if (mInputFilePaths.size()>1) {
                                    MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY_MULTI");
                                }else{
                                    MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                                }
                                VideoEditorApplication.getInstance().openUrl(appContext, "https://goo.gl/uWPD21");
                            }
                            return false;
                        }
                        if (FxConfig.lastPreset == 0) {
                            ((VideoEditorApplication) getApplicationContext())
                                    .initVideoPreset();
                        }

                        if (FileUtil.isInvalidPath(appContext, clip_path, false)) {
                            return exitEditor();
                        }

                        // addClip returns 0 on success, otherwise an error code
                        int result = mediaDatabase.addClip(clip_path,loadType, true);
                        switch (result) {
                            case 0:
                                break;
                            case 1://视频文件太大
                                TimedToast.show(R.string.too_big_video);
                                resultCode = -2;
                                resultMsg = "video export error, video is too big";
                                break;
                            case 2:
                                TimedToast.show(R.string.unregnizeformat);
                                resultCode = -4;
                                resultMsg = "video export error,unsupported video format";
                                //后先通过继续导入其他内容
                                MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                break;
                            case 3:
                                TimedToast.show(R.string.unregnizeformat);
                                resultCode = -4;
                                resultMsg = "video export error,unsupported video format";
                                //后先通过继续导入其他内容
                                MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                break;
                            case 4:
                                resultCode = -4;
                                resultMsg = "video export error,unsupported video format";
                                TimedToast.show(R.string.exceed_cliplimit, -1, 1);
                                break;
                            case 5:
                                TimedToast.show(R.string.add_video_format, -1, 1);
                                resultCode = -4;
                                resultMsg = "video export error,unsupported video format";
                                break;
                            case 6:
                                TimedToast.show(R.string.too_big_video);
                                resultCode = -2;
                                resultMsg = "video export error, video is too big";
                                break;
                            default:
                                break;
                        }
                    }

                }
                if (resultCode != 1) {
                    ThirdPartGalleryLauncher.returnResult(this, outputPath + File.separator + outputFileName, resultCode, resultMsg);
                    finish();
                    ThirdPartGalleryLauncher.reset(appContext);
                }
                if (mediaDatabase.getClipArray().size() > 0)
                {
                    return true;
                }
                else
                {
                    return exitEditor();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

		}
		else if (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE) || action.equals(Intent.ACTION_EDIT))
				{
			// 获取发送行为  
			if (action.equals(Intent.ACTION_SEND)) {
				MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_ACTION_SEND_ALL");
			}else{
				MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_ACTION_EDIT");
			}
			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.containsKey(Intent.EXTRA_STREAM)) {
				try {
					// 发布的视频流  
					ArrayList<Uri> filelist = new ArrayList<Uri>(); 
					//发布多个视频流
					if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
						MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_ACTION_SEND_MULTIPLE");
						filelist = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
					}else{						
						MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_ACTION_SEND");
						Uri mVideoUri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM); 
						//发布单个视频流
						if(mVideoUri != null){
							filelist.add(mVideoUri);
						}
					}
					
					if (filelist == null || (filelist != null && filelist.size() == 0)) {
						return exitEditor();
					}  
					// 输入视频的绝对路径  
					String inputPath = "";
					String outputPath = StoragePaths.getOutputDir(3);
					String tempPath = VideoEditorApplication.database();						
		    		File outputFile = new File(outputPath);
		    		if (!outputFile.exists()) {
		    			outputFile.mkdirs();
		    		}
	                
	                mediaDatabase = new MediaDatabase(outputPath,tempPath);
	                
					for (Uri inintent : filelist) {
						
						inputPath = FileUtil.getPathFromStreamUri(appContext, inintent);
						LogUtil.debug("EditorActivity", "sendPath-->" + inputPath);
						if (inputPath == null) {

							LogUtil.error("EditorActivity",
							"intent.getDataString is null!222");
							if (inintent.toString().contains("file://")) {
									inputPath = inintent.getPath();
							}
							if (inputPath == null) {
								continue;
							}
						}
						//判断导入的视频格式是否是支持的格式
						if(Tools.isUnsupportedFormat(inputPath)) {
							TimedToast.show(R.string.unregnizeformat);
							if (ThirdPartCompressLauncher.isInstalled(appContext)) {
								if (filelist.size()>1) {
									MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY_MULTI");
								}else{
									MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
								}
								//直接打开《视频压缩大师》APP
								Intent mIntent = new Intent();
								mIntent.setPackage("com.videomaker.editor.videocompress");
								startActivity(mIntent);
								finish();
							} else {
								//弹窗安装《视频压缩大师》
								if (filelist.size()>1) {
									MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY_MULTI");
								}else{
									MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
								}
								VideoEditorApplication.getInstance().openUrl(appContext, "https://goo.gl/uWPD21");
							}
							return false;
						}
						
						if (FileUtil.isInvalidPath(appContext, inputPath, false)) {
							return exitEditor();
						}
						// 添加本地视频剪辑  
						if (FxConfig.lastPreset == 0) {
							((VideoEditorApplication) getApplicationContext())
							.initVideoPreset();
						}
						int result = mediaDatabase.addClip(inputPath, loadType, true);
                        switch (result) {
                            case 1://视频文件太大
                                TimedToast.show(R.string.too_big_video);
                                break;
                            case 2:
                                TimedToast.show(R.string.unregnizeformat);
                                //后先通过继续导入其他内容
                                MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                break;
                            case 3:
                                TimedToast.show(R.string.unregnizeformat);
                                //后先通过继续导入其他内容
                                MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                break;
                            case 4:
                                TimedToast.show(R.string.exceed_cliplimit, -1, 1);
                                break;
                            case 5:
                                if ("image".equals(loadType)) {
                                    TimedToast.show(R.string.add_video_format, -1, 1);
                                } else if ("video".equals(loadType)) {
                                    TimedToast.show(R.string.add_video_format, -1, 1);
                                }
                                break;
                            case 6:
                                showFourKUpgradeDialog();
                                return false;
                            default:
                                break;
                        }
					}

					if (mediaDatabase.getClipArray().size() > 0)
					{
		    			return true;
					}
					else
					{
		    			return exitEditor();
					}
				} catch (Exception e) {
					LogUtil.error("EditorActivity", e.toString());
				}
			} else {
				if(bundle == null || !bundle.containsKey(Intent.EXTRA_TEXT)) {
					if(intent.getData() != null) {
						Uri clipuri = intent.getData();
						if(clipuri.getPath() != null) {
							String inputPath = FileUtil.getPathFromUri(appContext, clipuri);
							if(inputPath == null) {
								return exitEditor();
							}
							String outputPath = StoragePaths.getOutputDir(3);
							String tempPath = VideoEditorApplication.database();						
				    		File outputFile = new File(outputPath);
				    		if (!outputFile.exists()) {
				    			outputFile.mkdirs();
				    		}		                
			                mediaDatabase = new MediaDatabase(outputPath,tempPath);
				    		if (FileUtil.isInvalidPath(appContext, inputPath, false)) {
				    			return exitEditor();
				    		}
							// 添加本地视频剪辑  
							if (FxConfig.lastPreset == 0) {
								((VideoEditorApplication) getApplicationContext())
								.initVideoPreset();
							}
							
							int result = mediaDatabase.addClip(inputPath,loadType, true);
							switch (result) {
							case 0:
								return true;
							case 1://视频文件太大
								TimedToast.show(R.string.too_big_video);
								return exitEditor();
							case 2:
								TimedToast.show(R.string.unregnizeformat);
								MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
								return exitEditor();
							case 3:
								TimedToast.show(R.string.unregnizeformat);
								MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
								return exitEditor();
							case 4:
								TimedToast.show(R.string.exceed_cliplimit, -1, 1);
								return exitEditor();
							case 5:
								if ("image".equals(loadType)) {
									TimedToast.show(R.string.add_video_format, -1, 1);
								} else if ("video".equals(loadType)) {
									TimedToast.show(R.string.add_video_format, -1, 1);
								}
								return exitEditor();
							case 6:
								showFourKUpgradeDialog();
								return false;
							default:
								break;
							}
						}
					}
				}
				TimedToast.show(getResources().getString(R.string.unvailable_video), -1, 1);
				return exitEditor();
			}

		} 
		else if(action.equals(Intent.ACTION_VIEW))
		{	

			Uri clipuri = intent.getData();

			if(clipuri == null) {
				return exitEditor();
			}
			MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_ACTION_VIEW");
			
			String inputPath = FileUtil.getPathFromUri(appContext, clipuri);
			if(inputPath == null) {
				LogUtil.error("EditorActivity",
				"intent.getDataString is null!222");
				if (inputPath == null && clipuri.toString().contains("file://")) {
					inputPath = clipuri.getPath();
				}
				if(inputPath == null) {
					return exitEditor();
				}
			}
			//判断导入的视频格式是否是支持的格式
			if(Tools.isUnsupportedFormat(inputPath)) {
				TimedToast.show(R.string.unregnizeformat);
				if (ThirdPartCompressLauncher.isInstalled(appContext)) {
					MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
					//直接打开《视频压缩大师》APP
					Intent mIntent = new Intent();
					mIntent.setPackage("com.videomaker.editor.videocompress");
					startActivity(mIntent);
					finish();
				} else {
					//弹窗安装《视频压缩大师》
					MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
					VideoEditorApplication.getInstance().openUrl(appContext, "https://goo.gl/uWPD21");
				}
				return false;
			}
            String outputPath = StoragePaths.getOutputDir(3);
            String tempPath = VideoEditorApplication.database();
            File outputFile = new File(outputPath);
            if (!outputFile.exists()) {
                outputFile.mkdirs();
            }

            mediaDatabase = new MediaDatabase(outputPath,tempPath);

			if (FileUtil.isInvalidPath(appContext, inputPath, false)) {
				return exitEditor();
			}
			// 添加本地视频剪辑  
			if (FxConfig.lastPreset == 0) {
				((VideoEditorApplication) getApplicationContext())
				.initVideoPreset();
			}
			
			int result = mediaDatabase.addClip(inputPath,loadType, true);
			switch (result) {
			case 0:
                return true;
			case 1://视频文件太大
				TimedToast.show(R.string.too_big_video);
				return exitEditor();
			case 2:
				TimedToast.show(R.string.unregnizeformat);
				MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
				return exitEditor();
			case 3:
				TimedToast.show(R.string.unregnizeformat);
				MobclickAgent.onEvent(appContext, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
				return exitEditor();
			case 4:
				TimedToast.show(R.string.exceed_cliplimit, -1, 1);
				return exitEditor();
			case 5:
				if ("image".equals(loadType)) {
					TimedToast.show(R.string.add_video_format,-1, 1);
				}
				else if ("video".equals(loadType)) {
					TimedToast.show(R.string.add_video_format,-1, 1);
				}
				return exitEditor();
			case 6:
				showFourKUpgradeDialog();
				return false;
			default:
				break;
			}
		}
		TimedToast.show(getResources().getString(R.string.unvailable_video), -1, 1);
		return exitEditor();
	}

	private boolean exitEditor() {
		VideoEditorApplication.closeActivity(this);
		return false;
	}
}
