/*
 * Keeps per-track lists of VolumeEntity objects for background music, background voice and fx
 * sound, answers volume queries against them, and turns them into mux parameters and live
 * MediaPlayer fades. One shared instance from getInstance holds the lists, which addEntity fills
 * and clearEntities empties. setRenderer supplies the VideoPlayer whose duration and render time
 * hasDifferentVolumes, isEndFadeActive and applyGradualVolume read, so it must be set before they
 * run. fillMuxInfo combines hasDifferentVolumes, isEndFadeActive and hasGradualVolume with
 * per-entity volumes and, when the app's audio fade setting is on, fillFadeInfo's fade windows
 * into an AudioVideoMuxInfo. applyGradualVolume instead drives a MediaPlayer's volume from a
 * background thread during playback.
 */
package media.video.music.slideshow.effect.fx;

import android.media.MediaPlayer;

import com.umeng.analytics.MobclickAgent;

import hl.productor.engine.VideoPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;

import java.util.ArrayList;
import java.util.Collections;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.model.MediaClip2;
import media.video.music.slideshow.effect.model.VolumeEntity;
import media.video.music.slideshow.effect.tool.ExecutorFactory;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.TimeComparator;

import org.stagex.danmaku.player.AudioVideoMuxInfo;
import org.dradelor.videoeditor.database.SoundEntity;

public class FxVolumeManager {
    private final String TAG = "FxVolumeManager";
    private final boolean enabled = true;

    /**
     * The music and voice lists are re-sorted after every add; the fx list keeps insertion order.
     */
    private ArrayList<VolumeEntity> bgMusicEntities = null;
    private ArrayList<VolumeEntity> audioEntities = null;
    private ArrayList<VolumeEntity> bgVoiceEntities = null;
    private ArrayList<VolumeEntity> soundEntities = null;
    private ArrayList<VolumeEntity> fxSoundEntities = null;
    
    private boolean voiceFadeEnabled = false;
    private boolean bgMusicFadeEnabled = false;

    /**
     * Created on the first getInstance call and shared by all callers, so the lists last until
     * they are cleared.
     */
    private static FxVolumeManager instance = null;
    private VideoPlayer player = null;

    public static FxVolumeManager getInstance() {
        if (instance == null) {
            instance = new FxVolumeManager();
        }
        return instance;
    }

    public void setRenderer(VideoPlayer renderer) {
        this.player = renderer;
    }

    // soundType: 1 = all tracks, 2 = background music, 3 = background voice, 4 = fx sound
    public void addEntity(VolumeEntity fxVolumeEntity, int soundType) {
        // A null entity is ignored. With type 1 the same object goes into all three lists, so
        // later changes to it show in every track.
        if (fxVolumeEntity != null) {
            if (2 == soundType || 1 == soundType) {
                if (bgMusicEntities == null) {
                    bgMusicEntities = new ArrayList<VolumeEntity>();
                }
                bgMusicEntities.add(fxVolumeEntity);
                // Re-sorting after each add means getVideoVolume's first-match scan returns
                // whichever covering entry sorts first under TimeComparator.
                sortByStartTime(bgMusicEntities);
            }
            if (3 == soundType || 1 == soundType) {
                if (bgVoiceEntities == null) {
                    bgVoiceEntities = new ArrayList<VolumeEntity>();
                }
                bgVoiceEntities.add(fxVolumeEntity);
                sortByStartTime(bgVoiceEntities);
            }
            if (4 == soundType || 1 == soundType) {
                if (fxSoundEntities == null) {
                    fxSoundEntities = new ArrayList<VolumeEntity>();
                }
                fxSoundEntities.add(fxVolumeEntity);
            }
        }
    }

    /**
     * Lists are emptied, not set to null. Type 1 clears music, voice, fx and soundEntities, as type
     * 1 adds to all three tracks; type 4 clears the fx list alone.
     */
    public void clearEntities(int soundType) {
        if (2 == soundType || 1 == soundType) {
            if (bgMusicEntities != null) {
                bgMusicEntities.clear();
            }
        }

        if (3 == soundType || 1 == soundType) {
            if (bgVoiceEntities != null) {
                bgVoiceEntities.clear();
            }
        }
        if (1 == soundType) {
            if (soundEntities != null) {
                soundEntities.clear();
            }
        }
        if (4 == soundType || 1 == soundType) {
            if (fxSoundEntities != null) {
                fxSoundEntities.clear();
            }
        }
    }

