/*
 * Gathers device, OS, CPU, memory, screen, network, locale, camera and app-package facts for the
 * rest of the app as static methods, several of which fill a static field on first use and return
 * it afterwards. CPU facts come from /proc/cpuinfo and the cpufreq files under /sys, memory from
 * ActivityManager and /proc/meminfo, and locale text from the application resources or a passed
 * Context. The export counter lives in the "export" SharedPreferences file and, on its first
 * update, is seeded from numbers found in saved video file names via findLocalVideoNames and
 * getMaxNumberInNames, which share the static matchedFileNames list.
 */
package media.video.music.slideshow.effect.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore.Video.Thumbnails;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.tool.LogUtil;

/**
 * 设备工具
 * 
 */
public class DeviceUtil {

	static String LOG_TAG = "DeviceUtil";
	private static String cachedCpuText = null;
	private static String cachedOsText = null;
    /**
     * Cached result of getDeviceId2; a null result is not cached, so the telephony service is
     * asked again on the next call.
     */
    private static String deviceId = null;
    private static String cachedCpuInfoText = null;
    private static String androidId = null;
    /**
     * Zero means "not loaded yet", so a failed lookup leaves 0 and the next call retries it.
     */
    private static int versionCode = 0;
    private static String versionName = null;
    /**
     * Filled once by getCpuInfoArray; slots are [0] processor text, [1] "ARM" or "INTEL", [2] ARM
     * version number, [3] "neon" or "atom", [4] core count as an Integer.
     */
    private static Object[] cpuInfoCache = null;
    /**
     * Both screen sides stay 0 until initScreenSize runs, and it always sets the two together.
     */
    private static int screenLongSide = 0;
    private static int screenShortSide = 0;
    /**
     * -1 marks "not computed"; getArmArchVersion replaces it with a real value or 6.
     */
    private static int armArchVersion = -1;
    
    private static String cachedLocaleText = null;

    /**
     * A path counts as playable only if the platform can decode a mini thumbnail from it; the
     * bitmap is just a probe, and any exception or null bitmap gives false.
     */
    public static boolean isVideoPlayable(String videoPath) {

		if (videoPath != null) {
			LogUtil.info(LOG_TAG, "videoIsSupportedOrNot filePath = "
					+ videoPath);
			Bitmap bitmap = null;
			try {
				bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
						Thumbnails.MINI_KIND);
				if (bitmap != null) {
					LogUtil.info(LOG_TAG, "bitmap is okay");
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block also runs after the early return true, so the probe bitmap is
				// recycled on every path.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			LogUtil.info(LOG_TAG, "bitmap is null");
			return false;
		} else {
			return false;
		}
	
	}
	
	/**
	 * All three tests must pass: a large or xlarge screen layout, a current width of at least 600
	 * dp, and no telephony radio. For example 1200 px at density 2.0 is 600 dp and passes, while
	 * the same screen with a GSM radio returns false.
	 */
	public static boolean isTablet(Context context){
		boolean isTabletDevice = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float screenWidth = dm.widthPixels/dm.density; 
		LogUtil.info(LOG_TAG, "width=" + dm.widthPixels + "---height=" + dm.heightPixels + "---density=" + dm.density);
		if (isTabletDevice&&screenWidth>=600&&tm.getPhoneType()==TelephonyManager.PHONE_TYPE_NONE) {
			LogUtil.info(LOG_TAG, "this is tablet!");
			return true;
		}else {
			LogUtil.info(LOG_TAG, "this is phone!");
			return false;
		}
		
	}

	/**
	 * 获取当前设备唯一标识
	 * @param context
	 * @return
	 */
	public static String getDeviceId2(Context context) {
		
		if(deviceId == null) {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		}
		return deviceId;
	}

	public static String getDeviceModel() {
		return android.os.Build.MODEL;/* 手机型号 */
	}

	/**
	 * Case-insensitive substring test of the name against the http.agent system property; a null
	 * agent or null name gives false, so "miui" matches an agent containing "MIUI".
	 */
	public static boolean isSpecialOS(String specifyOsName) {
		String agent = System.getProperty("http.agent");	
		LogUtil.info(LOG_TAG, "isSpecialOS specifyOSName:" + specifyOsName + " agent:" + agent);
		
		boolean isSpecial = false;
		
		if(agent != null && specifyOsName != null) {
			if(agent.toUpperCase().contains(specifyOsName.toUpperCase())) {
				isSpecial = true;
			}
		}
						
		return isSpecial;
	}

	public static String getManufacturer() {
		return android.os.Build.MANUFACTURER;
	}

	public static String getBrandAndHardware() {
		// Brand and hardware are joined with no separator between them.
		return android.os.Build.BRAND + android.os.Build.HARDWARE;
	}

	public static int getSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;/* sdk */
	}
	
