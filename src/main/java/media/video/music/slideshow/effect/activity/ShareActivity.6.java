package media.video.music.slideshow.effect.activity;
import android.content.Context;
import android.os.Messenger;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.editor.VsCommunity.Api.VSApiInterFace;
import java.util.ArrayList;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.BackgroundColors;
import media.video.music.slideshow.effect.fx.FxConfig;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.model.TextConfig;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.StatisticsUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

@SuppressWarnings("deprecation")
public class ShareActivity extends BaseActivity implements VSApiInterFace {

	int exportCount = 0;
	String outputPath;
	String facebookUrl = VideoEditorApplication.googlePlayBaseUrl + "apps/details?id=com.facebook.katana";
	String meipaiUrl = "http://u.meitu.com/eu2e6rh";
    private Context context;
	private int exportMode2 = 0;
	public static boolean facebookAuthPending = false;
	Messenger messenger = null;

	/**
	 * Sends the export statistics: Umeng events per used feature, plus two JSON summaries to
	 * StatisticsUtil.
	 */
	private void reportExportAnalytics() {
		 // The project arrives as a serialized extra under "date". Without it no export statistics
		 // are sent.
		 MediaDatabase database= (MediaDatabase)getIntent().getSerializableExtra("date");
		 if (database != null) {
			 JSONObject object = new JSONObject();
			 try {
				 ArrayList<MediaClip> mediaClips1 = database.getClipArray();
				 if (mediaClips1.size() == 1 && database.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE) {
					 MobclickAgent.onEvent(context, "OUTPUT_ONE_VIDEO_EDIT");
				 }
				 
				 if (database.getFxThemeU3DEntity() != null) {
					 object.put("是否使用主题", "是");
					 MobclickAgent.onEvent(context, "OUTPUT_3DTHEME_USED");
					 int fxId = database.getFxThemeU3DEntity().fxThemeId;
					 // A nonzero slot 1 means the event and name come from FxManager's tables.
					 // Zero means the event is built from the id and the name comes from the
					 // material DAO.
					 if (FxManager.getThemeValue(fxId, 1) != 0) {
						 MobclickAgent.onEvent(context, FxManager.getThemeString(fxId, 4));
						 object.put("主题", getString(FxManager.getThemeValue(fxId, 2)));
					 } else {
						 MobclickAgent.onEvent(context, "OUTPUT_3DTHEME_" + fxId);
						 object.put("主题", 
								 VideoEditorApplication.getInstance().getDbManager().materialDao.getMaterial(fxId).materialName);
					 }
					 
					 // Prologue and epilogue removal is checked only for theme ids above 1. An
					 // event fires when the theme has that title config but its start or end flag
					 // is false.
					 if (database.getFxThemeU3DEntity().fxThemeId > 1) {
						 TextConfig prologueCfg = null,  epilogueCfg = null;
						 for (TextConfig cfg : database.getFxThemeU3DEntity().u3dThemeEffectArr) {
							 if (cfg.type == 3) {
								 prologueCfg = cfg;
							 } else if (cfg.type == 4) {
								 epilogueCfg = cfg;
							 }
							 // Stop once both types are found. Before that, a later config of the
							 // same type replaces an earlier one.
							 if (prologueCfg != null && epilogueCfg != null) {
								 break;
							 }
						 }
						 
						 if (database.getFxThemeU3DEntity().clipStartFlag == false) {
							 
							 if (prologueCfg != null) {
								 MobclickAgent.onEvent(context, "THEME_TITLE_REMOVE_PROLOGUE");
							 }
						 }

						 if (database.getFxThemeU3DEntity().clipEndFlag == false) {
							 
							 if (epilogueCfg != null) {
								 MobclickAgent.onEvent(context, "THEME_TITLE_REMOVE_EPILOGUE");
							 }
						 }
					 }
				 } else {
					 object.put("是否使用主题", "否");
				 }
				 boolean hasFilter = false;
				 boolean hasThemeFilter = false;
				 boolean hasTrans = false;
				 boolean hasVideoReverseMode = false;
				 boolean isAllImage = true;
				 int photoTime = 0;
				if (database.getClipArray() != null && database.getClipArray().size() > 0) {
					 ArrayList<MediaClip> mediaClips = database.getClipArray();
					 for (int i = 0; i < mediaClips.size(); i++) {
						 MediaClip mediaClip =  mediaClips.get(i);
						 int filterId  = FxManager.getFilterValue(mediaClip.fxFilterEntity.filterId , 0);
						 // Only filter values 1 to 31 count as a filter; 0 means none, so those
						 // clips send no filter event.
						 if (filterId < 32 && filterId > 0) {
							 MobclickAgent.onEvent(context, FxManager.getFilterString(mediaClip.fxFilterEntity.filterId , 4));
							 hasFilter = true;
							 // The flag is set when a counted filter is not a theme filter, which
							 // is what EXPORT_FILTER_THEME_EXCLUDED reports.
							 if (!hasThemeFilter) {
								 if (!mediaClip.fxFilterEntity.isTheme) {
									 hasThemeFilter = true;
								 }
							 }
						 }
						 int transId = FxManager.getTransitionIndex(mediaClip.fxTransEntityNew.transId);
						 // Index 0 is the no-transition slot, so only 1 to length-1 count. The
						 // same slot 0 is reported below when no clip has a transition.
						 if (transId < EditorActivity.transitionNames.length  && transId > 0) {
							 MobclickAgent.onEvent(context, EditorActivity.transitionNames[transId]);
							 hasTrans = true;
						 }
						 if (mediaClip.mediaType == VideoEditData.IMAGE_TYPE) {
							 // photoTime is taken only from clip 0, and only if it is an image.
							 // isAllImage stays true unless a later image differs from it: image
							 // durations 3000, 3000, 4000 give false. Video clips never clear it.
							 if (i == 0) {
								 photoTime = mediaClip.duration;
							 } else {
								 if (photoTime != mediaClip.duration) {
									 isAllImage = false;
								 }
							 }
						 } else {
							 if (mediaClip.isVideoReverse) {
								 if (!hasVideoReverseMode) {
									 hasVideoReverseMode = true;
								 }
							 
								 // Duration buckets are reported only for reversed video clips, in
								 // milliseconds and inclusive at the top: 45000 gives 31S_60S. A
								 // zero or negative duration reports nothing.
								 if (mediaClip.duration > 0 && mediaClip.duration <= 30 * 1000) {
									 MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_1S_30S");
								 } else if (mediaClip.duration > 30 * 1000 && mediaClip.duration <= 60 * 1000) {
									 MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_31S_60S");
								 } else if (mediaClip.duration > 60 * 1000 && mediaClip.duration <= 90 * 1000) {
									 MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_61S_90S");
								 } else if (mediaClip.duration > 90 * 1000 && mediaClip.duration <= 120 * 1000) {
									 MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_91S_120S");
								 } else if (mediaClip.duration > 120 * 1000 && mediaClip.duration <= 180 * 1000) {
									 MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_121S_180S");
								 } else if (mediaClip.duration > 180 * 1000) {
									 MobclickAgent.onEvent(context, "OUTPUT_VIDEO_DURATION_ABOVE_180S");
								 }
								 
							 }
						 }
					 }
					 if (hasThemeFilter) {
						 MobclickAgent.onEvent(context, "EXPORT_FILTER_THEME_EXCLUDED");
					 }
					 if (hasVideoReverseMode) {
						 MobclickAgent.onEvent(context, "OUTPUT_VIDEO_WITH_REVERSE");
					 }
					 if (isAllImage) {
						 object.put("时长", photoTime);
					 }
					
					 if(!hasFilter) {
						 object.put("是否使用滤镜", "否");
						 // With no filter on any clip, the event of the filter at index 0 is sent
						 // as the "no filter" event.
						 MobclickAgent.onEvent(context, FxManager.getFilterString(FxManager.getFilterIdAt(0), 4));
					 } else {
						 object.put("是否使用滤镜", "是");
						 MobclickAgent.onEvent(context, "OUTPUT_VIDEO_WITH_FILTER");
					 }
					 
					 if(!hasTrans) {
						 object.put("是否使用转场", "否");
						 MobclickAgent.onEvent(context, EditorActivity.transitionNames[0]);
					 } else {
						 object.put("是否使用转场", "是");
						 MobclickAgent.onEvent(context, "OUTPUT_VIDEO_WITH_TRANS");
					 }
					 
				 }
				 
					
				 final ArrayList<SoundEntity> soundList = database
							.getSoundList();
					if (soundList != null && soundList.size() > 0) {
						MobclickAgent.onEvent(context, "OUTPUT_MUSIC_USED");
						// Only the first sound's path is reported under "Music".
						reportTextLengthEvent(soundList.get(0).local_path, "Music");
						// This static flag is true only after an export with at least one sound,
						// and false otherwise. It outlives this activity instance.
						facebookAuthPending = true;
						for(int i = 0; i < soundList.size(); i++) {
							// Fires once per sound, so several tracks send the inside or outside
							// event several times.
							if(!soundList.get(i).getLocal_path().contains(StoragePaths.builtInMusicPath)) {
								MobclickAgent.onEvent(context, "OUTPUT_MUSIC_HAS_OUTSIDE_MUSIC");
							} else {
								MobclickAgent.onEvent(context, "OUTPUT_MUSIC_HAS_INSIDE_MUSIC");
							}
						}
					
					} else {
						facebookAuthPending = false;
				     }
					// True only if every clip is an image. An empty clip list leaves it true.
					boolean isSlideShow = true;
					for (MediaClip mediaClip : database.getClipArray()) {
						if (isSlideShow) {
							if (mediaClip.mediaType == VideoEditData.IMAGE_TYPE) {
								
							} else {
								isSlideShow = false;
							}
						}
						
						if (!isSlideShow) {
							break;
						}
					}
					boolean hasRecord = false;
					int recordCounts = 0;
					if (database.getVoiceList() != null 
							&& database.getVoiceList().size() > 0) {
						recordCounts = database
								.getVoiceList().size();
						hasRecord = true;
					}
				
					boolean hasText = false;
					
                    String fontStyle = "0";
                    // The first operand is always true, so only the text list decides.
                    if ("0".equals("0")
								&& database.getTextList() != null
								&& database.getTextList().size() > 0) {
							// font_type is stored one-based in the event name: font_type "2" gives
							// OUTPUT_FONT_TYPE_3. With no text the event is OUTPUT_FONT_TYPE_0.
							fontStyle = String.valueOf(Integer.valueOf(database
									.getTextList().get(0).font_type) + 1);
							hasText = true;
                      }
					
					boolean hasSubTitleEffect = false;
					boolean hasSubTextBold = false, hasSubTextShadow = false;
					boolean hasSubTextSkew = false, hasSubTextAlpha = false;
					boolean isLeftTextAlign = false, isMiddleTextAlign = false;
					boolean isRightTextAlign = false;
					if (database.getTextList() != null && database.getTextList().size() > 0) {
						for (TextEntity textEntity : database.getTextList()) {
							if (!hasSubTitleEffect) {
								if (!TextUtils.isEmpty(textEntity.subtitleU3dPath)) {
									hasSubTitleEffect = true;
									LogUtil.info("111111", "hasSubTitleEffect");
								}
							}
							if (!hasSubTextBold) {
								if (textEntity.isBold) {
									MobclickAgent.onEvent(context, "OUTPUT_FONT_SETTING_BOLD");
									hasSubTextBold = true;
								}
							}
							
							if (!hasSubTextShadow) {
								if (textEntity.isShadow) {
									MobclickAgent.onEvent(context, "OUTPUT_FONT_SETTING_SHADOW");
									hasSubTextShadow = true;
								}
							}
							
							if (!hasSubTextSkew) {
								if (textEntity.isSkew) {
									MobclickAgent.onEvent(context, "OUTPUT_FONT_SETTING_ITALIC");
									hasSubTextSkew = true;
								}
							}
							
							if (!hasSubTextAlpha) {
								// 255 is full opacity, so any other value sends the opacity event
								// once.
								if (textEntity.textAlpha != 255) {
									MobclickAgent.onEvent(context, "OUTPUT_FONT_SETTING_OPACITY_NOT_100");
									hasSubTextAlpha = true;
								}
							}
							
							if (!isLeftTextAlign) {
								// Alignment events fire only when the alignment was changed from
								// its initial value. 1, 2 and 3 send the left, middle and right
								// events. Each fires at most once per export.
								if (textEntity.subtitleTextAlign != textEntity.subtitleTextAlignInit
										&& textEntity.subtitleTextAlign ==1) {
									MobclickAgent.onEvent(context, "OUTPUT_FONT_SETTING_LEFT");
									isLeftTextAlign = true;
								}
							}
							
							if (!isMiddleTextAlign) {
								if (textEntity.subtitleTextAlign != textEntity.subtitleTextAlignInit
										&& textEntity.subtitleTextAlign ==2) {
									isMiddleTextAlign = true;
									MobclickAgent.onEvent(context, "OUTPUT_FONT_SETTING_MIDDLE");
								}
							}
							
							if (!isRightTextAlign) {
								if (textEntity.subtitleTextAlign != textEntity.subtitleTextAlignInit
										&& textEntity.subtitleTextAlign ==3) {
									isRightTextAlign = true;
									MobclickAgent.onEvent(context, "OUTPUT_FONT_SETTING_RIGHT");
								}
							}
						}
					}
					
					
					boolean hasSoundLine = false;
					if (database
							.getFxU3DEntityList() != null
							&& database.getFxU3DEntityList().size() > 0) {
						hasSoundLine = true;
					}
			
					String sFxSound = "";
					if (hasSoundLine) {
						for (int i = 0; i < database
								.getFxU3DEntityList().size(); i++) {
							int soundId = database
									.getFxU3DEntityList().get(i).fxId;

							// A zero slot 1 value builds the event name from the effect id.
							if (FxConfig.getFxValue(soundId, 1) == 0) {
								sFxSound = "OUTPUT_3DFXSOUND_" + soundId;
								MobclickAgent.onEvent(context, sFxSound);
								VideoEditorApplication.getInstance().getDbManager().materialDao
										.getMaterial(soundId);
							} else {
								MobclickAgent.onEvent(context, FxConfig.getFxString(soundId, 4));
							}
						}
						// The effect count goes with the event as its value.
						if (database
								.getFxU3DEntityList().size() > 10) {
							MobclickAgent.onEvent(context, "OUTPUT_3DFXSOUND_GT_10", ""+ database
									.getFxU3DEntityList().size());
						}
					}
					
          if (database.getDrawStickerList() != null && database.getDrawStickerList().size() > 0) {
			   object.put("是否使用涂鸦", "是");
			   object.put("使用涂鸦数",  database.getDrawStickerList().size());
		   	} else {
	         object.put("是否使用涂鸦", "否");
	   	    }
					boolean useGiphyGif = false;
					boolean useLocalGif = false;
					int onlineGifCount = 0;
					 
					if (database.getGifStickerList() != null && database.getGifStickerList().size() > 0) {
						for (FxStickerEntity enty :  database.getGifStickerList()) {
							// Stickers without a resource name are neither online nor local GIFs.
							if (enty.resName == null) {
								continue;
							}
							if (enty.resName.equals("UserAddOnlineGif")) {
								useGiphyGif = true;
								onlineGifCount++;
							} else if (enty.resName.equals("UserAddLocalGif")) {
								useLocalGif = true;
							}
							 
						}
					    if (useGiphyGif) {
							MobclickAgent.onEvent(context, "OUTPUT_GIF_GIPHY_USED");
							object.put("是否使用来自GIPHY的GIF", "是");
							// Online GIF counts are bucketed: 7 gives GT_5_LE_10, 11 gives GT_10.
							if (onlineGifCount > 10) {
								MobclickAgent.onEvent(context, "OUTPUT_GIF_GIPHY_USED_GT_10");
							} else if (onlineGifCount > 5 && onlineGifCount <= 10) {
								MobclickAgent.onEvent(context, "OUTPUT_GIF_GIPHY_USED_GT_5_LE_10");
							} else {
								MobclickAgent.onEvent(context, "OUTPUT_GIF_GIPHY_USED_LE_5");
							}
						} else {
							object.put("是否使用来自GIPHY的GIF", "否");
						}
					    if (useLocalGif) {
							object.put("是否使用来自本地的GIF", "是");
							MobclickAgent.onEvent(context, "OUTPUT_GIF_LOCAL_USED");
						} else {
							object.put("是否使用来自本地的GIF", "否");
						}
					}
					if (hasSoundLine) {
						object.put("是否使用特效", "是");
					    MobclickAgent.onEvent(context, "OUTPUT_3DFXSOUND_USED", ""+ database
								.getFxU3DEntityList().size());
					} else {
						object.put("是否使用特效", "否");
					}
					if (hasSubTitleEffect) {
						MobclickAgent.onEvent(context, "OUTPUT_SUBTITLE_EFFECT_USED");
						object.put("是否使用字幕特效", "是");
					} else {
						object.put("是否使用字幕特效", "否");
					}
					if (hasRecord) {
						MobclickAgent.onEvent(context, "OUTPUT_VOICE_USED");
						object.put("是否使用录音", "是");
						object.put("使用录音个数", recordCounts);
					} else {
						object.put("是否使用录音", "否");
					}
					
					if (hasText) {
						MobclickAgent.onEvent(context, "OUTPUT_SUBTITLE_USED");
						object.put("是否使用字幕", "是");
					} else {
						object.put("是否使用字幕", "否");
					}
					
					if (isSlideShow) {
						object.put("Slideshow导出(只有图片片段)", "是");
						MobclickAgent.onEvent(context, "OUTPUT_PHOTO_MOVIE_ONLY");
					} else {
						object.put("Slideshow导出(只有图片片段)", "否");
					}
					
					
					
					 String valueTypeOfFont = "OUTPUT_FONT_TYPE_" + fontStyle;
					 MobclickAgent.onEvent(context, valueTypeOfFont);
					 
					 int totalDuration = database.getTotalDuration();
					 // Total duration is in milliseconds, inclusive at the top: 30000 gives
					 // 10S_30S.
					 if (totalDuration <= 10 * 1000) {
						 MobclickAgent.onEvent(context, "OUTPUT_DURATION_UNDER_10S");
					 } else if (totalDuration > 10 * 1000 && totalDuration <= 30 * 1000) {
						 MobclickAgent.onEvent(context, "OUTPUT_DURATION_10S_30S");
					 } else if (totalDuration > 30 * 1000 && totalDuration <= 60 * 1000) {
						 MobclickAgent.onEvent(context, "OUTPUT_DURATION_30S_60S");
					 } else if (totalDuration > 60 * 1000 && totalDuration <= 120 * 1000) {
						 MobclickAgent.onEvent(context, "OUTPUT_DURATION_60S_2MIN");
					 } else if (totalDuration > 120 * 1000 && totalDuration <= 180 * 1000) {
						 MobclickAgent.onEvent(context, "OUTPUT_DURATION_2MIN_3MIN");
					 } else if (totalDuration > 180 * 1000 && totalDuration <= 300 * 1000) {
						 MobclickAgent.onEvent(context, "OUTPUT_DURATION_3MIN_5MIN");
					 } else {
						 MobclickAgent.onEvent(context, "OUTPUT_DURATION_5MIN_BEYOND");
					 }
					 
					if (soundList != null && soundList.size() > 0) {
						// Any exception here is caught so the clip events and export summary that
						// follow still run.
						try {
						// A single track is "single" only if it starts within 150 ms of the video
						// start and ends within 150 ms of the end. With total 60000, start 100 and
						// end 59900, 59900 >= 59850 gives OUTPUT_MUSIC_SINGLE; otherwise it counts
						// as MULTI_1.
						if (soundList.size() == 1) {
							SoundEntity startSound =  soundList.get(0);
							if (startSound.gVideoStartTime > 150) {
								MobclickAgent.onEvent(context, "OUTPUT_MUSIC_MULTI_1");
							} else {
								int totalDurationNew = totalDuration - 150;
								if (startSound.gVideoEndTime >= totalDurationNew) {
									MobclickAgent.onEvent(context, "OUTPUT_MUSIC_SINGLE");
								} else {
									MobclickAgent.onEvent(context, "OUTPUT_MUSIC_MULTI_1");
								}
							}
						} else if (soundList.size() == 2) {
							MobclickAgent.onEvent(context, "OUTPUT_MUSIC_MULTI_2");
						} else if (soundList.size()== 3) {
							MobclickAgent.onEvent(context, "OUTPUT_MUSIC_MULTI_3");
						} else if (soundList.size() >= 4) {
							MobclickAgent.onEvent(context, "OUTPUT_MUSIC_MULTI_4_MORE");
						}
						} catch (Exception  e) {
							e.printStackTrace();
						}
					}
					
					
					 for (MediaClip clip : database.getClipArray()) {
						 // Only mediaType 0 is reported as Video; every other type is reported as
						 // Image.
						 if (clip.mediaType == 0) {
							 reportTextLengthEvent(clip.path, "Video");
						 } else {
							 reportTextLengthEvent(clip.path, "Image");
						 }
					 }
					
					 if (FxManager.videoWidth == FxManager.videoHeight) {
						 MobclickAgent.onEvent(context, "OUTPUT_VIDEO_MODE_SIZE_1_1");
					 }
					 // Modes 1, 2 and 3 map to fast, HD and 1080P export. Any other value adds no
					 // export key.
					 if (exportMode2 == 1) {
							object.put("导出方式", "快速导出");
					 }else if (exportMode2 == 2) {
						    object.put("导出方式", "高清导出");
					 }else if(exportMode2 == 3){
						    object.put("导出方式", "1080P导出");
					 }
					 
					 StatisticsUtil.onEventObject("导出视频成功", object);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			 
			 JSONObject compositionObject = new JSONObject();
				try {
					int totalDuration = database.getTotalDuration();
					// These buckets split 3 to 5 minutes in two, unlike the events above. A JSON
					// failure earlier still lets this object be sent.
					if (totalDuration <= 10 * 1000) {
						 compositionObject.put("小于等于10s", "是");
					 } else if (totalDuration > 10 * 1000 && totalDuration <= 30 * 1000) {
						 compositionObject.put("11s-30s", "是");
					 } else if (totalDuration > 30 * 1000 && totalDuration <= 60 * 1000) {
						 compositionObject.put("31s-60s", "是");
					 } else if (totalDuration > 60 * 1000 && totalDuration <= 120 * 1000) {
						 compositionObject.put("61s-2min", "是");
					 } else if (totalDuration > 120 * 1000 && totalDuration <= 180 * 1000) {
						 compositionObject.put("2min-3min", "是");
					 } else if (totalDuration > 180 * 1000 && totalDuration <= 240 * 1000) {
						 compositionObject.put("3min-4min", "是");
					 } else if (totalDuration > 240 * 1000 && totalDuration <= 300 * 1000) {
						 compositionObject.put("4min-5min", "是");
					 } else if (totalDuration > 300 * 1000) {
						 compositionObject.put("大于5min", "是");
					 }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsUtil.onEventObject("导出成功的视频时长", compositionObject);
				// background_color is one-based into colorEventNames: 3 reads index 2. Zero
				// reports no color.
				if (database.background_color > 0) {
					MobclickAgent.onEvent(context, BackgroundColors.colorEventNames[database.background_color - 1]);
				}
		 }
	}

}