    public void clearAll() {
        clearEntities(1);
    }

    /**
     * For each requested list, takes the first entry whose start and end both include gTime and
     * converts it to an original-audio volume as 100 minus its volume. If music and voice both
     * match, the lower value wins, and fx is used only when neither matched; otherwise
     * defaultVolume is returned. Example: music volume 30 and voice volume 60 at gTime give 70 and
     * 40, so 40 is returned.
     */
    public int getVideoVolume(int gTime, int soundType, int defaultVolume) {
        LogUtil.info(TAG, "getVideoVolume time:" + gTime + " volumeType:" + soundType);

        int volume1 = -1;
        if ((2 == soundType || 1 == soundType)
                && bgMusicEntities != null && bgMusicEntities.size() > 0) {
            for (VolumeEntity fxVolume : bgMusicEntities) {
                if (fxVolume.startTime <= gTime && fxVolume.endTime >= gTime) {
                    volume1 = 100 - fxVolume.volume;
                    LogUtil.info(TAG, "muteErrDebug getVideoVolume music fxVolume:" + fxVolume.toString());
                    break;
                }
            }
        }

        int volume2 = -1;
        if ((3 == soundType || 1 == soundType)
                && bgVoiceEntities != null && bgVoiceEntities.size() > 0) {
            for (VolumeEntity fxVolume : bgVoiceEntities) {
                if (fxVolume.startTime <= gTime && fxVolume.endTime >= gTime) {
                    LogUtil.info(TAG, "muteErrDebug getVideoVolume voice fxVolume:" + fxVolume.toString());
                    volume2 = 100 - fxVolume.volume;
                    break;
                }
            }
        }

        int volume5 = -1;
        if ((4 == soundType || 1 == soundType)
                && fxSoundEntities != null && fxSoundEntities.size() > 0) {
            for (VolumeEntity fxVolume : fxSoundEntities) {
                if (fxVolume.startTime <= gTime && fxVolume.endTime >= gTime) {
                    LogUtil.info(TAG, "muteErrDebug getVideoVolume voice fxVolume:" + fxVolume.toString());
                    volume5 = 100 - fxVolume.volume;
                    break;
                }
            }
        }

        if (volume1 != -1 && volume2 != -1) {
            return Math.min(volume1, volume2);
        }

        if (volume1 != -1) {
            return volume1;
        }

        if (volume2 != -1) {
            return volume2;
        }

        // An fx match is reached only when no music or voice entry covers gTime, even if its value
        // is lower.
        if (volume5 != -1) {
            return volume5;
        }

        return defaultVolume;
    }

