/*
 * Lets the user browse three pages of music lists, preview a track on one MediaPlayer shared by
 * all pages, and send the chosen sound or a mute/cancel change back to the caller. A radio bar
 * follows the pager, and a sliding indicator shows which tab is selected. Playback starts from
 * onResult with result 1. A daemon Timer task then polls the player every 100 ms and posts the
 * position to a main-thread Handler, which passes it to the visible page's musicPlayer. When the
 * position reaches musicEnd, the task seeks back to musicStart or pauses. The media database and
 * the activity are held in static fields, so the static cancelMusic and toggleOriginalVoice can
 * change the database, set result 12 and finish the activity.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.xvideostudio.videoeditor.activity.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.model.FxSoundEntity;
import media.video.music.slideshow.effect.model.MusicInfo;
import media.video.music.slideshow.effect.material.MusicListFragment;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.MusicSettingHelper;
import media.video.music.slideshow.effect.util.StatisticsUtil;

import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * The activity itself is the pager listener, the radio group listener and the MusicSettingHelper
 * result receiver, so every navigation and playback event comes back into this one instance.
 */
public class MusicActivityNew extends BaseActivity implements MediaPlayer.OnCompletionListener,
		ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		MusicSettingHelper.ResultListener {
	/**
	 * Read in onResume: when set, it is handed to the local page's selectMusic after 100 ms and
	 * then cleared; onDestroy clears it as well.
	 */
	public static MusicInfo currentMusic;
	/**
	 * Checked in onResume together with currentMusic; when true and the local page has not been
	 * built yet, the activity relaunches itself instead of selecting the track.
	 */
	public static boolean isSelectFileAudio = false;

	private final String tag = "MusicActivityNew";
	private Toolbar toolbar;
	private String[] tabTitles;
	private ViewPager viewPager;
	private ImageView navIndicator;
	private RadioGroup navBar;
	/**
	 * Static so the static methods can reach it; reassigned from the "serializableImgData" extra
	 * on each onCreate and may be null.
	 */
	private static MediaDatabase mediaDatabase;
	/**
	 * soundList, selectedSound, renderTime and clipIndex are filled in onResult case 2 only when
	 * the field resultCode is not 12; onCreate clears soundList and selectedSound.
	 */
	public static ArrayList<SoundEntity> soundList = null;
	public static SoundEntity selectedSound;
	public static float renderTime = 0;
	public static int clipIndex = 0;

	/**
	 * True only when the database exists and its sound list is non-empty; each page gets it
	 * through setShowClearAction.
	 */
	private boolean hasSoundList;
	/**
	 * Both codes default to 1 and are overwritten from intent extras; requestCode 12 resets the
	 * indicator margin on the first tab check, and resultCode 12 picks the branch in onResult case
	 * 2.
	 */
	private int requestCode = 1;
	private int resultCode = 1;
	/**
	 * Left x of the last selected tab, used as the start of the next indicator translation.
	 */
	private int indicatorOffset = 0;
	private boolean firstLaunch = true;

	private MusicListFragment localFragment, historyFragment, preloadFragment;
	/**
	 * Static so the static methods can call setResult, finish and the analytics events on it; set
	 * in onCreate.
	 */
	private static Context context;

	private MediaPlayer mediaPlayer;
	private Handler progressHandler;
	private final int initialPage = 0;

	/**
	 * Playback window in milliseconds, set by onResult with result 1 or 3 and compared against the
	 * player position by PlaybackTimerTask.
	 */
	private int musicStart;
	private int musicEnd;
	/**
	 * Set only when onPause paused a playing track, so onResume restarts only what it paused.
	 */
	boolean pausedPlaying = false;

	private Timer playbackTimer = null;
	private PlaybackTimerTask playbackTask = null;
	private final int progressIntervalMs = 100;
	private ViewGroup.MarginLayoutParams indicatorParams;
	/**
	 * Decides whether reaching musicEnd seeks back to musicStart or pauses; also passed to
	 * setLooping.
	 */
	boolean loopPlayback = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are not restored from the saved state: they take their source and the shared
		// player only through the pager's getItem, which builds them anew.
		super.onCreate(null);
		// The layout must be set before initViews looks up its views.
		setContentView(R.layout.music_activity_new);

		final String tag = MusicActivityNew.class.getSimpleName();
		LogUtil.info(tag, "xxw onCreate===>");

		mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra(
				"serializableImgData");
		if (mediaDatabase != null) {
			hasSoundList = mediaDatabase.getSoundList() != null
					&& mediaDatabase.getSoundList().size() > 0 ? true : false;
		}

		// If an extra is absent, the field's current value (1) is kept.
		requestCode = getIntent().getIntExtra("REQUEST_CODE", requestCode);
		resultCode = getIntent().getIntExtra("RESULT_CODE", resultCode);
		firstLaunch = true;
		// These statics outlive any single instance, so they are cleared here to avoid acting on a
		// previous session's selection.
		selectedSound = null;
		soundList = null;

		// The player is created before initViews, so pages built by the adapter receive a non-null
		// shared player; initHandler then reads viewPager, which initViews has just assigned.
		initMediaPlayer();
		context = this;
		initViews();
		initHandler();
		Tools.init();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		LogUtil.info(tag, "xxw onSaveInstanceState===>"+isSelectFileAudio);
		super.onSaveInstanceState(outState);
	}

	public void initViews() {
		final View.OnClickListener showWarning = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				finish();
			}
		};
		toolbar = (Toolbar) findViewById(media.video.music.slideshow.effect.R.id.toolbar);
		toolbar.setTitle(getResources()
				.getText(R.string.toolbox_music));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_cross_white);
		// setElevation exists only from API 21, so the guard keeps older devices from calling it;
		// elevation 0 removes the app bar shadow.
		if (Build.VERSION.SDK_INT >= 21) {
			View elevationView = findViewById(media.video.music.slideshow.effect.R.id.appbar_layout);
			elevationView.setElevation(0);
		}

		// The title order fixes the page indices used everywhere: 0 preload, 1 local, 2 history,
		// matching getItem, onPageSelected, onCheckedChanged and the handler.
		tabTitles = new String[] { getResources().getString(R.string.music_preload),
				getResources().getString(R.string.music_my_local),
				getResources().getString(R.string.music_history) };

		viewPager = (ViewPager) findViewById(media.video.music.slideshow.effect.R.id.viewPager);
		// With three titles the limit is 2, so all three pages are kept alive together and the
		// fragment fields stay usable by the handler and onBackPressed.
		viewPager.setOffscreenPageLimit(tabTitles.length - 1);

		navIndicator = (ImageView) findViewById(media.video.music.slideshow.effect.R.id.music_nav_indicator);
		navBar = (RadioGroup) findViewById(media.video.music.slideshow.effect.R.id.music_nav_bar);
		navBar.setOnCheckedChangeListener(this);

		// The indicator is one tab wide; for example, a 1080 px wide screen gives 1080 / 3 = 360
		// px.
		final int indicatorWidth = (int) (Tools.getScreenSize(this)[0] / tabTitles.length);

		indicatorParams = (ViewGroup.MarginLayoutParams) navIndicator
				.getLayoutParams();
		indicatorParams.width = indicatorWidth;

		final MusicPagerAdapter adapter = new MusicPagerAdapter(
				getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		if (requestCode == 12) {
			navIndicator.setLayoutParams(indicatorParams);
			viewPager.setCurrentItem(0);
		} else {
			navIndicator.setLayoutParams(indicatorParams);
			viewPager.setCurrentItem(0);
		}

		// Registered after setCurrentItem(0), so the initial selection does not fire
		// onPageSelected.
		viewPager.setOnPageChangeListener(this);
	}

	protected void initHandler() {
		// Created on the main thread in onCreate, so messages sent from the Timer thread are
		// handled on the UI thread where the page views can be touched.
		progressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The only message is what 0, carrying the position in arg1 and the duration in
				// arg2.
				switch (msg.what) {
				case 0:
					// Progress goes only to the player view of the page currently shown; pages
					// that are not built yet or have no musicPlayer are skipped.
					switch (viewPager.getCurrentItem()) {
					case 0:
						if (preloadFragment != null && preloadFragment.musicPlayer != null) {
							int time = msg.arg1;
							preloadFragment.musicPlayer.updateProgress(time);
						}
						break;
					case 1:
						if (localFragment != null && localFragment.musicPlayer != null) {
							int time = msg.arg1;
							localFragment.musicPlayer.updateProgress(time);
						}
						break;
					case 2:
						if (historyFragment != null
								&& historyFragment.musicPlayer != null) {
							int time = msg.arg1;
							historyFragment.musicPlayer.updateProgress(time);
						}
						break;
					}

					break;
				}
			}
		};
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Mirrors a swipe into the radio bar; check then calls onCheckedChanged, which moves the pager
	 * to the same page and animates the indicator.
	 */
	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			navBar.check(media.video.music.slideshow.effect.R.id.music_nav_preload);
			break;
		case 1:
			navBar.check(media.video.music.slideshow.effect.R.id.music_nav_local);
			break;
		case 2:
			navBar.check(media.video.music.slideshow.effect.R.id.music_nav_history);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unknown id leaves index at 0, the preload page.
		int index = 0;
		switch (checkedId) {
		case media.video.music.slideshow.effect.R.id.music_nav_preload:
			index = 0;
            MobclickAgent.onEvent(context, "CLICK_MUCISCONFIG_PRELOAD");
			break;
		case media.video.music.slideshow.effect.R.id.music_nav_local:
			index = 1;
            MobclickAgent.onEvent(context, "CLICK_MUCISCONFIG_LOCAL");
			break;
		case media.video.music.slideshow.effect.R.id.music_nav_history:
			index = 2;
            MobclickAgent.onEvent(context, "CLICK_MUCISCONFIG_HISTORY");
			break;
		}
		viewPager.setCurrentItem(index, true);

		// Moves only along x, from the previous tab's left to the new one; for example, going from
		// tab 0 to tab 1 on a 1080 px screen animates 0 to 360.
		final TranslateAnimation anim = new TranslateAnimation(indicatorOffset,
				navBar.getChildAt(index).getLeft(), 0, 0);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
		// The layout margin is not updated, so fillAfter is what keeps the indicator at the end
		// position after the animation.
		anim.setFillAfter(true);

		// On the very first check when requestCode is 12, the left margin is set to 0 so the
		// translation starts from the bar's left edge.
		if (firstLaunch && requestCode == 12) {
			indicatorParams.leftMargin = 0;
			navIndicator.setLayoutParams(indicatorParams);
		}

		firstLaunch = false;
		navIndicator.startAnimation(anim);

		// Stored after the animation starts, so the next check animates from this tab.
		indicatorOffset = navBar.getChildAt(index).getLeft();

	}

	@Override
	public void onClick(View v) {
		finish();
	}

	public void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();
	}

	/**
	 * Stops and resets the shared player, loads the file synchronously, and replaces the progress
	 * poll with a fresh task that starts at once.
	 */
	public void playMusic(String filepath) {
		try {
			if (mediaPlayer != null) {
				try {
					mediaPlayer.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// reset returns the player to the idle state, which setDataSource requires after any
			// earlier playback.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(filepath);
			// prepare blocks until the file is ready.
			mediaPlayer.prepare();
			//调整音量大小
			mediaPlayer.setVolume(1.0f, 1.0f);
			mediaPlayer.setLooping(loopPlayback);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					LogUtil.debug("MediaPlayer", "Music onPrepared()1");
					mediaPlayer.start();
					if (musicEnd == 0) {
						musicEnd = mediaPlayer.getDuration();
					}
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					LogUtil.error("MediaPlayer", "Music onError()1");
					return false;
				}
			});
			// The Timer is a daemon and is created once, then reused for every track.
			if (playbackTimer == null) {
				playbackTimer = new Timer(true);
			}
			if (playbackTimer != null) {
				// The previous task is cancelled so only one poll runs at a time; purge drops
				// cancelled tasks from the queue.
				playbackTimer.purge();
				if (playbackTask != null) {
					playbackTask.cancel();
					playbackTask = null;
				}
			}
			playbackTask = new PlaybackTimerTask();
			// First run with no delay, then every progressIntervalMs (100 ms).
			playbackTimer.schedule(playbackTask, 0, progressIntervalMs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds each page with this activity, the shared player and a number (2, 1, 2), and stores it
	 * in the matching field that the handler, onResume and onBackPressed read.
	 */
	class MusicPagerAdapter extends FragmentPagerAdapter {

		public MusicPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions outside 0 to 2 return null; getCount limits positions to the three titles.
			Fragment fragment = null;
			switch (position) {
			case 0:
				preloadFragment = new MusicListFragment(MusicActivityNew.this, mediaPlayer,
						2);
				preloadFragment.setShowClearAction(hasSoundList);
				fragment = preloadFragment;
				break;
			case 1:
				localFragment = new MusicListFragment(MusicActivityNew.this, mediaPlayer,
						1);
				localFragment.setShowClearAction(hasSoundList);
				fragment = localFragment;
				break;
			case 2:
				historyFragment = new MusicListFragment(MusicActivityNew.this, mediaPlayer,
						2);
				historyFragment.setShowClearAction(hasSoundList);
				fragment = historyFragment;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

	}

	/**
	 * Only request 1003 with non-null data is handled: the data goes back to the caller with the
	 * database attached and result 12, and the activity finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		final String tag = MusicActivityNew.class.getSimpleName();
		LogUtil.info(tag, "xxw onActivityResult requestCode:" + requestCode + "  resultCode:" + resultCode + " isSelectFileAudio:" + isSelectFileAudio);
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null){
			if (requestCode == 1003) {
				data.putExtra("serializableImgData", mediaDatabase);
				setResult(12, data);
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		try {
			// Only a player that is actually playing is paused and flagged.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				pausedPlaying = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			if (mediaPlayer != null && pausedPlaying == true) {
				mediaPlayer.start();
				pausedPlaying = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		final String tag = MusicActivityNew.class.getSimpleName();
		LogUtil.info(tag, "xxw onResume===>"+isSelectFileAudio);
		super.onResume();

        if (currentMusic != null && viewPager != null) {
        	LogUtil.info(tag, "xxw onResume2===>"+viewPager.getCurrentItem());
        	// With no local page yet, the activity relaunches itself through its own intent marked
        	// REQUEST_CODE 12 and finishes this instance.
        	if (isSelectFileAudio && localFragment == null) {
        		LogUtil.info(tag, "xxw onResume3===>");
         		getIntent().putExtra("REQUEST_CODE", 12);
        		startActivityForResult(getIntent(), 1);
        		isSelectFileAudio = false;
        		MusicActivityNew.this.finish();
        	}else{
        		// Selection waits 100 ms, then currentMusic and isSelectFileAudio are cleared
        		// whether or not a local page exists.
        		viewPager.postDelayed(new Runnable() {
        			@Override
        			public void run() {
        				if (localFragment != null) {
        					localFragment.selectMusic(currentMusic);
        				}
        				currentMusic = null;
        				isSelectFileAudio = false;
        			}
        		}, 100);
        	}
        }
	}

	@Override
	public void onBackPressed() {
		// Back first dismisses a showing player view, checked in order preload, local, history;
		// the activity leaves only when none of them is showing.
		if (preloadFragment != null && preloadFragment.musicPlayer != null && preloadFragment.musicPlayer.isShowing()) {
			preloadFragment.musicPlayer.dismiss();
		} else if (localFragment != null && localFragment.musicPlayer != null
				&& localFragment.musicPlayer.isShowing()) {
			localFragment.musicPlayer.dismiss();
		} else if (historyFragment != null
				&& historyFragment.musicPlayer != null
				&& historyFragment.musicPlayer.isShowing()) {
			historyFragment.musicPlayer.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled before the player is released, so no further poll reaches the
		// released player.
		if (playbackTimer != null) {
			playbackTimer.cancel();
			playbackTimer = null;
			playbackTask = null;
		}
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The statics are reset so a later instance does not pick up this session's pending
		// selection.
		currentMusic = null;
		isSelectFileAudio = false;

		final String tag = MusicActivityNew.class.getSimpleName();
		LogUtil.info(tag, "xxw onDestroy===>");
		super.onDestroy();
	}

	@Override
	public void onStop() {
		final String tag = MusicActivityNew.class.getSimpleName();
		LogUtil.info(tag, "xxw onStop===>");
		super.onStop();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp != null) {
			mp.stop();
		}
	}

	/**
	 * Runs on the Timer thread: reports position and duration to the handler, then enforces the
	 * end of the window.
	 */
	private class PlaybackTimerTask extends TimerTask {
		@Override
		public void run() {
			try {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					int time = mediaPlayer.getCurrentPosition();
					int duration = mediaPlayer.getDuration();
					LogUtil.info("MusicActivity", "time:" + time + "duration:" + duration);
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = time;
					msg.arg2 = duration;
					progressHandler.sendMessage(msg);
					// Example: with musicStart 5000 and musicEnd 20000, a poll at 20050 seeks to
					// 5000 when looping, or pauses otherwise.
					if (time >= musicEnd) {
						LogUtil.info("MusicActivity", "reach end_time" + musicEnd + "seekto start_time" + musicStart);
						if (loopPlayback)
						{
							mediaPlayer.seekTo(musicStart);
						}else
						{
							mediaPlayer.pause();
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Converts "minutes:seconds.tenths" to milliseconds; for example, "12:12.9" gives
	 * (12*60+12)*1000 + 9*100 = 732900. A null string gives 0.
	 */
	public static int parseTimeToMs(String time) {
		int timeMs = 0;
		String[] dateTime = null;
		String[] mTime = null;
		if (time != null) {
			dateTime = time.split(":");//12:12.9;-> 12  12.9
			mTime = dateTime[1].split("\\.");// 12.9 -> 12 9
			try {
				timeMs = (Integer.parseInt(dateTime[0]) * 60 + Integer
						.parseInt(mTime[0])) * 1000;
				// The digit after the dot counts as tenths of a second, worth 100 ms each.
				timeMs += Integer.parseInt(mTime[1]) * 100;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return timeMs;
	}

	/**
	 * Result 1 previews a track inside a window, 2 confirms the choice and finishes, and 3 only
	 * updates the window for the track already playing.
	 */
	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode)
		{
			case 1:
				final MusicInfo item = (MusicInfo) data.getSerializableExtra("item");
				musicStart = data.getIntExtra("music_start", 0);
				// When no end extra is given, the end falls back to the item's time string, parsed
				// by parseTimeToMs.
				musicEnd = data.getIntExtra("music_end", parseTimeToMs(item.time));
				playMusic(item.path);
				break;

			case 2:
				// this.resultCode is the field read from the launching intent, not the parameter,
				// which is 2 here.
				if (this.resultCode == 12) {
					data.putExtra("serializableImgData", mediaDatabase);
					selectedSound = (SoundEntity)data.getSerializableExtra("item");
					setResult(12, data);
				} else {
					selectedSound = (SoundEntity)data.getSerializableExtra("item");
					try {
						renderTime =  getIntent().getFloatExtra("editorRenderTime",0);
						clipIndex = getIntent().getIntExtra("editorClipIndex",0);
						soundList = (ArrayList<SoundEntity>) getIntent().getSerializableExtra("soundList");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Result 2 is passed on unchanged, together with the item in data.
					setResult(resultCode, data);
				}
				finish();
				break;
			case 3:
				musicStart = data.getIntExtra("music_start", 0);
				musicEnd = data.getIntExtra("music_end", 0);
				break;
		}
	}

	/**
	 * Clears the database's sound list, calls upCameraClipAudio, returns result 12 with a
	 * cancelMusic flag, and finishes; the static context must already have been set by onCreate.
	 */
	public static void cancelMusic() {
		Intent intent = new Intent();
		intent.putExtra("cancelMusic", true);
		if (mediaDatabase != null) {
			if (mediaDatabase.getSoundList() != null) {
				mediaDatabase.getSoundList().clear();
				mediaDatabase.upCameraClipAudio();
			}
			intent.putExtra("serializableImgData", mediaDatabase);
		}
		((Activity) context).setResult(12, intent);
		((Activity) context).finish();
	}

	public static boolean isVideosMute()
	{
		// Returns false when no database was passed in.
		return mediaDatabase != null && mediaDatabase.isVideosMute;
	}

	public static boolean canToggleMute()
	{
		return true;
	}

	/**
	 * Flips the database's mute flag, saves or restores each sound's and voice's musicset_video
	 * and each effect's volume, then returns result 12 with the database and the new mute state
	 * and finishes the activity.
	 */
	public static void toggleOriginalVoice() {
		if (canToggleMute()) {
			Intent intent = new Intent();
			if (mediaDatabase != null) {
				mediaDatabase.isVideosMute = !mediaDatabase.isVideosMute;
				if (mediaDatabase.isVideosMute) {
					mediaDatabase.isVideosMuteExceptSoundArea = true;
                    MobclickAgent.onEvent(context, "REMOVE_ORIGINAL_VOICE_SUCCESSFUL");
					//sound
					ArrayList<SoundEntity> list = mediaDatabase.getSoundList();
					if(list!=null){
						int size=list.size();
						for (int i = 0; i < size; i++) {
							SoundEntity soundEntity = list.get(i);
							if(soundEntity!=null){
								// Muting copies the current value into the _tmp field before
								// zeroing it; the unmute branch copies it back, so each pair must
								// change together.
								soundEntity.musicset_video_tmp=soundEntity.musicset_video;
								soundEntity.musicset_video=0;
							}
						}
					}
					//voice
					list = mediaDatabase.getVoiceList();
					if(list!=null){
						int size=list.size();
						for (int i = 0; i < size; i++) {
							SoundEntity soundEntity = list.get(i);
							if(soundEntity!=null){
								soundEntity.musicset_video_tmp=soundEntity.musicset_video;
								soundEntity.musicset_video=0;
							}
						}
					}
					//event
					StatisticsUtil.onEventObject("点击去除视频原音",new JSONObject());

					List<FxSoundEntity> vlist = mediaDatabase.getFxSoundEntityList();
					if (vlist != null) {
						int size = vlist.size();
						for (int idx = 0; idx < size; ++ idx) {
							FxSoundEntity soundEntity = vlist.get(idx);
							if(soundEntity != null) {
								// The effect volume is saved the same way, then set to 1.0f while
								// the video is muted.
								soundEntity.volume_tmp=soundEntity.volume;
								soundEntity.volume = 1.0f;
							}
						}
					}
					//toast
					TimedToast.show(R.string.videos_original_voice_mute);
				} else {
					mediaDatabase.isVideosMuteExceptSoundArea = false;
                    MobclickAgent.onEvent(context, "RECOVER_ORIGINAL_VOICE_SUCCESSFUL");
					//sound
					ArrayList<SoundEntity> list = mediaDatabase.getSoundList();
					if(list!=null){
						int size=list.size();
						for (int i = 0; i < size; i++) {
							SoundEntity soundEntity = list.get(i);
							if(soundEntity!=null){
								// Unmuting restores the value saved by the last mute.
								soundEntity.musicset_video=soundEntity.musicset_video_tmp;
							}
						}
					}
					//voice
					list = mediaDatabase.getVoiceList();
					if(list!=null){
						int size=list.size();
						for (int i = 0; i < size; i++) {
							SoundEntity soundEntity = list.get(i);
							if(soundEntity!=null){
								soundEntity.musicset_video=soundEntity.musicset_video_tmp;
							}
						}
					}
					List<FxSoundEntity> vlist = mediaDatabase.getFxSoundEntityList();
					if (vlist != null) {
						int size = vlist.size();
						for (int idx = 0; idx < size; ++ idx) {
							FxSoundEntity soundEntity = vlist.get(idx);
							if(soundEntity != null) {
								soundEntity.volume=soundEntity.volume_tmp;
							}
						}
					}
					//toast
					TimedToast.show(R.string.videos_original_voice_unmute);
				}
				// isVideosMuteFlag tells the caller that this result carries a mute change, with
				// isVideosMute holding the new state.
				intent.putExtra("serializableImgData", mediaDatabase);
				intent.putExtra("isVideosMuteFlag", true);
				intent.putExtra("isVideosMute", mediaDatabase.isVideosMute);
			}
			((Activity) context).setResult(12, intent);
			((Activity) context).finish();
		}
		else {
			//toast
			if (mediaDatabase != null) {
				if (mediaDatabase.isVideosMute) {
					TimedToast.show(R.string.recover_videos_original_voice_cannot_support_tip);
                    MobclickAgent.onEvent(context, "RECOVER_ORIGINAL_VOICE_FAILED");
				} else {
					TimedToast.show(R.string.remove_videos_original_voice_cannot_support_tip);
                    MobclickAgent.onEvent(context, "REMOVE_ORIGINAL_VOICE_FAILED");
				}
			} else {
				TimedToast.show(R.string.remove_videos_original_voice_cannot_support_tip);
                MobclickAgent.onEvent(context, "REMOVE_ORIGINAL_VOICE_FAILED");
			}
		}
	}

}