	public static int getSdkInt() {
		return android.os.Build.VERSION.SDK_INT;
	}

	/** 获取操作系统类型及版本等信息 */
	public static String getAndroidVersionName () {
		String version;
		// The default case covers every level above 23 as well as any level not listed.
		switch (android.os.Build.VERSION.SDK_INT) {
	    case 1:
	        version = "Android 1.0";
	        break;
	    case 2:
	        version = "Android 1.1 Petit Four";
	        break;
	    case 3:
	        version = "Android 1.5 Cupcake";
	        break;
	    case 4:
	        version = "Android 1.6 Donut";
	        break;
	    case 5:
	        version = "Android 2.0 \u00c9clair";
	        break;
	    case 6:
	        version = "Android 2.0.1 \u00c9clair";
	        break;
	    case 7:
	        version = "Android 2.1 \u00c9clair";
	        break;
	    case 8:
	        version = "Android 2.2 - 2.2.3 Froyo";
	        break;
	    case 9:
	        version = "Android 2.3 - 2.3.2 Gingerbread";
	        break;
	    case 10:
	        version = "Android 2.3.3 - 2.3.7 Gingerbread";
	        break;
	    case 11:
	        version = "Android 3.0 Honeycomb";
	        break;
	    case 12:
	        version = "Android 3.1 Honeycomb";
	        break;
	    case 13:
	        version = "Android 3.2 Honeycomb";
	        break;
	    case 14:
	        version = "4.0 - 4.0.2 Ice Cream Sandwich";
	        break;
	    case 15:
	        version = "Android 4.0.3 - 4.0.4 Ice Cream Sandwich";
	        break;
	    case 16:
	        version = "Android 4.1 Jelly Bean";
	        break;
	    case 17:
	        version = "Android 4.2 Jelly Bean";
	        break;
	    case 18:
	        version = "Android 4.3 Jelly Bean";
	        break;
	    case 19:
	        version = "Android 4.4 KitKat";
	        break;
	    case 20:
	        version = "Android 4.4W";
	        break;
	    case 21:
	    	version = "Android 5.0 Lollipop";
	    	break;
	    case 22:
	    	version = "Android 5.1 Lollipop";
	    	break;
	    case 23:
	    	version = "Android 6.0 Marshmallow";
	    	break;
	    default:
	    	version = "Android 6.0+";
	    	break;
		}
		return version;
	}
	
	
	/**
	 * 获取当前设备Android_Id
	 * @param context
	 * @return
	 */
	public static String getAndroidId(Context context) {
		
		// Cached after the first non-null result; a null result is looked up again on the next
		// call.
		if(androidId == null) {
			androidId = Settings.System.getString(
					context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
		}
		return androidId;
	}
	
	public static int getVersionCode(Context context) {
		if(versionCode == 0) {
			try {
				versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionCode;
	}
	
	public static int getVersionCodeOfPackage(Context context, String packageName) {
		// Unlike getVersionCode, a package that is not installed yields 1 here, not 0.
		int versionCode = 1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	public static String getVersionName(Context context) {
		// Stays null after a failed lookup, so the next call retries.
		if(versionName == null) {
			try {
				versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionName;
	}
	
	
	/**
	 * The input is a frequency in kHz as the cpufreq files report it; it is divided by 1000 to get
	 * MHz, and 1000 MHz or more is shown in GHz rounded half-up to one decimal. For example
	 * "1512000" becomes 1512.0 MHz and then "1.5GHZ", and "800000" becomes "800MHZ"; "N/A" or an
	 * unparseable string is returned unchanged.
	 */
	private static String formatCpuFreq(String freqT) {
		
		String freqS = freqT;
		
		if(!freqT.equalsIgnoreCase("N/A")) {
			try {
				double freqL = (Double.valueOf(freqT.trim()))/1000.0;			
				if(freqL >= 1000) {
					freqS = String.valueOf(MathUtil.roundDouble(freqL/1000.0, 1, BigDecimal.ROUND_HALF_UP)) + "GHZ";
				} else {
					freqS = String.valueOf(((int)freqL)) + "MHZ";
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		return freqS;
	}
	
	public static String getMaxCpuFreqFormatted() {
		String cpuMaxFreq = "";
		
		try {
			// The value is read by running cat as a child process; a failure to start it or to
			// read its output gives "N/A", which formatCpuFreq passes through.
			String[] args = {"/system/bin/cat","/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};  
			ProcessBuilder cmd = new ProcessBuilder(args);
			
			Process process = cmd.start();
			
			InputStream in = process.getInputStream();
			byte[] re = new byte[24];
			// Output is read in 24-byte chunks appended to one string, and the result is trimmed
			// before formatting.
			while(in.read(re) != -1) {
				cpuMaxFreq = cpuMaxFreq + new String(re);
			}
			in.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			cpuMaxFreq = "N/A";
		}
		return formatCpuFreq(cpuMaxFreq.trim());
	}

	/**
	 * Same read as getMaxCpuFreqFormatted but returns the trimmed kHz text without converting
	 * units.
	 */
	public static String getMaxCpuFreqRaw() {
		String cpuMaxFreq = "";
		
		try {
			String[] args = {"/system/bin/cat","/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
			ProcessBuilder cmd = new ProcessBuilder(args);
			
			Process process = cmd.start();
			
			InputStream in = process.getInputStream();
			byte[] re = new byte[24];
			while(in.read(re) != -1) {
				cpuMaxFreq = cpuMaxFreq + new String(re);
			}
			in.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			cpuMaxFreq = "N/A";
		}
		return cpuMaxFreq.trim();
	}

	public static String getMinCpuFreqFormatted() {
		String cpuMinFreq = "";
		
		try {
			String[] args = {"/system/bin/cat","/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"};
			ProcessBuilder cmd = new ProcessBuilder(args);
			
			Process process = cmd.start();
			
			InputStream in = process.getInputStream();
			byte[] re = new byte[24];
			while(in.read(re) != -1) {
				cpuMinFreq = cpuMinFreq + new String(re);
			}
			in.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			cpuMinFreq = "N/A";
		}
		return formatCpuFreq(cpuMinFreq.trim());
	}

	public static String getCurrentCpuFreq() {
		String currentFreq = "N/A";
		try {
			// Reads only the first line of the current-frequency file for cpu0; any read error
			// leaves "N/A".
			FileReader rd = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
			BufferedReader reader = new BufferedReader(rd);
			currentFreq = reader.readLine().trim();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return  formatCpuFreq(currentFreq.trim());
	}

	public static String getCpuAbi() {
		
		LogUtil.info("DeviceUtil", "Build.CPU_ABI:" + Build.CPU_ABI);
		
		return Build.CPU_ABI;
	}
	
	
	/**
	 * Tries the processor text from getCpuInfoArray first, then Build.CPU_ABI, and uses "ARMv7"
	 * only if both are null.
	 */
	public static String getCpuName() {
		
		String cpuName = null;
		
		Object[] cpuInfo = getCpuInfoArray();
			
		if(cpuInfo != null && cpuInfo[0] != null) {
			cpuName = cpuInfo[0].toString();
		} 
	
		if(cpuName == null) {
			cpuName = getCpuAbi();
		}
		if(cpuName == null){
			cpuName = "ARMv7";
		}
		LogUtil.info("DeviceUtil", "DeviceUtil.getCpuName cpuName:" + cpuName);
		
		return cpuName;
	}
	
	/**
	 * Splits the first line of /proc/cpuinfo once at a colon followed by whitespace and returns
	 * the part after it, so "Processor\t: ARMv7 Processor rev 3 (v7l)" yields "ARMv7 Processor rev
	 * 3 (v7l)". A first line without that separator makes temps[1] throw, and null is returned.
	 */
	public static String readCpuNameFromProc() {

		String name = null;

		try {
			FileReader rd = new FileReader("/proc/cpuinfo");
			BufferedReader reader = new BufferedReader(rd);
			String line = reader.readLine();
			String[] temps = line.split(":\\s+", 2);
			for (int i = 0; i < temps.length; i++) {
				LogUtil.info("DeviceUtil", "DeviceUtil getCpuName[" + i + "]="
						+ temps[i]);
			}
			name = temps[1];
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return name;
	}

	public static String getCpuArchitecture() {

		String cpuArchiName = getCpuAbi();

		// An ABI containing ARM or X86 in any case, such as "armeabi-v7a" or "x86", is returned as
		// is; any other ABI, or none, goes through the fallbacks below.
		if (cpuArchiName == null
				|| !(cpuArchiName.toUpperCase().contains("ARM")
						|| cpuArchiName.toUpperCase().contains("X86"))) {

			try {

				Object[] cpuInfo = getCpuInfoArray();
				if (cpuInfo != null && cpuInfo[1] != null) {
					cpuArchiName = cpuInfo[1].toString();
				}
				// An "INTEL" value from the cache also reaches this check and is replaced only
				// when the first cpuinfo line's value starts with "ARM".
				if (cpuArchiName == null || !cpuArchiName.toUpperCase().contains("ARM")) {//非ARM型号的CPU进行硬件判断校验
					String readCpuNameFromProcName = readCpuNameFromProc();
					if(readCpuNameFromProcName != null && readCpuNameFromProcName.startsWith("ARM")){
						cpuArchiName = readCpuNameFromProcName;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// If every source came back null, the answer is "ARM".
			if(cpuArchiName==null) cpuArchiName="ARM";
		}

		LogUtil.info("DeviceUtil", "DeviceUtil.getCpuArchi cpuArchiName:" + cpuArchiName);
		
		return cpuArchiName;
	}

	
	/*
	 * return cpu info : [0]-name, [1]-main arch, [2]-arch number [3]-feature [4]-core count
	 */
	public static Object[] getCpuInfoArray() {

		// The array is computed once per process and reused, so changes to /proc/cpuinfo after the
		// first call are not seen.
		if (cpuInfoCache != null) {
			return cpuInfoCache;
		}
		// The cache is assigned before reading, so a read that fails partway leaves a partly
		// filled array that every later call returns as it is.
		cpuInfoCache = new Object[5];
		InputStream is = null;
		InputStreamReader ir = null;
		BufferedReader br = null;
		try {
			is = new FileInputStream("/proc/cpuinfo");
			ir = new InputStreamReader(is);
			br = new BufferedReader(ir);
			try {
				String nameProcessor = "Processor";
				String nameFeatures = "Features";
				String nameModel = "model name";
				String cpuInfo;
				String cpuNumber;
				// Slot 4 starts as an Integer 0 so that the (Integer) cast in the core-count
				// comparison works before any processor line is seen.
				cpuInfoCache[4] = 0;
				while (true) {
					cpuInfo = br.readLine();
					LogUtil.info("getCpuArchitecture", cpuInfo);
					if (cpuInfo == null)
						break;
					// Only lines that split into exactly two parts are used; lines with no colon
					// or with extra colons are skipped.
					String[] data = cpuInfo.split(":");
					if (data.length == 2) {
						String key = data[0].trim();
						String val = data[1].trim();
						// The capitalized "Processor" key is matched case-sensitively to tell it
						// apart from the lowercase per-core "processor" index key handled further
						// down.
						if (key.compareTo(nameProcessor) == 0) {
							cpuNumber = "";
							try {
								// The digits right after "ARMv" become the version, so "ARMv7
								// Processor rev 0 (v7l)" gives 7. Without "ARMv", indexOf returns
								// -1 and scanning starts at index 3; if no digits follow,
								// parseInt("") throws and slot 2 becomes 0.
								int startIdx = val.indexOf("ARMv") + 4;
								for (int j = startIdx; j < val.length(); j++) {
									String ch = "" + val.charAt(j);
									if (!ch.matches("\\d"))
										break;
									cpuNumber = cpuNumber + ch;
								}
								cpuInfoCache[2] =  Integer.parseInt(cpuNumber);
							} catch (Exception ex) {
								cpuInfoCache[2] = 0;
								ex.printStackTrace();
							}
							cpuInfoCache[0] = val;
							cpuInfoCache[1] = "ARM";
						} else if (key.compareToIgnoreCase(nameFeatures) == 0) {
							// Slot 3 is only ever set here, never cleared, so one Features line
							// containing "neon" is enough.
							if(val.contains("neon")) {
								cpuInfoCache[3] = "neon";
							}
						} else if(key.compareToIgnoreCase(nameModel) == 0) {
							// An Intel model line overrides slots 1 and 3, but a "Processor" line
							// read after it resets slot 1 to "ARM", so the result depends on line
							// order.
							if(val.contains("Intel")) {
								cpuInfoCache[1] = "INTEL";
								cpuInfoCache[3] = "atom";
							}
						} else if(key.compareTo("processor") == 0) {
							try {
								// Core indices start at 0, so "processor : 3" counts as 4 cores;
								// keeping the maximum makes the order of the lines irrelevant.
								int num = Integer.parseInt(val) + 1;
								if(num > (Integer) cpuInfoCache[4]) {
									cpuInfoCache[4] = num;
								}
							} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

				}
			} finally {
				br.close();
				ir.close();
				is.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		for (int i = 0; i < cpuInfoCache.length; i++) {
			LogUtil.info("DeviceUtil", "DeviceUtil getCpuArchitecture[" + i
					+ "]=" + cpuInfoCache[i]);
		}
		return cpuInfoCache;
	}

	/**
	 * Counts entries in /sys/devices/system/cpu named "cpu" plus one digit, so cpu0 to cpu3 give 4
	 * while "cpufreq" and "cpuidle" are ignored. A failed listing returns 0, and an exception
	 * leaves the starting value of 1.
	 */
	public static int getCpuCoreCount() {

		int ncore = 1;
		try {
			class CpuDirFilter implements FileFilter {
				public boolean accept(File pathname) {
					return Pattern.matches("cpu[0-9]", pathname.getName());
				}
			}
			File dir = new File("/sys/devices/system/cpu/");
			File[] cpuFiles = dir.listFiles(new CpuDirFilter());
			ncore = cpuFiles != null ? cpuFiles.length : 0;
		} catch (Exception e) {
		}

		return ncore;

	}

	public static String getProductName() {
		return android.os.Build.PRODUCT;
	}
	
	public static long getAvailableMemory(Context context) {
        // 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo mi = new MemoryInfo();
        // availMem is reported in bytes.
        am.getMemoryInfo(mi);
        // mi.availMem; 当前系统的可用内存
        return mi.availMem;
    }
	
	public static String getAvailableMemoryText(Context context) {
        return FileUtil.formatSize(getAvailableMemory(context), 1024*1024*1024);
    }

    /*
     * Returns total memory of the device in bytes
     */
	public static long getTotalMemory(Context context) {
        // The first line of /proc/meminfo, such as "MemTotal:  2048000 kB", splits on whitespace
        // into three tokens; the middle one in kB times 1024 gives 2,097,152,000 bytes. Any
        // failure gives 0.
        long totalMemory;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader inBuffer = new BufferedReader(fileReader, 8192);

            // first line should be total memory
            String load = inBuffer.readLine();
            String[] strMemData = load.split("\\s+");

            for(int i = 0;i < strMemData.length;++i)
            {
                LogUtil.info(load, strMemData[i] + "\t");
            }
            totalMemory = Long.valueOf(strMemData[1]).longValue() * 1024;

            inBuffer.close();
        }
        catch(Exception ex) {
            totalMemory = 0;
        }
        return totalMemory;
    }
	
	public static String getTotalMemoryText(Context context) {
        return FileUtil.formatSize(getTotalMemory(context), 1024*1024*1024);
    }

    public static double getTotalMemoryGb(Context context) {
        double totalMemoryGb = 0;
        try {
            // Gives 0 when getTotalMemory failed, because 0 bytes is what gets converted.
            totalMemoryGb = FileUtil.bytesToGb(getTotalMemory(context));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return totalMemoryGb;
    }

    public static int getScreenLongSide(Context context) {
		// Zero means not measured, so a display that reported 0 would be measured again on each
		// call.
		if(screenLongSide == 0) {
			initScreenSize(context);
		}
		return screenLongSide;
	}
	
	public static int getScreenShortSide(Context context) {
		if(screenShortSide == 0) {
			initScreenSize(context);
		}
		return screenShortSide;
	}
	
	/**
	 * Stores the larger display dimension as the long side, so portrait 1080x1920 and landscape
	 * 1920x1080 both give 1920 and 1080, whatever the current orientation.
	 */
	public static void initScreenSize(Context context) {
		
		WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		
		int w = display.getWidth();
		int h = display.getHeight();
		
		if(w < h) {
			screenLongSide = h;
			screenShortSide = w;
		} else {
			screenLongSide = w;
			screenShortSide = h;
		}
	}
	
	public static int getArmArchVersion() {

		// The first call computes and caches the value, and later calls return it without reading
		// the file again.
		if (armArchVersion != -1)
			return armArchVersion;

		try {
			InputStream is = null;
			InputStreamReader ir = null;
			BufferedReader br = null;
			// Only lines read before the "CPU architecture" line can set this flag.
			boolean hasNeon = false;
			try {
				is = new FileInputStream("/proc/cpuinfo");
				ir = new InputStreamReader(is);
				br = new BufferedReader(ir);
				String cpuInfo;
				while (true) {
					cpuInfo = br.readLine();
					// The loop stops only at the architecture line or on an exception; at end of
					// file readLine gives null, split throws, and the fallbacks below then settle
					// on 6.
					String[] data = cpuInfo.split(":");
					if (cpuInfo.indexOf("neon") > 0)
						hasNeon = true;
					if (data.length == 2) {
						String key = data[0].trim();
						String val = data[1].trim();
						if (key.compareToIgnoreCase("CPU architecture") == 0) {
							// Only the first character of the value is taken, so "7" or "7 (v7l)"
							// both give 7; without neon, any value is forced down to 6.
							armArchVersion = Integer.parseInt(val.substring(0,
									1));
							if (!hasNeon)
								armArchVersion = 6;
							break;
						}
					}
				}
			} finally {
				br.close();
				ir.close();
				is.close();
				// Any path that leaves the value at -1 ends with 6.
				if (armArchVersion == -1)
					armArchVersion = 6;
			}
		} catch (Exception ex) {
			armArchVersion = 6;
		}

		return armArchVersion;
	}
    
	/**
	 * Looks through every network entry for one whose type name is "WIFI" and that is connected; a
	 * null context, manager or array gives false.
	 */
	public static boolean isWifiConnected(Context context){
		if(context == null){
			return false;
		}
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cManager == null){
			return false;
		}
		 NetworkInfo[] infos = cManager.getAllNetworkInfo();
		 if(infos == null){
			 return false;
		 }
		 for (int i = 0; i < infos.length; i++) {
			if(infos[i].getTypeName().equals("WIFI") && infos[i].isConnected()){		
				return true;
			}
		}	 
		return false;
		
	}
	/**
	 * 网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context){
		if(context == null){
			return false;
		}
		 ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo info = cManager.getActiveNetworkInfo();
		 
		 if(info != null){
			 return info.isAvailable();
		 }
		 
		 return false;
	}
	
	
	/**
	 * Builds three newline-ended lines for the operator name (or a no-SIM marker), the network
	 * type and the phone type, for example "opName:X\nnetWork type:wifi\nphone type:GSM\n".
	 * Network type is "wifi" when isWifiConnected is true; otherwise codes 1 to 11 follow
	 * TelephonyManager's NETWORK_TYPE constants from GPRS to IDEN, and every other code is
	 * "unknow".
	 */
	public static String getNetworkInfo(Context context) {
		if(context == null)
			return "";

		StringBuffer info = new StringBuffer("");
		
		String opt = "";
		String ntw = "";
		String phe = "";

		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		String operatorName = tm.getNetworkOperatorName();
		if(operatorName == null || operatorName.length() == 0){
			opt += "opName:noSimCard";
			opt += "\n";
		}else{
			opt += "opName:";
			opt += operatorName;
			opt += "\n";
		}

		if(isWifiConnected(context)){
			ntw = "wifi";
		} else {
			// getNetworkType()
			int net = tm.getNetworkType();
			switch (net) {
			case 1:
				ntw = "GPRS";
				break;
			case 2:
				ntw = "EDGE";
				break;
			case 3:
				ntw = "UMTS";
				break;
			case 4:
				ntw = "CDMA";
				break;
			case 5:
				ntw = "EVDO0";
				break;
			case 6:
				ntw = "EVDOA";
				break;
			case 7:
				ntw = "1xRTT";
				break;
			case 8:
				ntw = "HSDPA";
				break;
			case 9:
				ntw = "HSUPA";
				break;
			case 10:
				ntw = "HSPA";
				break;
			case 11:
				ntw = "IDEN";
				break;
			default:
				ntw = "unknow";
				break;
			}
		}
		
		info.append(opt);
		info.append("netWork type:");
		info.append(ntw);
		info.append("\n");
		// PhoneType
		int phone = tm.getPhoneType();
		// Phone types 1 and 2 are TelephonyManager's GSM and CDMA values; every other value,
		// including none, becomes "unknow".
		switch (phone) {
		case 2:
			phe = "CDMA";
			break;
		case 1:
			phe = "GSM";
			break;
		default:
			phe = "unknow";
			break;
		}
		
		info.append("phone type:");
		info.append(phe);
		info.append("\n");
		

		return info.toString();

	}

	/**
	 * 返回语言信息
	 * @return
	 */
	public static String getLocaleString(){
    	// The result is kept in VideoEditorApplication.localeString and rebuilt whenever that
    	// field is null or empty; the format is language-country, such as "zh-CN", and an empty
    	// country gives, for example, "en-".
    	if (TextUtils.isEmpty(VideoEditorApplication.localeString)) {
			StringBuilder localeStr = new StringBuilder();
			Locale locale = VideoEditorApplication.getInstance().getResources()
					.getConfiguration().locale;
			String language = locale.getLanguage();
			String country = locale.getCountry();
			localeStr.append(language).append("-").append(country);
			VideoEditorApplication.localeString = localeStr.toString();
		}

		return VideoEditorApplication.localeString;
    }

	
	/**
	 * Uses the given context's locale or, when it is null, the application's; on an exception it
	 * falls back to the cached localeString, which may still be null.
	 */
	public static String getLocaleTag(Context context){
		
		String localeTag = null;
		
		try {
			if(context == null) {
				Locale locale = VideoEditorApplication.getInstance().getResources().getConfiguration().locale;
				String language = locale.getLanguage();
				String country = locale.getCountry();
				localeTag = language + "-" + country;
			} else {
				Locale locale = context.getResources().getConfiguration().locale;
				String language = locale.getLanguage();
				String country = locale.getCountry();
				localeTag = language + "-" + country;
			}

		} catch (Exception e) {
			e.printStackTrace();
			localeTag = VideoEditorApplication.localeString;
		}

		return localeTag;
	}
	
	/** The app's folder on the storage chosen in the settings. */
	public static String getStoragePath(Context context) {
		// The context argument is not used; the path comes only from StoragePaths.
		return StoragePaths.getRootPath(3);
	}

	public static String getLanguage() {
		Locale locale = VideoEditorApplication.getInstance().getResources().getConfiguration().locale;
		return locale.getLanguage();
	}
	
	public static String getCountry() {
		Locale locale = VideoEditorApplication.getInstance().getResources().getConfiguration().locale;
		return locale.getCountry();
	}


    /**
     * 更新导出视频次数
     * @param context
     */
	public static void updateExportCount(Context context){
    	// The first update, with no stored key, stores the largest number found in saved file
    	// names plus one, which is 1 when none is found; every later update adds one to the stored
    	// value. For example, names numbered 5 and 12 store 13, and the next export stores 14.
    	if(context == null){
    		return;
    	}
        SharedPreferences sharedPreferencesSort = context.getSharedPreferences("export", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editorSort = sharedPreferencesSort.edit();
        
        int maxNumber = 0;
        if (sharedPreferencesSort.contains("export_LocalVideo_count")){
        	
        }else{
        	//匹配视频编号
        	findLocalVideoNames(context);
        	//找到最大的编号
        	maxNumber =getMaxNumberInNames(matchedFileNames);
        }
        
        
        int currenCaontTimes = 0;
        if (!sharedPreferencesSort.contains("export_LocalVideo_count") && maxNumber == 0){
        	currenCaontTimes = 1;
        	editorSort.putInt("export_LocalVideo_count", currenCaontTimes);//首次
        }else if (!sharedPreferencesSort.contains("export_LocalVideo_count") && maxNumber != 0){
        	int preMaxNumber = maxNumber;
        	currenCaontTimes = ++preMaxNumber;
        	editorSort.putInt("export_LocalVideo_count", currenCaontTimes);
        }else if (sharedPreferencesSort.contains("export_LocalVideo_count")){
        	currenCaontTimes = sharedPreferencesSort.getInt("export_LocalVideo_count", -1);
        	editorSort.putInt("export_LocalVideo_count", ++currenCaontTimes);
        }
		// commit writes synchronously, so the new count is on disk before the method returns.
		editorSort.commit();

    }

	/**
	 * 得到name列表中的最大number
	 * @param names
	 * @return
	 */
	private static int getMaxNumberInNames(List<String> names){

		// Null or empty input gives 0, which makes the counter start at 1.
		if (names==null || names.size()==0) return 0;

		int number = 0;
		int maxNumber = 0;

		for(int i=0; i<names.size(); i++){
			String tempName = names.get(i);
			// The number is the text between the first occurrence of one marker character and the
			// first occurrence of the other; names missing the first marker, or with nothing
			// between the two, are skipped.
			int startNumberIndex = tempName.indexOf("\u7b2c");
			int endNumberIndex = tempName.indexOf("\u90e8");
			if (startNumberIndex<0 || endNumberIndex<=startNumberIndex+1 ){
				continue ;
			}
			String numberStr = tempName.substring(startNumberIndex+1, endNumberIndex);

			try {
				// Text that is not an integer counts as 0, so it never raises the maximum.
				number = Integer.valueOf(numberStr);
			} catch (Exception e) {
				number = 0;
			}

			maxNumber = maxNumber >= number ? maxNumber : number;

		}

		return maxNumber;
	}
	/**
	 * Shared, static and only ever appended to, so names found by earlier scans stay in it.
	 */
	static  List<String> matchedFileNames = new ArrayList<String>();
	/**
	 * listFiles is used only for the filter's side effect: each accepted name is appended to
	 * matchedFileNames. Names are accepted only if they contain a dot and the locale is zh-CN or
	 * zh-TW with the matching marker text, so other locales add nothing and the counter starts at
	 * 1.
	 */
	private static List<String> findLocalVideoNames(final  Context context){
		String saveDir;
		saveDir = StoragePaths.getDirPath(3);
		File dir = new File(saveDir);
		dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				String name = file.getName();
				if (name.indexOf('.') != -1) {
					// The locale tag is rebuilt for every file in the directory.
					if (getLocaleTag(context).equals("zh-CN")&&name.contains("\u4e50\u79c0")){
						matchedFileNames.add(name);
						return true;
					}
					if (getLocaleTag(context).equals("zh-TW")&&name.contains("\u6a02\u79c0")){
						matchedFileNames.add(name);
						return true;
					}
				}
				return false;
			}
		});
		return  matchedFileNames;
	}



    /**
     * With no stored count it reports 1, the same value updateExportCount stores first when no
     * numbered files exist.
     */
    public static int getExportCount(Context context) {
		SharedPreferences sharedPreferencesSort = context.getSharedPreferences("export", Activity.MODE_PRIVATE);
		if (sharedPreferencesSort.contains("export_LocalVideo_count"))
			return sharedPreferencesSort.getInt("export_LocalVideo_count", -1);
        return 1;//没有就默认值为1
     }

	/**
	 * Falls back to a fixed package name when PackageInfo gives an empty name or the lookup
	 * throws.
	 */
	public static String getPackageName(Context context){
		String currentPkg = null;
		try{
			currentPkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
			if(currentPkg == null || currentPkg.length() == 0) {
                currentPkg = "com.example.mediaeditor";
            }
		} catch (Exception e) {
			e.printStackTrace();
			currentPkg = "com.example.mediaeditor";
		}
		return currentPkg;
	}

	
	/**
	 * 是否有Camera Feature
	 * @param context
	 * @return
	 */
	public static boolean hasCamera(Context context) {
		
		PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
	
	/**
	 * Returns null when Camera.open throws or finds no camera; a non-null camera must be released
	 * by the caller.
	 */
	public static Camera openCamera() {
		
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {}	
		
		return c;
	}
	
	/**
	 * Returns {width, height, flag, 0, 0}: the application's default size when there is no camera,
	 * otherwise the first entry after sorting with CameraSizeComparator(-1). Supported video sizes
	 * are used first and set the flag to 1, preview sizes are the fallback and leave it 0, and the
	 * last two slots always stay 0.
	 */
	public static int[] getCameraVideoSize() {
		
		int[] size = new int[] {VideoEditorApplication.defaultVideoWidth, VideoEditorApplication.defaultVideoHeight, 0, 0, 0};
		
		if(!hasCamera(VideoEditorApplication.getInstance())) {
			return size;
		}

		Camera camera = openCamera();
		if (camera != null) {
			Camera.Parameters parameters = null;
			try {
				parameters = camera.getParameters();

				List<Size> sizes = parameters.getSupportedVideoSizes();
				if (sizes != null && sizes.size() != 0) {
					size[2] = 1;//标识下，是用视频分辨率
					Collections.sort(sizes, new CameraSizeComparator(-1));
					size[0] = sizes.get(0).width;
					size[1] = sizes.get(0).height;
					camera.release();
				} else {//使用预览尺寸代替
					List<Size> prevSizes = parameters.getSupportedPreviewSizes();
					if (prevSizes != null && prevSizes.size() > 0) {
						Collections.sort(prevSizes, new CameraSizeComparator(-1));
						size[0] = prevSizes.get(0).width;
						size[1] = prevSizes.get(0).height;
					}
					camera.release();
				}
			} catch (final Exception ex) {
				ex.printStackTrace();
				// The camera is released on this path too, so an exception while reading
				// parameters does not keep it open.
				camera.release();
			}
		}
	
		return size;
	}
	
	
	private static String wifiMacAddress = null;
	/*
	 * 获取无线局域网的MAC ADDRESS
	 */
	public static String getWifiMacAddress(){
		
		// An empty address counts as not cached, so the lookup is repeated until it gives a
		// non-empty value.
		if(wifiMacAddress == null || wifiMacAddress.equals("")) {
			WifiManager wifi = (WifiManager) VideoEditorApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
			WifiInfo  info = wifi.getConnectionInfo();	
			wifiMacAddress = info.getMacAddress();
		}
		
		return wifiMacAddress;
	}
	
}