    /**
     * Sums the three track lists; soundEntities is not included.
     */
    public int getTotalCount() {
        int counts = 0;

        if (bgMusicEntities != null) {
            counts += bgMusicEntities.size();
        }

        if (bgVoiceEntities != null) {
            counts += bgVoiceEntities.size();
        }

        if (fxSoundEntities != null) {
            counts += fxSoundEntities.size();
        }
        return counts;
    }
    public int getBgMusicCount() {
    	return bgMusicEntities != null ? bgMusicEntities.size() : 0;
    }
    public int getBgVoiceCount() {
    	return bgVoiceEntities != null ? bgVoiceEntities.size() : 0;
    }
    public int getFxSoundCount() {
    	return fxSoundEntities != null ? fxSoundEntities.size() : 0;
    }
    /* Returns whether the mux needs per-clip volume adjustment */
    public boolean hasDifferentVolumes() {
        // Starts true, so the early return and the final mixed-volume branch both report that
        // per-clip adjustment is needed.
        boolean hasDiff = true;
        // Needs player set by setRenderer; the duration is scaled by 1000 to compare with the
        // entity spans summed below.
        int videoDuration = (int)(player.getTotalDuration() * 1000);
        boolean isMuteExceptSound = false;
        ArrayList<String> volumes = new ArrayList<String>();

        ArrayList<MediaClip2> mediaClips = player.getMediaDatabase().getClipList();
        // An empty but non-null clip list leaves isMuteExceptSound true and also returns true.
        if(null != mediaClips){
            isMuteExceptSound = true;
            for(MediaClip2 clip: mediaClips){
                if(clip.type == MediaType.Image){
                    continue;
                }else{
                    isMuteExceptSound = false;
                    break;
                }
            }
            // Only images, or videos muted outside the sound areas
            if(isMuteExceptSound || player.getMediaDatabase().isVideosMuteExceptSoundArea){
                return true;
            }
        }
        int count1 = 0;
        int total1 = 0;
        if ((bgMusicEntities != null) && bgMusicEntities.size() > 0) {
            for (VolumeEntity entity : bgMusicEntities) {
                count1++;
                // Distinct volumes from all three tracks are kept as strings, which is why the
                // checks below compare against "50".
                if (!volumes.contains("" + entity.volume)) {
                    volumes.add("" + entity.volume);
                }
                total1 += (entity.endTime - entity.startTime);
            }
        }

        int count3 = 0;
        int total3 = 0;
        if ((bgVoiceEntities != null) && (bgVoiceEntities.size() > 0)) {
            for (VolumeEntity entity : bgVoiceEntities) {
                count3++;
                if (!volumes.contains("" + entity.volume)) {
                    volumes.add("" + entity.volume);
                }
                total3 += (entity.endTime - entity.startTime);
            }
        }

        int count5 = 0;
        int total5 = 0;
        if ((fxSoundEntities != null) && (fxSoundEntities.size() > 0)) {
            for (VolumeEntity entity : fxSoundEntities) {
                count5++;
                if (!volumes.contains("" + entity.volume)) {
                    volumes.add("" + entity.volume);
                }
                total5 += (entity.endTime - entity.startTime);
            }
        }

        int total = count1 + count3 + count5;

        if(total == 0){
                hasDiff = false;
                MobclickAgent.onEvent(VideoEditorApplication.appContext, "DIFF_VOLUME_NO_MUSIC_OR_SOUND_CLIP");
        }else if (volumes.size() == 1 && volumes.contains("50")) {
                hasDiff = false;
                MobclickAgent.onEvent(VideoEditorApplication.appContext, "DIFF_VOLUME_MUSIC_OR_SOUND_50");
        } else if(volumes.size() == 1 && (count1 != 0 && count3 == 0 && count5 == 0
                    || count1 == 0 && count3 != 0 && count5 == 0
                    || count1 == 0 && count3 == 0 && count5 != 0)){
                if(total1+total3+total5+10 >= videoDuration){
                    hasDiff = false;
                }
                MobclickAgent.onEvent(VideoEditorApplication.appContext, "DIFF_VOLUME_MUSIC_OR_SOUND_NOT_50");
        } else {
                MobclickAgent.onEvent(VideoEditorApplication.appContext, "DIFF_VOLUME_CONTAINS_MUSIC_OR_SOUND");
        }

        return hasDiff;
    }

    /**
     * Sorts the list in place with TimeComparator(1); getVideoVolume's first match,
     * isEndFadeActive's last element and fillFadeInfo's output order all follow this ordering.
     */
    public void sortByStartTime(ArrayList<VolumeEntity> fxVolumeEntities) {
        Collections.sort(fxVolumeEntities, new TimeComparator(1));
    }

    // Check if gradual volume exists
    boolean hasGradualVolume()
    {
    	// Always false unless FxConfig.snapToGrid is set; otherwise true when any music or voice
    	// entity isLongDuration. The fx list is not checked.
    	if (!FxConfig.snapToGrid) {
    		return false;
    	}
    	
    	// Check bgMusicEntities
    	if (bgMusicEntities != null) {
	    	int size = bgMusicEntities.size();
	    	for (int i = 0; i < size; ++i) {
	    		VolumeEntity entity = bgMusicEntities.get(i);
	    		if (entity.isLongDuration()) {
	    			return true;
	    		}
	    	}
    	}
    	
    	// Check bgVoicesEntities
    	if (bgVoiceEntities != null) {
    		int size = bgVoiceEntities.size();
	    	for (int i = 0; i < size; ++i) {
	    		VolumeEntity entity = bgVoiceEntities.get(i);
	    		if (entity.isLongDuration()) {
	    			return true;
	    		}
	    	}
    	}
    	
    	return false;
    }
    
