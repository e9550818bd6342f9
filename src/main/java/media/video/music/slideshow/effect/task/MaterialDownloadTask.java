/*
 * Fetches a material's audio in the background and then starts a MaterialAudioTask to play it. If
 * audio.mp3 is missing, the zip is downloaded, unpacked into the material folder and deleted.
 * Status goes to 1 on start, 3 on success and 0 on failure or reset. Icons set after start are
 * passed on to the current audio task.
 */
package media.video.music.slideshow.effect.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.FileDownloader;
import media.video.music.slideshow.effect.util.ZipUtil;
import media.video.music.slideshow.effect.util.FileUtil;

import org.dradelor.videoeditor.database.ConfigServer;

public class MaterialDownloadTask extends AsyncTask<String, Integer, String> {
	private final String logTag = "DownloadAsyncTask";
	
	private Context context;
	private MaterialAudioTask audioTask;
	private ImageView primaryIcon;
	private ImageView secondaryIcon;
	private Material material;
	private View view;
	
	public MaterialDownloadTask(Context context, Material material, View view, ImageView anim, ImageView icon) {
		this.context = context;
		this.material = material;
		this.view = view;
		this.primaryIcon = anim;
		this.secondaryIcon = icon;
	}
	
	/**
	 * Passes a null label, so the audio task rebinds only its animated icon.
	 */
	public void setPrimaryIcon(ImageView icon) {
		primaryIcon = icon;
		if(audioTask != null) {
			audioTask.updateIconAndLabel(primaryIcon, null);
		}
	}
	
	public void setIcons(ImageView anim, ImageView icon) {
		primaryIcon = anim;
		secondaryIcon = icon;
		if(audioTask != null) {
			audioTask.updateIcons(primaryIcon, secondaryIcon);
		}
	}
	
	@Override
	protected String doInBackground(String... params) {
		// For material id 42 this is <materialDir>/42material/audio.mp3.
		String audioPath = StoragePaths.getMaterialDir() + File.separator + material.getId() + "material" + File.separator + "audio.mp3";
		File audio = new File(audioPath);

		// Download and unpack the material only when its audio is not there yet
		if (!audio.exists()) {
			String path_zip = ConfigServer.getZoneUrl(false) + "/soundClient/downloadMaterial.htm?";
			String url = path_zip + "&lang=" + VideoEditorApplication.materialApiLanguage + "&osType=1&materialId=" + material.getId() + "&verCode=0&newVerCode=" + material.getVer_code();
			LogUtil.info(logTag, "path_zip:" + path_zip + '\n' + " zipUrl:" + url + '\n');
			
			String savePath = StoragePaths.getMaterialDir() + File.separator + material.getId() + "material.zip";
			// Only a return value of 1 counts as success; anything else yields a null result.
			if (FileDownloader.downloadFile(url, savePath) == 1) {
	            String filePathTo = "";
				try {
					filePathTo = StoragePaths.getMaterialDir() + File.separator + material.getId() + "material";
					// The old folder is cleared first so that files from an earlier version are
					// not mixed with the new ones.
					FileUtil.deleteDir(filePathTo);
					LogUtil.info(logTag, "savePath:" + savePath + '\n' + " filePathTo:" + filePathTo + '\n');
					
					ZipUtil.unzip(savePath, filePathTo, true);
					FileUtil.deleteFile(savePath);
				} catch (Exception e) {
					e.printStackTrace();
					// Any unpack failure yields a null result, which onPostExecute treats as a
					// failed download.
					audioPath = null;
				}
			} else {
				audioPath = null;
			}
		}
		return audioPath;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		reset();
	}
	
	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
		reset();
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			material.setStatus(3);
			if(audioTask != null) {
				// An earlier audio task is cancelled before being replaced, so two previews do not
				// play at once.
				audioTask.cancel(true);
			}
			material.setSave_path(result);
			audioTask = new MaterialAudioTask(material, view, primaryIcon, secondaryIcon);
			// The thread pool executor stops the audio task from waiting in the default serial
			// queue behind other tasks.
			audioTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
		} else {
			material.setStatus(0);
			reset();
		}
	}

	protected void onPreExecute() {
		super.onPreExecute();
		material.setStatus(1);
	}



	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Only the first progress value is used, and it is stored on the material.
		int p = progress[0];
		System.out.println("progress:" + p);
		material.setProgress(p);
	}
	
	public void reset() {
		view.setEnabled(true);
		material.setStatus(0);
		if(audioTask != null) {
			// cancel alone defers onCancelled until doInBackground returns, so stopPlayback is
			// also called directly to stop sound now.
			audioTask.cancel(true);
			audioTask.stopPlayback();
			audioTask = null;
		}
	}
}
