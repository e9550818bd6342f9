package media.video.music.slideshow.effect.tool;

import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;

public class CustomToast
{

	private static Toast toast = null;

	// toast消息
	public static String message = null;

	// 记录循环次数
	private static int counter = 0;
	private static final byte[] lock = new byte[0];
	// 循环计时器
	private static Timer timer = null;
	private static TimerTask timerTask = null;

	// 最后要到达的次数
	private static int targetCount = 0;

	private static TextView contentView;

	/**
	 * 显示一个带图标的toast，图标放在最前面
	 * @param iconResId 图标资源ID
	 * @param textResId 文本资源ID
	 * @param gravity 显示位置
	 * @param duration 显示时间，单位毫秒
	 */
	public static void showIconToast(int iconResId, int textResId, int gravity, int duration)
	{
		// The toast is rebuilt if it holds the share-success view, otherwise reused. The icon view
		// is inserted at index 0 on build and its image is set on every call.
		if (toast == null || toast.getView() instanceof CardView)
		{
			LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(VideoEditorApplication.getInstance()).inflate(R.layout.layout_toast_style, null);
			contentView = (TextView) linearLayout.findViewById(media.video.music.slideshow.effect.R.id.tv_toast_content);

			ImageView editImage = new ImageView(VideoEditorApplication.getInstance());
			linearLayout.addView(editImage, 0);
			toast = new Toast(VideoEditorApplication.getInstance());
			toast.setView(linearLayout);
		}
		((ImageView) ((LinearLayout) toast.getView()).getChildAt(0)).setImageResource(iconResId);
		// -1 表示使用默认位置
		if (gravity != -1)
		{
			toast.setGravity(gravity, 0, 0);
		}
		contentView.setText(VideoEditorApplication.getInstance().getResources()
				.getString(textResId));
		// 0 或 1 直接作为Toast时长使用
		if (Toast.LENGTH_SHORT == duration || Toast.LENGTH_LONG == duration)
		{
			toast.setDuration(duration);
		} else if (duration <= 2000)
		{
			// Any other value up to 2000 ms, negatives included, maps to the short length.
			toast.setDuration(Toast.LENGTH_SHORT);
		} else if (duration <= 3500)
		{
			// Anything above 2000 ms uses the long length. Unlike TimedToast, nothing repeats past
			// 3500 ms.
			toast.setDuration(Toast.LENGTH_LONG);
		} else if (duration > 3500)
		{
			toast.setDuration(Toast.LENGTH_LONG);
		}
		displayToast();
	}

	//显示facebookShareSuccess自定义toast  
	public static void showShareSuccessToast(int gravity, int duration)
	{
		// The view is built when the static toast shared with showIconToast does not hold it yet.
		if (toast == null || !(toast.getView() instanceof CardView))
		{
			CardView cardView = (CardView) LayoutInflater.from(VideoEditorApplication.getInstance()).inflate(R.layout.layout_custom_facebook_share_success_toast_style, null);
			toast = new Toast(VideoEditorApplication.getInstance());
			toast.setView(cardView);
		}
		// -1 表示使用默认位置
		if (gravity != -1)
		{
			toast.setGravity(gravity, 0, 0);
		}
		// 0 或 1 直接作为Toast时长使用
		if (Toast.LENGTH_SHORT == duration || Toast.LENGTH_LONG == duration)
		{
			toast.setDuration(duration);
		} else if (duration <= 2000)
		{
			toast.setDuration(Toast.LENGTH_SHORT);
		} else if (duration <= 3500)
		{
			toast.setDuration(Toast.LENGTH_LONG);
		} else if (duration > 3500)
		{
			toast.setDuration(Toast.LENGTH_LONG);
		}
		displayToast();
	}

	/**
	 * 显示信息
	 */
	private static void displayToast()
	{
		if (toast != null)
		{
			// Exceptions from show() are printed and not passed on to the caller.
			try
			{
				toast.show();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