    /**
     * With snapToGrid on, true only when the last music entity after sorting is medium duration
     * and ends no more than 500 before the video end, or after it. Example: videoDuration 60000
     * and endTime 59600 give 59600 - 60000 + 500 = 100, which is at least 0, so true.
     */
    public boolean isEndFadeActive() {
    	if (!FxConfig.snapToGrid) {
    		return false;
    	}
    	
    	// Fade Out
    	if (bgMusicEntities != null && bgMusicEntities.size() > 0) {
    		VolumeEntity musicEntity = bgMusicEntities.get(bgMusicEntities.size() - 1);
    		int videoDuration = (int)(player.getTotalDuration() * 1000);
    		if (musicEntity.isMediumDuration() && (musicEntity.endTime - videoDuration + 500) >= 0) {
    			return true;
    		}
    	}
    	
    	return false;
    }

    public void fillMuxInfo(AudioVideoMuxInfo data) {
    	// hasDifferentVolumes runs first on every call, so its analytics event fires each time the
    	// mux info is filled. The fade duration below is fixed at 2000 whatever the entities hold.
    	boolean mHasDiffrentVolume = hasDifferentVolumes();
        if (isEndFadeActive() || hasGradualVolume()) {
            data.EnableGradualVolume = 1;
        } else {
        	data.EnableGradualVolume = 0;
        }
        data.GraduleVolumeDuration = 2000;
    	
        if (!mHasDiffrentVolume) {
        	// When no adjustment is needed only this flag is written; the counts and per-entity
        	// lists on data stay untouched.
        	data.HaveMultiVolumeAdjust = 0;
        } else {
        	data.HaveMultiVolumeAdjust = 1;
            // The four lists of each track are only appended to, so they must already exist on
            // data; entry i of each list describes the same entity.
            data.BMVolumeMultiAdjustNum = getBgMusicCount();
            data.BVVolumeMultiAdjustNum = getBgVoiceCount();
            data.FXSoundVolumeMultiAdjustNum = getFxSoundCount();    
            LogUtil.info("JNIMsg", "data.FXSoundVolumeMultiAdjustNum = " + data.FXSoundVolumeMultiAdjustNum);
            
            if(bgMusicEntities != null){
            	int size = bgMusicEntities.size();
            	if (size > 50) {
            		LogUtil.warn(TAG, "audio multiple clip nums must not exceed 50");
            	}
            	
            	for (int i = 0; i < size; ++i) {
            		VolumeEntity entity = bgMusicEntities.get(i);
            		if (i < 50) {		// only the first 50 entries are written
	            		data.BGMusicMultiVolume.add("" + entity.volume);
		                // The original audio under the music gets 100 minus the music volume, as
		                // in getVideoVolume: volume 70 writes "70" here and "30" to the
		                // original-audio list.
		                data.OrignAudioMultiVolumeToBM.add("" + (100 - entity.volume));
		                data.BMTrimMultiStartTime.add("" + entity.startTime);
		                data.BMTrimMultiEndTime.add("" + entity.endTime);
            		}
            	}
            }
            
            if(bgVoiceEntities != null){
            	int size = bgVoiceEntities.size();
            	if (size > 50) {
            		LogUtil.warn(TAG, "audio multiple clip nums must not exceed 50");
            	}
            	
            	for (int i = 0; i < size; ++i) {
            		VolumeEntity entity = bgVoiceEntities.get(i);
            		if (i < 50) {		// only the first 50 entries are written
		                data.BGVoiceMultiVolume.add("" + entity.volume);
		                data.OrignAudioMultiVolumeToBV.add("" + (100 - entity.volume));
		                data.BVTrimMultiStartTime.add("" + entity.startTime);
		                data.BVTrimMultiEndTime.add("" + entity.endTime);
            		}
            	}
            }
            
            if(fxSoundEntities != null){
            	int size = fxSoundEntities.size();
            	if (size > 50) {
            		LogUtil.warn(TAG, "audio multiple clip nums must not exceed 50");
            	}
            	
            	for (int i = 0; i < size; ++i) {
            		VolumeEntity entity = fxSoundEntities.get(i);
            		if (i < 50) {		// only the first 50 entries are written
                        data.FXSoundMultiVolume.add("" + entity.volume);
                        data.OrignAudioMultiVolumeToFX.add("" + (100 - entity.volume));
                        data.FXSoundTrimMultiStartTime.add("" + entity.startTime);
                        data.FXSoundTrimMultiEndTime.add("" + entity.endTime);
            		}
            	}
            }
        }
        // Fade windows are added whether or not per-clip volume adjustment was enabled above.
        if (AppSettings.isAudioFadeEnabled(VideoEditorApplication.getInstance())) {
        	fillFadeInfo(data);
        }
    }
    
