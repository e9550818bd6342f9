/*
 * Plays a material's audio preview with MediaPlayer and switches between an animated icon and an
 * optional static icon or label. The constructor prepares the player synchronously. onPreExecute
 * marks the material as playing and shows the animation view. onPrepared starts sound and
 * animation. Cancellation, playback errors and completion all end in stopPlayback. Every bound
 * view is tagged with this task, and UI changes check the tag still points here, so a view rebound
 * to another task is left alone.
 */
package media.video.music.slideshow.effect.task;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.fx.FxVolumeManager;

public class MaterialAudioTask extends AsyncTask<String, Void, Boolean> implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	private Context context;
	private Material material;
	private View view;
	private MediaPlayer player;
	private ImageView iconView;
	private ImageView altIconView;
	private TextView labelView;
	private AnimationDrawable animation;

	public MaterialAudioTask(Material material, View view, ImageView iconView) {
		this.material = material;
		this.context = iconView.getContext();
		this.view = view;
		this.iconView = iconView;
		this.iconView.setTag(this);
		// The icon's drawable must be an AnimationDrawable, or this cast throws.
		this.animation = (AnimationDrawable) iconView.getDrawable();
		
		// The player is prepared synchronously on the calling thread. Any failure is logged and
		// the player released, so isPlaying() then stays false.
		boolean prepared = false;
		try {
			player = new MediaPlayer();
			FxVolumeManager.onPlayerPrepared(player);
			player.setDataSource(material.getAudioPath());
			player.setLooping(false);
			player.setVolume(1, 1);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setOnPreparedListener(this);
			player.prepare();
			prepared = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After a failed setup the player is released and nulled, and onPreExecute then resets the
		// UI straight away.
		if (!prepared && player != null) {
			player.release();
			player = null;
		}
	}
	
	/**
	 * Rebinds the task to new views, tags them, and shows either the running animation or the
	 * static icon to match the current playback state.
	 */
	public void updateIconsAndButton(ImageView anim, ImageView icon, Button button) {
		altIconView = icon;
		if(altIconView != null) {
			altIconView.setTag(this);
		}
		this.iconView = anim;
		this.iconView.setTag(this);
		this.animation = (AnimationDrawable) iconView.getDrawable();
		AnimationDrawable ad = (AnimationDrawable) iconView.getDrawable();
		if (isPlaying()) {
			iconView.setVisibility(View.VISIBLE);
			ad.start();
			if(icon != null) {
				altIconView.setVisibility(View.GONE);
			}
		} else {
			iconView.setVisibility(View.GONE);
			ad.stop();
			if(icon != null) {
				altIconView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Besides the animated icon, also tags the optional static icon so stopPlayback can show it
	 * again.
	 */
	public MaterialAudioTask(Material material, View view, ImageView iconView, ImageView alt) {
		this(material, view, iconView);
		this.altIconView = alt;
		
		if(altIconView != null) {
			altIconView.setTag(this);
		}
	}
	
	public void updateIcons(ImageView anim, ImageView icon) {
		altIconView = icon;
		if(altIconView != null) {
			altIconView.setTag(this);
		}
		this.iconView = anim;
		this.iconView.setTag(this);
		this.animation = (AnimationDrawable) iconView.getDrawable();
		AnimationDrawable ad = (AnimationDrawable) iconView.getDrawable();
		if (isPlaying()) {
			iconView.setVisibility(View.VISIBLE);
			ad.start();
			if(icon != null) {
				altIconView.setVisibility(View.GONE);
			}
		} else {
			iconView.setVisibility(View.GONE);
			ad.stop();
			if(icon != null) {
				altIconView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public MaterialAudioTask(Material material, View view, ImageView iconView, ImageView alt, Button button) {
		this(material, view, iconView);
		this.altIconView = alt;
		
		if(altIconView != null) {
			altIconView.setTag(this);
		}
	}
	
	/**
	 * Same rebinding as updateIcons, but the fallback view is a text label instead of an icon.
	 */
	public void updateIconAndLabel(ImageView icon, TextView label) {
		labelView = label;
		if(labelView != null) {
			labelView.setTag(this);
		}
		
		this.iconView = icon;
		this.iconView.setTag(this);
		this.animation = (AnimationDrawable) iconView.getDrawable();
		
		AnimationDrawable ad = (AnimationDrawable) iconView.getDrawable();
		if (isPlaying()) {
			iconView.setVisibility(View.VISIBLE);
			ad.start();
			if(labelView != null) {
				labelView.setVisibility(View.GONE);
			}
		} else {
			iconView.setVisibility(View.GONE);
			ad.stop();
			if(labelView != null) {
				labelView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		// There is no background work; executing the task only drives onPreExecute, and it serves
		// as a handle that can be cancelled.
		return true;
	}

	@Override
	protected void onCancelled() {
		stopPlayback();
	}
	
	@Override
	protected void onCancelled(Boolean b) {
		stopPlayback();
	}
	
	@Override
	protected void onPostExecute(Boolean b) {
		
	}

	/**
	 * Runs on the UI thread before doInBackground; when preparation failed, it only resets the
	 * state.
	 */
	protected void onPreExecute() {
		if (player == null) {
			stopPlayback();
			return;
		}
		material.setPlaying(true);
		if(iconView.getTag() == this) {
			iconView.setVisibility(View.VISIBLE);
		}
		if(labelView != null && labelView.getTag() == this) {
			// INVISIBLE rather than GONE keeps the label's layout space while the animation shows.
			labelView.setVisibility(View.INVISIBLE);
		}
		if(altIconView != null && altIconView.getTag() == this) {
			altIconView.setVisibility(View.INVISIBLE);
		}
	}


	@Override
	protected void onProgressUpdate(Void... progress) {
		
	}
	
	/**
	 * Nulling the player after release makes repeated calls harmless; every call clears the
	 * playing flag and re-enables the view.
	 */
	public void stopPlayback() {
		try{
			if(player != null) {
				player.release();
			}
			player = null;
		}catch(IllegalStateException e){
			e.printStackTrace();
		}
		material.setPlaying(false);
		view.setEnabled(true);
		if(iconView.getTag() == this) {
			animation.stop();
			iconView.setVisibility(View.GONE);
		}
		if(labelView != null && labelView.getTag() == this) {
			labelView.setVisibility(View.VISIBLE);
		}
		if(altIconView != null && altIconView.getTag() == this) {
			altIconView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Once stopPlayback has run, this is always false.
	 */
	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		player.start();
		if(iconView.getTag() == this) {
			animation.start();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stopPlayback();
		// Returning false makes MediaPlayer also call onCompletion, so stopPlayback runs twice;
		// the null check on player covers the second call.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stopPlayback();
	}
}
