/*
 * Static helpers that start the app's screens by class, optionally copying a Bundle into the
 * Intent as extras. Plain starts go through startActivity and work with any Context. Every
 * for-result variant goes through startActivityForResult2, which casts the context to an Activity
 * so the result returns to that caller's onActivityResult.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityLauncher {

	public static void startActivity(Context context, Class<? extends Activity> cls) {
		startActivity(context, cls, null);
	}

	public static void startActivity(Context context, Class<? extends Activity> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		// A null bundle starts the activity with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}

		context.startActivity(intent);
	}

	/**
	 * Builds the same Intent as startActivity; only the way it is launched differs.
	 */
	public static void startActivityForResult2(Context context, Class<? extends Activity> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}

		// Precondition: context must be an Activity. An application or service context makes this
		// cast throw ClassCastException.
		Activity activity = (Activity)context;
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startSettingActivity(Context context) {
		startActivity(context, SettingActivity.class);
	}

	public static void startMaterialCategory(Context context, Bundle bundle) {
		startActivity(context, MaterialCategoryActivity.class, bundle);
	}

	public static void startMaterialCategoryForResult(Context context, Bundle bundle, int requestCode) {
		startActivityForResult2(context, MaterialCategoryActivity.class, bundle, requestCode);
	}

	public static void startMaterialCategorySetting(Context context, Bundle bundle) {
		startActivity(context, MaterialCategorySettingActivity.class, bundle);
	}

	public static void startAudioPickerForResult(Context context, Bundle bundle, int requestCode) {
		startActivityForResult2(context, AudioPickerActivity.class, bundle, requestCode);
	}

	public static void startMaterialMusic(Context context, Bundle bundle) {
		startActivity(context, MaterialMusicActivity.class, bundle);
	}

	public static void startMaterialMusicForResult(Context context, Bundle bundle, int requestCode) {
		startActivityForResult2(context, MaterialMusicActivity.class, bundle, requestCode);
	}

	public static void startMaterialFx(Context context, Bundle bundle) {
		startActivity(context, MaterialFxActivity.class, bundle);
	}

	public static void startMaterialFxForResult(Context context, Bundle bundle, int requestCode) {
		startActivityForResult2(context, MaterialFxActivity.class, bundle, requestCode);
	}

	/**
	 * This goes through the for-result path with fixed request code 0. It too needs an Activity
	 * context, and any result reaches the caller under code 0.
	 */
	public static void startMaterialSounds(Context context, Bundle bundle) {
		startActivityForResult2(context, MaterialSoundsActivity.class, bundle, 0);
	}

	public static void startMaterialSoundsForResult(Context context, Bundle bundle, int requestCode) {
		startActivityForResult2(context, MaterialSoundsActivity.class, bundle, requestCode);
	}

}