    /**
     * @category Gradual Volume
     */
    public boolean applyGradualVolume(final MediaPlayer mp, final SoundEntity soundEntity, final int musicType, final int fadeType) {
    	// Returns true only once a fade thread has been started; the do/while(false) block lets
    	// each failed check break out to return false. musicType 1 selects music and 2 selects
    	// voice; any other value finds no list.
    	boolean retRes = false;
    	do {
	    	if (mp == null || soundEntity == null) {
	    		LogUtil.info(null, "AudioTest FxVolumeManager gradualVolume player:" + mp + " soundEntity:" + soundEntity);
	    		break;
	    	}
	    	
	    	if (!AppSettings.isAudioFadeEnabled(VideoEditorApplication.getInstance())) {
	    		retRes = false;
	    		LogUtil.info(null, "AudioTest FxVolumeManager gradualVolume return fadeStatus:false");
	    		break;
	    	}
	    	
	    	// Select list
	    	ArrayList<VolumeEntity> fxVolumeEntities = null;
	    	if (musicType == 1) {
	    		fxVolumeEntities = bgMusicEntities;
	    	} else if (musicType == 2) {
	    		fxVolumeEntities = bgVoiceEntities;
	    	}
	    	if (fxVolumeEntities == null) { 
	    		retRes = false;
	    		LogUtil.info(null, "AudioTest FxVolumeManager gradualVolume return fxVolumeEntities:" + fxVolumeEntities);
	    		break;
	    	}
	    	
	    	VolumeEntity volumeEntity = null;
	    	int size = fxVolumeEntities.size();
	    	for (int i = 0; i < size; ++i) {
	    		VolumeEntity candidate = fxVolumeEntities.get(i);
	    		// The SoundEntity must match one entity exactly on start, end, path ignoring case,
	    		// and a volume equal to 100 - musicset_video; only a long-duration match gets a
	    		// fade.
	    		if (soundEntity.gVideoStartTime == candidate.startTime 
	    				&& candidate.endTime == soundEntity.gVideoEndTime
	    				&& candidate.path.equalsIgnoreCase(soundEntity.path)
	    				&& candidate.volume == (100 - soundEntity.musicset_video)) {
	    			volumeEntity = candidate;
	    			break;
	    		}
	    	}
	    	
	    	if (volumeEntity == null || !volumeEntity.isLongDuration()) {
	    		retRes = false;
	    		LogUtil.info(null, "AudioTest FxVolumeManager gradualVolume return fxVolumeEntity:" + volumeEntity);
	    		break;
	    	}
	    	
	    	// Sets the starting volume before the thread runs: fadeType 1 starts silent for a
	    	// fade-in, and 2 starts at the full target (100 - musicset_video) / 100 and only fades
	    	// out.
	    	switch (fadeType) {
	    	case 1:
	    		LogUtil.info(null, "AudioTest FxVolumeManager gradualVolume volume1:" + 0);
	    		mp.setVolume(0, 0);
	    		break;
	    	case 2:
	    		LogUtil.info(null, "AudioTest FxVolumeManager gradualVolume volume2:" + (100 - soundEntity.musicset_video)/100.0f);
	    		mp.setVolume((100 - soundEntity.musicset_video)/100.0f, (100 - soundEntity.musicset_video)/100.0f);
	    		break;
	    	
	    	default:
	    		break;
	    	}
	    	
	    	final VolumeEntity entity = volumeEntity;
	    	// Each call creates a new executor whose task polls the render time every 100 ms. The
	    	// loop ends when player is null, when render time leaves the clip's range during the
	    	// falling phase, or on any exception, including an interrupted sleep or an
	    	// IllegalStateException from the MediaPlayer.
	    	ExecutorFactory.createExecutor(1).execute(new Runnable(){
				@Override
				public void run() {
					final int SLEEP_TIME = 100;
					boolean up = true;
					switch (fadeType) {
					case 2:
						up = false;
						break;

					default:
						break;
					}
					int rendTime = 0;
					while (true) {
						if (player == null) {
							return;
						}
						rendTime = (int)(player.getRenderTime() * 1000);
						LogUtil.info(null, "AudioTest FxVolumeManager gradualVolume rendTime:" + rendTime + " gStart:" + soundEntity.gVideoStartTime + " gEnd:" + soundEntity.gVideoEndTime);
						// While still rising, being outside the range does not stop the loop; only
						// after up turns false does it return.
						if (player != null && (soundEntity.gVideoStartTime > rendTime || rendTime > soundEntity.gVideoEndTime)) {
							LogUtil.info(null, "AudioTest FxVolumeManager gradualVolume return rendTime:" + rendTime);
							if (!up) {
								return;
							}
						}
						
						try {
							LogUtil.info(null, "AudioTest FxVolumeManager gradualVolume curTime:" + 0);
							float rate = 0.0f;
							
							// Rising phase: rate is the time since start over
							// startGradualChangeTime; once past it, rate is 1 and the phase
							// switches to falling. Example: volume 80, startGradualChangeTime 2000
							// and 500 after start give rate 0.25 and a player volume of 80 * 0.25
							// / 100 = 0.2.
							if (up) {
								int scale = rendTime - soundEntity.gVideoStartTime;
								if (scale > (entity).startGradualChangeTime) {
									rate = 1.0f;
									up = false;
								} else {
									rate = 1.0f * scale / (entity).startGradualChangeTime;
								}
							} else {
								// Falling phase: the volume is left alone until less than
								// endGradualChangeTime remains, then scales down linearly to 0 at
								// the end. Example: 1000 left of 2000 gives rate 0.5.
								int scale = soundEntity.gVideoEndTime - rendTime;
								if (scale >= (entity).endGradualChangeTime) {
									Thread.sleep(SLEEP_TIME);
									continue;
								} else {
									rate = 1.0f * scale / (entity).endGradualChangeTime;
								}
							}
							float volume3 = (entity).volume * rate / 100;
							LogUtil.info(null, "AudioTest FxVolumeManager gradualVolume volume3:" + volume3 + " rate:" + rate + " isUp:" + up);
							mp.setVolume(volume3, volume3);
							Thread.sleep(SLEEP_TIME);
						} catch (IllegalStateException e) {
							LogUtil.info(null, "AudioTest FxVolumeManager gradualVolume IllegalStateException ");
							e.printStackTrace();
							break;
						} catch (Exception e) {
							LogUtil.info(null, "AudioTest FxVolumeManager gradualVolume Exception ");
							e.printStackTrace();
							break;
						}
					}
				}
			});
	    	
	    	retRes = true;
    	} while(false);
    	
    	return retRes;
    }
    
