/*
 * Reports JVM heap figures in megabytes, either as one summary string or as the maximum alone,
 * each rounded by MathUtil.roundDouble. For example, 268435456 bytes divided by 1024 squared is
 * 256.0. logMemory writes the summary only when LogUtil.debugEnabled is set.
 */
package media.video.music.slideshow.effect.util;

import media.video.music.slideshow.effect.tool.LogUtil;

public class SystemRuntimeInfo {
    /**
     * 返回堆内存的最大值、已分配值和空闲值(MB)
     */
    public static String getMemoryInfo() {
        double maxHeapMb = Runtime.getRuntime().maxMemory() / (1024.0 * 1024.0);
        maxHeapMb = MathUtil.roundDouble(maxHeapMb, 4, 4);

        // totalMemory is the heap currently reserved, freeMemory the unused part of it, and
        // maxMemory the ceiling the heap may grow to.
        double totalHeapMb = Runtime.getRuntime().totalMemory() / (1024.0 * 1024.0);
        totalHeapMb = MathUtil.roundDouble(totalHeapMb, 4, 4);

        double freeHeapMb = Runtime.getRuntime().freeMemory() / (1024.0 * 1024.0);
        freeHeapMb = MathUtil.roundDouble(freeHeapMb, 4, 4);

        String str = "HeapMemory max:" + maxHeapMb + "MB total:" + totalHeapMb + "MB free:" + freeHeapMb + "MB";
        return str;
    }

    public static double getMaxHeapMb() {
        double maxHeapMb = Runtime.getRuntime().maxMemory() / (1024.0 * 1024.0);
        maxHeapMb = MathUtil.roundDouble(maxHeapMb, 4, 4);
        return maxHeapMb;
    }

    public static void logMemory(String tag) {
        if(LogUtil.debugEnabled)
        {
            // A null tag logs the summary alone.
            if(tag != null)
            {
                LogUtil.i("SystemRuntimeInfo", tag + " " + getMemoryInfo());
            }
            else
            {
                LogUtil.i("SystemRuntimeInfo", getMemoryInfo());
            }
        }
    }
}
