/*
 * Records the state of a video export in the "export_sp" shared preferences and writes the
 * export's inputs to a data file, so both can be read back through getExportState and
 * loadCrashData. startExportFromData and startExportFromProject each fill an ExportCrashInfo and
 * hand it to startExport. startExport marks the state "exporting", stores the log and data paths,
 * writes the file and resets progress. saveExportProgress and saveCurrentClip update the stored
 * values during the export, and clearExportState sets the state back to "idle".
 */
package media.video.music.slideshow.effect.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import hl.productor.fxlib.FxConfig;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.model.ExportCrashInfo;
import media.video.music.slideshow.effect.model.MediaClip2;
import media.video.music.slideshow.effect.model.TimelineProject;
import media.video.music.slideshow.effect.common.FileUtils;
import media.video.music.slideshow.effect.tool.LogUtil;

import com.videomaker.editor.paths.ExportPaths;

import org.dradelor.videoeditor.database.SerializeEditData;

public class ExportCrashUtil {
	private String logTag = "ExportCrashUtil";
	private static ExportCrashUtil instance = null;
	/**
	 * Shared by saveCrashData and loadCrashData, so the file is written and parsed with the same
	 * Gson settings.
	 */
	Gson gson = new Gson();

	public static ExportCrashUtil getInstance() {
		if (null == instance) {
			instance = new ExportCrashUtil();
		}
		return instance;
	}

	// 将导出状态重置为idle
	public void clearExportState() {
		SharedPreferences exportSp = VideoEditorApplication.getInstance()
				.getSharedPreferences("export_sp", Context.MODE_PRIVATE);
		Editor exportSpEditor = exportSp.edit();
		String export_state = "idle";
		exportSpEditor.putString("export_state", export_state);
		// commit writes synchronously, unlike the apply calls elsewhere, so the idle state is on
		// storage when this method returns.
		exportSpEditor.commit();
	}

	/**
	 * 获取导出状态相关数据，当前导出待生成日志文件目录，导出数据缓存文件路径等
	 */
	public HashMap<String, String> getExportState() {
		// Every key is present in the returned map: missing paths and clip fields map to null, the
		// state defaults to "idle", progress to "0", and the two flags become the strings "true"
		// or "false".
		HashMap<String, String> mExportState = new HashMap<String, String>();
		SharedPreferences exportSp = VideoEditorApplication.getInstance()
				.getSharedPreferences("export_sp", Context.MODE_PRIVATE);
		mExportState.put("export_state",
				exportSp.getString("export_state", "idle"));
		mExportState.put("debug_log_path",
				exportSp.getString("debug_log_path", null));
		mExportState.put("crash_data_path",
				exportSp.getString("crash_data_path", null));
		mExportState.put("current_exporting_clip_path",
				exportSp.getString("current_exporting_clip_path", null));
		mExportState.put("current_exporting_clip_type",
				exportSp.getString("current_exporting_clip_type", null));
		mExportState
				.put("exporting_progress",
						exportSp.getString("exporting_progress",
								"0"));
		mExportState.put("exporting_running_on_background",
				"" + exportSp.getBoolean("exporting_running_on_background", false));
		mExportState.put("exporting_with_hwencoding",
				"" + exportSp.getBoolean("exporting_with_hwencoding", false));
		return mExportState;
	}

	/**
	 * 保存当前导出进度到sp
	 */
	public void saveExportProgress(String progress) {
		LogUtil.info(logTag, "saveExportingProgress progress:" + progress);
		SharedPreferences exportSp = VideoEditorApplication
				.getInstance().getSharedPreferences("export_sp", Context.MODE_PRIVATE);
		Editor exportSpEditor = exportSp.edit();
		exportSpEditor.putString("exporting_progress", progress);
		// Stores the result of AppForegroundUtil.isAppInForeground under this key, and
		// FxConfig.debugLogging under the next, each time progress is saved.
		exportSpEditor.putBoolean("exporting_running_on_background", AppForegroundUtil.isAppInForeground(VideoEditorApplication.getInstance()));
		exportSpEditor.putBoolean("exporting_with_hwencoding", FxConfig.debugLogging);

		exportSpEditor.apply();
	}
	
	/**
	 * 保存当前导出视频地址到sp
	 */
	public void saveCurrentClip(String filepath, String mediaType) {
		LogUtil.info(logTag, "saveExportingProgress mediaType:" + mediaType + " clipPath:" + filepath);
		SharedPreferences exportSp = VideoEditorApplication
				.getInstance().getSharedPreferences("export_sp", Context.MODE_PRIVATE);
		Editor exportSpEditor = exportSp.edit();
		exportSpEditor.putString("current_exporting_clip_path", filepath);
		// The type is stored only for clip_image or clip_video, matched ignoring case and written
		// in lower case; any other or null type leaves the previously stored type in place.
		if (mediaType != null && mediaType.equalsIgnoreCase("clip_image")) {
			exportSpEditor.putString("current_exporting_clip_type", "clip_image");
		} else if (mediaType != null && mediaType.equalsIgnoreCase("clip_video")) {
			exportSpEditor.putString("current_exporting_clip_type", "clip_video");
		}
		exportSpEditor.apply();
	}


