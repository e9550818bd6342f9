/*
 * Static helpers for the material download screens, all sharing the application singleton.
 * refreshMaterialStates loads the saved download records into the application's siteInfoMap once,
 * reads each material's record through getSiteInfo, and turns its state into a status code in the
 * application's material map. The other methods check the active network and free storage, read a
 * cached size from a ".size" file beside a path, test whether a file exists and test whether a
 * process is running. The fields initState and cachedSize are static, so their values persist
 * across calls for the whole process.
 */
package media.video.music.slideshow.effect.materialdownload;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.tool.LogUtil;

public class ServiceUtils {
    private static boolean dialogShowing = false;
    private static android.app.AlertDialog dialog = null;
    /**
     * Starts at 0 and becomes -1 after the first load, so siteInfoMap is read from storage at most
     * once per process.
     */
    private static int initState = 0;

    // Writes the download state of each material into the application's material map.
    public static void refreshMaterialStates(Context context, List<Material> materials) {
        LogUtil.info("ServiceUtils", "VideoEditorApplication.getInstance().taskList.size()" + VideoEditorApplication.getInstance().getTaskList().size());
        // The load happens only if no download task is queued at the first call; if tasks exist
        // then, it waits for a later call with an empty task list.
        if (VideoEditorApplication.getInstance().getTaskList().size() == 0 && initState == 0) {
            initState = -1;
            VideoEditorApplication.getInstance().siteInfoMap = VideoEditorApplication.getInstance().getDownloadController().storage.queryAll();
        }
        if (materials != null && materials.size() > 0) {
            Map<String, Integer> materialMap = VideoEditorApplication.getInstance().getMaterialMap();
            for (Material item : materials) {
                // Materials already marked 1 are skipped and never re-evaluated.
                if (materialMap.containsKey("" + item.getId()) && materialMap.get("" + item.getId()).intValue() == 1) {
                } else {
                    SiteInfoBean bean = getSiteInfo(item.getId());
                    if (bean != null) {
                        LogUtil.info("ServiceUtils", "bean.materialVerCode" + bean.materialVerCode);
                        LogUtil.info("ServiceUtils", "item.getVer_code()" + item.getVer_code());
                        LogUtil.info("ServiceUtils", "bean.state" + bean.state);
                    }
                    LogUtil.info("ServiceUtils", "bean为空");
                    // Record state maps to a code: 2 gives 2, 6 gives 5, 1 gives 5, 4 gives 4, and
                    // 0 or -1 gives 1. State 3 gives 3 or 4 by version, and any other state gives
                    // 1. With no record, nothing is written.
                    if (bean != null && bean.state == 2) {
                        materialMap.put("" + item.getId(), Integer.valueOf(2));
                        continue;
                    } else if (bean == null || bean.state != 3) {
                        if (bean != null && bean.state == 6) {
                            LogUtil.info("ServiceUtils", "bean.state == 6,materialMap.put(item.getId(), 5)");
                            materialMap.put("" + item.getId(), Integer.valueOf(5));
                        } else if (bean == null || bean.state != 1) {
                            if (bean != null && bean.state == 4) {
                                materialMap.put("" + item.getId(), Integer.valueOf(4));
                            } else if (bean == null || !(bean.state == 0 || bean.state == -1)) {
                                if (bean != null) {
                                    materialMap.put("" + item.getId(), 1);
                                    continue;
                                }
                            } else {
                                materialMap.put("" + item.getId(), Integer.valueOf(1));
                            }
                        } else {
                            materialMap.put("" + item.getId(), Integer.valueOf(5));
                            continue;
                        }
                    } else if (bean.materialVerCode == 0 || bean.materialVerCode >= item.getVer_code()) {
                        materialMap.put("" + item.getId(), Integer.valueOf(3));
                    } else {
                        materialMap.put("" + item.getId(), Integer.valueOf(4));
                        VideoEditorApplication.getInstance().siteInfoMap.remove("" + item.getId());
                        VideoEditorApplication.getInstance().siteInfoMap.put("" + item.getId(), bean);
                    }
                    LogUtil.info("ServiceUtils", "Material_name=" + item.getMaterial_name() + "  materialID=" + item.getId() + "   下载materialID=" + materialMap.get("" + item.getId()));
                    if (bean != null) {
                        LogUtil.info("ServiceUtils", "  bean.state" + bean.state);
                    }
                }
            }
        }
    }

    /**
     * Returns false if there is no connectivity service, no active network, or the network is
     * unavailable. A mobile network whose subtype name is "UNKNOWN" also counts as unavailable.
     */
    public static synchronized boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo;
        boolean connected = true;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
        if (manager != null) {
            networkInfo = manager.getActiveNetworkInfo();
        } else {
            networkInfo = null;
        }
        boolean flag = false;
        if (networkInfo != null && networkInfo.isAvailable()) {
            if (networkInfo.getTypeName().equals("mobile") && networkInfo.getSubtypeName().equals("UNKNOWN")) {
                flag = false;
            } else {
                // Counts as connected when either the reported state is CONNECTED or isConnected
                // is true.
                if (!(NetworkInfo.State.CONNECTED.compareTo(networkInfo.getState()) == 0 || networkInfo.isConnected())) {
                    connected = false;
                }
                flag = connected;
            }
        }
        return flag;
    }

    /**
     * Both factors are cast to long before multiplying. For example, 4096 × 1,000,000 is
     * 4,096,000,000, which exceeds the int range.
     */
    public static long getAvailableInternalBytes() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        return ((long) fs.getBlockSize()) * ((long) fs.getAvailableBlocks());
    }

    /**
     * If storage is not mounted, both helpers return -1, so the product is 1.
     */
    public static long getAvailableExternalBytes() {
        return getExternalAvailableBlocks() * getExternalBlockSize();
    }

    /**
     * Returns -1 whenever the external storage state is not "mounted".
     */
    public static long getExternalAvailableBlocks() {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            return (long) new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBlocks();
        }
        return -1;
    }

    public static long getExternalBlockSize() {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            return (long) new StatFs(Environment.getExternalStorageDirectory().getPath()).getBlockSize();
        }
        return -1;
    }

    public static int[] intBuffer = null;

    /**
     * The lookup key is the decimal string of the id. The result is null when the map is not
     * loaded or has no entry for that id.
     */
    public synchronized static SiteInfoBean getSiteInfo(int materialId) {
        if (VideoEditorApplication.getInstance().siteInfoMap != null) {
            return VideoEditorApplication.getInstance().siteInfoMap.get("" + materialId);
        }
        return null;
    }

    /**
     * Holds the value readCachedSize last returned; it is shared by every caller.
     */
    private static int cachedSize;

    /**
     * Reads one big-endian int with readInt from path + ".size"; for example, "/x/a.mp4" reads
     * "/x/a.mp4.size". An empty file or any IOException, including a missing file, yields 0.
     */
    public static int readCachedSize(String path) {
        try {
            File localFile = new File(path + ".size");
            DataInputStream raFile = new DataInputStream(new FileInputStream(localFile));
            if (raFile.available() == 0 || raFile == null) {
                cachedSize = 0;
            } else {
                cachedSize = raFile.readInt();
                raFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            cachedSize = 0;
        }
        return cachedSize;
    }

    public static boolean fileExists(String path) {
        File lf = new File(path);
        if (lf.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Process names must match exactly, and the loop stops at the first match.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        for (int i = 0; i < processInfos.size(); i++) {
            ActivityManager.RunningAppProcessInfo appProcess = processInfos.get(i);
            if (appProcess.processName.equals(processName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
