/*
 * Supplies list rows for a set of tasks, each showing the task name and a completion icon when a
 * stored setting marks that task done. Whether a task is done is looked up by row position through
 * SettingsUtil, not from the TaskItem. Rows 0 to 3 map to four separate checks, and any later row
 * never shows the icon. Each recycled view keeps its holder in its tag.
 */
package media.video.music.slideshow.effect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.model.TaskItem;
import media.video.music.slideshow.effect.tool.SettingsUtil;

public class BeProTaskAdapter extends BaseAdapter {

	private final Context context;

	private List<TaskItem> tasks;

	private LayoutInflater inflater;

	public BeProTaskAdapter(Context context, List<TaskItem> tasks) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.tasks = tasks;
	}

	public class TaskViewHolder {
		ImageView icon;
		TextView title;
		ImageView accessor;
	}

	@Override
	public int getCount() {
		return tasks == null ? 0 : tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return getTask(position);
	}

	public TaskItem getTask(int position) {
		// Returns null only when no list was given; an out-of-range position still throws from
		// List.get.
		return tasks == null ? null : tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TaskViewHolder holder;

		if (convertView == null) {
			holder = new TaskViewHolder();
			convertView = inflater.inflate(R.layout.adapter_be_pro_task, null);
			holder.icon = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_icon);
			holder.title = (TextView) convertView.findViewById(media.video.music.slideshow.effect.R.id.tv_title);
			holder.accessor = (ImageView) convertView.findViewById(media.video.music.slideshow.effect.R.id.iv_accessor);

			// The icon is hidden when the row is first inflated and nothing here shows it again,
			// so recycled rows keep it hidden.
			holder.icon.setVisibility(View.GONE);

			convertView.setTag(holder);
		} else {
			holder = (TaskViewHolder) convertView.getTag();
		}

		TaskItem task = getTask(position);

		holder.title.setText(task.getName());
		boolean done = false;

		// The row index chooses the stored flag: for example, row 2 reads isThirdProTaskDone. The
		// default branch leaves done false.
		switch (position) {
		case 0:
			done = SettingsUtil.isFirstProTaskDone(context);
			break;
		case 1:
			done = SettingsUtil.isSecondProTaskDone(context);
			break;
		case 2:
			done = SettingsUtil.isThirdProTaskDone(context);
			break;
		case 3:
			done = SettingsUtil.isFourthProTaskDone(context);
			break;
		default:
			break;
		}

		if (done) {
			holder.accessor.setImageResource(R.drawable.ic_be_pro_complete);
		} else {
			// The drawable must be cleared because a recycled view may still carry the complete
			// icon from a row that was done.
			holder.accessor.setImageDrawable(null);
		}

		return convertView;
	}

}