	/**
	 * 开始导出时做一些准备工作，如将导出参数序列化保存到指定路径
	 */
	public void startExportFromData(SerializeEditData curSerializeEditData, int exportType) {
		ExportCrashInfo exportCrashInfo = new ExportCrashInfo();
		exportCrashInfo.exportType = exportType;
		exportCrashInfo.mediaClipsList = new ArrayList<>();
		// For export type 5 the clip count comes from the trim arrays and every clip reuses the
		// first input path; otherwise there is one clip per input path, and both trim arrays must
		// cover every index up to that count.
		int are = curSerializeEditData.inputFilePath.size() ;
		if(exportType==5){
			are =  (curSerializeEditData.trimStartTime.length);
		}
		for(int i = 0; i< are;i++) {
			MediaClip2 mediaTemp = new MediaClip2();
			if(exportType==5){
				mediaTemp.path = curSerializeEditData.inputFilePath.get(0);
			}else {
				mediaTemp.path = curSerializeEditData.inputFilePath.get(i);
			}

			// Times are divided by 1000; example: start 2000 and duration 3000 give trimStartTime
			// 2, trimEndTime 5 and add 3 to mediaTotalTime.
			mediaTemp.trimStartTime = curSerializeEditData.trimStartTime[i] / 1000;
			mediaTemp.trimEndTime = (curSerializeEditData.trimStartTime[i]+curSerializeEditData.trimDuration[i])/1000;
			exportCrashInfo.mediaClipsList.add(mediaTemp);
			exportCrashInfo.mediaTotalTime += (float) (curSerializeEditData.trimDuration[i]/1000);
		}
		startExport(exportCrashInfo);
	}
	

	/**
	 * 开始导出时做一些准备工作，如将导出参数序列化保存到指定路径
	 */
	public void startExportFromProject(TimelineProject curTimeLine, int exportType) {
		ExportCrashInfo exportCrashInfo = new ExportCrashInfo();
		exportCrashInfo.exportType = exportType;
		exportCrashInfo.fxThemeU3DEntity = curTimeLine.getTheme();
		// The lists are assigned as the project's getters return them, and startExport serializes
		// them right away.
		exportCrashInfo.mediaClipsList = curTimeLine.getClipList();
		exportCrashInfo.mediaTotalTime = curTimeLine.getTotalDuration();
		exportCrashInfo.musicList = curTimeLine.getMusicList();
		exportCrashInfo.voiceList = curTimeLine.getVoiceList();
		exportCrashInfo.fxSoundList = curTimeLine.getFxSoundList();
		startExport(exportCrashInfo);
	}


	private void startExport(ExportCrashInfo data) {
		SharedPreferences exportSp = VideoEditorApplication
				.getInstance().getSharedPreferences("export_sp", Context.MODE_PRIVATE);
		Editor exportSpEditor = exportSp.edit();
		String exportState = "exporting" ;
		exportSpEditor.putString("export_state", exportState);
		String debugLogPath = ExportPaths.getDebugLogDir();
		exportSpEditor.putString("debug_log_path", debugLogPath);
		// The file name is appended directly, so it lands inside the log directory only if
		// getDebugLogDir returns a path ending in a separator.
		String crashDataPath = debugLogPath + "exportCrashData.bin";
		exportSpEditor.putString("crash_data_path", crashDataPath);
		exportSpEditor.apply();
		VideoEditorApplication.getInstance().exportType = data.exportType;
		saveCrashData(data,crashDataPath);
		// Progress is reset to "0" last, which also records the current foreground and
		// debugLogging flags.
		saveExportProgress("0");
		
	}

	/**
	 * 将导出数据以JSON形式写入崩溃数据文件
	 */
	private boolean saveCrashData(ExportCrashInfo data,String exportCrashDataPath) {
		boolean success = false;
		if (null!=data) {
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			long t = System.currentTimeMillis();
			try {
				fos = new FileOutputStream(exportCrashDataPath, false);
				oos = new ObjectOutputStream(fos);
				// The JSON bytes are written through an ObjectOutputStream, so the file starts
				// with an object-stream header and must be read back through an ObjectInputStream,
				// as loadCrashData does.
				oos.write((gson.toJson(data)).getBytes("UTF-8"));
				fos.flush();
				oos.close();
				fos.close();
				LogUtil.info(logTag,
						"setExportCrashDataFile timeGap:"
								+ (System.currentTimeMillis() - t)+" crashDataPath:"+exportCrashDataPath);
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	public ExportCrashInfo loadCrashData(
			String exportCrashDataPath) {
		// Returns null for a null path or a missing file; on a read or parse exception the error
		// is printed and null is returned unless parsing had already finished.
		if (null==exportCrashDataPath) {
			return null;
		}
		if (!FileUtil.isFileExist(exportCrashDataPath)) {
			return null;
		}
		ExportCrashInfo exportCrashInfo = null;
		long t = System.currentTimeMillis();
		try {
			FileInputStream fis = new FileInputStream(exportCrashDataPath);
			ObjectInputStream ois = new ObjectInputStream(fis);
			String json_string = FileUtils.readStream(ois);
			Type type = new TypeToken<ExportCrashInfo>() {
			}.getType();
			exportCrashInfo = gson.fromJson(json_string,
					type);
			ois.close();
			fis.close();
			LogUtil.info(logTag, "getExportCrashDataFile timeGap:"
					+ (System.currentTimeMillis() - t)+" crashDataPath:"+exportCrashDataPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exportCrashInfo;
	}
}
