// Stand-in for the native muxer's parameter holder (org.stagex.danmaku): the volume and fade
// fields FxVolumeManager fills. Times and volumes are strings, one list entry per sound.
package org.stagex.danmaku.player;

import java.util.ArrayList;

public class AudioVideoMuxInfo {

    public int EnableGradualVolume;
    public int GraduleVolumeDuration;
    public int HaveMultiVolumeAdjust;

    public int BMVolumeMultiAdjustNum;
    public ArrayList<String> BGMusicMultiVolume = new ArrayList<String>();
    public ArrayList<String> OrignAudioMultiVolumeToBM = new ArrayList<String>();
    public ArrayList<String> BMTrimMultiStartTime = new ArrayList<String>();
    public ArrayList<String> BMTrimMultiEndTime = new ArrayList<String>();

    public int BVVolumeMultiAdjustNum;
    public ArrayList<String> BGVoiceMultiVolume = new ArrayList<String>();
    public ArrayList<String> OrignAudioMultiVolumeToBV = new ArrayList<String>();
    public ArrayList<String> BVTrimMultiStartTime = new ArrayList<String>();
    public ArrayList<String> BVTrimMultiEndTime = new ArrayList<String>();

    public int FXSoundVolumeMultiAdjustNum;
    public ArrayList<String> FXSoundMultiVolume = new ArrayList<String>();
    public ArrayList<String> OrignAudioMultiVolumeToFX = new ArrayList<String>();
    public ArrayList<String> FXSoundTrimMultiStartTime = new ArrayList<String>();
    public ArrayList<String> FXSoundTrimMultiEndTime = new ArrayList<String>();

    public int AudioFadeNum;
    public ArrayList<String> AudioFadeInStartTime;
    public ArrayList<String> AudioFadeInEndTime;
    public ArrayList<String> AudioFadeOutStartTime;
    public ArrayList<String> AudioFadeOutEndTime;
}