    public void setFadeEnabled(int presetType, boolean enabled) {
    	// presetType 1 sets the music flag and 2 sets the voice flag; other values are ignored.
    	if (presetType == 1) {
    		bgMusicFadeEnabled = enabled;
    	} else if (presetType == 2) {
    		voiceFadeEnabled = enabled;
    	}
    }
    
    public static void onPlayerPrepared(final MediaPlayer mp) {
    }
    
    /**
     * Writes fade windows for music entities only, in seconds as strings. Entries with a null path
     * or the default music path (compared ignoring case) are skipped, and the rest are copied into
     * a new list before sorting.
     */
    public void fillFadeInfo(AudioVideoMuxInfo data) {
        if (bgMusicEntities == null || bgMusicEntities.size() == 0) {
            // With no music, only the count is reset; the four lists on data are left as they
            // were.
            data.AudioFadeNum = 0;
            return;
        }
        
        ArrayList<VolumeEntity> fxVolumeEntities = new ArrayList<VolumeEntity>();
        for (VolumeEntity entity : bgMusicEntities) {
        	if (entity.path != null && !entity.path.equalsIgnoreCase(AppSettings.getDefaultMusicPath())) {
        		fxVolumeEntities.add(entity);
        	}
        }
         //Sort fxVolumeEntities by start time
        sortByStartTime(fxVolumeEntities);
        
        int size = fxVolumeEntities.size();
        
        // Resets the count and empties or creates all four lists, so repeated calls on the same
        // data do not pile up entries.
        data.AudioFadeNum = 0;        
        if (data.AudioFadeInStartTime == null) {
        	data.AudioFadeInStartTime = new ArrayList<String>();
        } else {
        	data.AudioFadeInStartTime.clear();
        }
        if (data.AudioFadeInEndTime == null) {
        	data.AudioFadeInEndTime = new ArrayList<String>();
        } else {
        	data.AudioFadeInEndTime.clear();
        }
        if (data.AudioFadeOutStartTime == null) {
        	data.AudioFadeOutStartTime = new ArrayList<String>();
        } else {
        	data.AudioFadeOutStartTime.clear();
        }
        if (data.AudioFadeOutEndTime == null) {
        	data.AudioFadeOutEndTime = new ArrayList<String>();
        } else {
        	data.AudioFadeOutEndTime.clear();
        }
        
        boolean hasFadeCount = false;		// for statistics
        // Writes at most 20 entities, one entry per list each, so AudioFadeNum equals the entries
        // written and index i of every list refers to the same entity.
        for (int i = 0; i < size && i < 20; ++i) {
        	VolumeEntity entity = fxVolumeEntities.get(i);
        	data.AudioFadeNum++;
        		
        	// Example: start 1000, end 9000 and both gradual times 2000 give fade-in "1.0" to
        	// "3.0" and fade-out "7.0" to "9.0". Entities that are not long duration get
        	// zero-length windows at start and end, so no fade.
        	if (entity.path != null && entity.isLongDuration()) {
        		hasFadeCount = true;	// for statistics
        		data.AudioFadeInStartTime.add("" + entity.startTime / 1000.0f);
        		data.AudioFadeInEndTime.add("" + (entity.startTime + entity.startGradualChangeTime) / 1000.0f);
        		data.AudioFadeOutEndTime.add("" + entity.endTime / 1000.0f);
        		data.AudioFadeOutStartTime.add("" + (entity.endTime - entity.endGradualChangeTime) / 1000.0f);
        	} else {
        		data.AudioFadeInStartTime.add("" + entity.startTime / 1000.0f);
        		data.AudioFadeInEndTime.add("" + entity.startTime / 1000.0f);
        		data.AudioFadeOutStartTime.add("" + entity.endTime / 1000.0f);
        		data.AudioFadeOutEndTime.add("" + entity.endTime / 1000.0f);
        	}
        	
        	LogUtil.info(TAG, "JNIMsg i:" + i + " AudioFadeNum:" + data.AudioFadeNum 
        			+ " FadeIn:[" + data.AudioFadeInStartTime.get(i) + "," + data.AudioFadeInEndTime.get(i)
        			+ "] FadeOut:[" + data.AudioFadeOutStartTime.get(i) + "," + data.AudioFadeOutEndTime.get(i) + "]");
        }
        
        // One analytics event per call, telling whether any written entity had a real fade.
        if (hasFadeCount) {
        	MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "OUTPUT_MUSIC_WITH_MUSIC_FADE");
        } else {
        	MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "OUTPUT_MUSIC_WITHOUT_MUSIC_FADE");
        }
    }
}
