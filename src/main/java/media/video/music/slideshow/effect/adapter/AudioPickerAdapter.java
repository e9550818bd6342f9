/*
 * Lists audio materials with their title and duration, and plays a material when its row is
 * tapped. A tap stops the task of the previously tapped row, records the new position, and starts
 * a fresh MaterialAudioTask for that material on the serial executor. The task is kept in
 * playerTasks so that later binds of the same material can restore its icons. Durations are
 * measured once per path with a MediaPlayer and kept in a static map that all instances share. The
 * add button passes the row's material to the registered AudioSelectListener.
 */
package media.video.music.slideshow.effect.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.task.MaterialAudioTask;

import org.stagex.danmaku.helper.SystemUtility;

public class AudioPickerAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Replaced wholesale by setMaterials; getCount treats a null list as empty.
	 */
	private List<Material> materials;
	/**
	 * At most one task per material; a tap on the same row replaces the old entry, and
	 * stopPlayback and getView read from this map.
	 */
	private HashMap<Material, MaterialAudioTask> playerTasks;

	/**
	 * Stays -1 until a row is tapped, so stopPlayback does nothing before the first tap.
	 */
	private int selectedPosition = -1;
	private AudioSelectListener listener;

	/**
	 * Static, so the cache is shared by every adapter instance in the process; the values are in
	 * milliseconds, as returned by MediaPlayer.getDuration.
	 */
	public static Map<String, Integer> audioDurations = new HashMap<String, Integer>();

	public AudioPickerAdapter(Context context, ArrayList<Material> materials) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		playerTasks = new HashMap<Material, MaterialAudioTask>();
		this.materials = materials;
	}

	public void setMaterials(List<Material> materiales) {
		this.materials = materiales;
		notifyDataSetChanged();
	}

	public void setListener(AudioSelectListener l) {
		this.listener = l;
	}

	/**
	 * Looks the material up again from the stored index, so it acts on whatever material now sits
	 * at that position.
	 */
	public void stopPlayback() {
		if (selectedPosition >= 0) {
			Material material = getMaterial(selectedPosition);
			MaterialAudioTask task = playerTasks.get(material);
			if (task != null) {
				task.stopPlayback();
			}
		}
	}

	@Override
	public int getCount() {
		return materials == null ? 0 : materials.size();
	}
	
	public Material getMaterial(int position) {
		return (materials.size() > 0 && position < materials.size()) ? materials.get(position) : null;
	}

	@Override
	public Object getItem(int arg0) {
		return getMaterial(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position is the id, so ids are not stable across setMaterials.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_material_audio_picker, parent, false);
			viewHolder.icon = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_sound_icon);
			viewHolder.playIcon = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_sound_play_icon);
			viewHolder.title = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_title);
			viewHolder.duration = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_duration);
			viewHolder.addButton = (Button) convertView.findViewById(media.video.music.slideshow.effect.R.id.bt_add);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Reset before binding, because a recycled row may still show the previous item's play
		// state.
		viewHolder.playIcon.setVisibility(View.GONE);
		viewHolder.duration.setVisibility(View.VISIBLE);

		viewHolder.playIcon.setImageResource(R.drawable.anim_sound_drawable);
		
		final Material material = getMaterial(position);
		MaterialAudioTask tempData = playerTasks.get(material);

		// Each view's tag is overwritten with this material's task, or with null if it has none,
		// so no tag from the row's previous item survives.
		viewHolder.icon.setTag(tempData);
		viewHolder.playIcon.setTag(tempData);
		viewHolder.addButton.setTag(tempData);
		viewHolder.duration.setTag(tempData);

		// Only materials that have been tapped at least once have a task to restore icon state
		// from.
		if (tempData != null) {
			tempData.updateIconsAndButton(viewHolder.playIcon, viewHolder.icon, null);
		}

		viewHolder.title.setText(material.getMaterial_name());

		final String audioPath = materials.get(position).getAudioPath();

		// Durations are cached so each file is only opened once
		if (AudioPickerAdapter.audioDurations.containsKey(audioPath)) {
			int duration = AudioPickerAdapter.audioDurations.get(audioPath);
			viewHolder.duration.setText(SystemUtility.getTimeMinSecFormt(duration));
		} else {
			// On a cache miss, MediaPlayer.create prepares the file synchronously on the calling
			// thread; if it returns null, the duration text is left unchanged and nothing is
			// cached, so the next bind tries again.
			Uri uri = Uri.parse(audioPath);
			if (uri != null ) {
				MediaPlayer mp = MediaPlayer.create(context, uri);
				if (mp != null) {
					int duration = mp.getDuration();
					mp.release();
					viewHolder.duration.setText(SystemUtility.getTimeMinSecFormt(duration));
					AudioPickerAdapter.audioDurations.put(audioPath, duration);
				}
			}
		} 

		final ImageView playIcon = viewHolder.playIcon;
		final ImageView icon = viewHolder.icon;
		final Button addButton = viewHolder.addButton;

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Must run before selectedPosition is overwritten, otherwise the old row's task
				// would be looked up under the new index and keep playing.
				stopPlayback();
				selectedPosition = position;
				v.setEnabled(false);
				MaterialAudioTask tempData = new MaterialAudioTask(material, v, playIcon, icon, addButton);
				playerTasks.put(material, tempData);
				// SERIAL_EXECUTOR makes audio tasks run one after another instead of in parallel.
				tempData.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[] { "" });
			}
		});
		
		viewHolder.addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is called synchronously on this thread, so the button is re-enabled
				// before onClick returns, even if the listener does nothing.
				v.setEnabled(false);
				
				if(listener != null) {
					listener.onItemAdd(AudioPickerAdapter.this, material);
				}
				
				v.setEnabled(true);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		ImageView playIcon;
		TextView title;
		TextView duration;
		Button addButton;
	}
	
	public interface AudioSelectListener {
		void onItemAdd(AudioPickerAdapter adater, Material material);
	}
}
