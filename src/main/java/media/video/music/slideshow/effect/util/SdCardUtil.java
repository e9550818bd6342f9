/*
 * Tests whether storage is writable by creating and deleting a timestamp-named .test file under
 * StoragePaths output path 3. It returns true only if the creation succeeded and false when the
 * path is null. Exceptions are caught, and their message is appended to the optional list. Calls
 * are synchronized on the class, so two checks never run at once.
 */
package media.video.music.slideshow.effect.util;

import java.io.File;
import java.util.ArrayList;

import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.tool.LogUtil;

public class SdCardUtil {

    private static String rootPath = "";
    private static String tempPath = "" ;


    /**
     * 检测sd卡是否可用
     */
    public static synchronized boolean isSdCardAvailable(ArrayList<String> messageList) {
        boolean bRet = false;
        try {
            String outPutPath = null;
            // 测试方法, 使用temp文件是否能建立
            outPutPath = StoragePaths.getOutputPath(3);
            LogUtil.i("SdCardUtil","detectSDCardAvailability outPutPath:" + outPutPath );
            if (outPutPath != null) {
                FileUtil.makeDirs(outPutPath);
                // The millisecond timestamp keeps repeated checks from hitting a leftover file,
                // because createNewFile returns false if the file already exists.
                String testFilePath = outPutPath + TimeUtil.nowMillis() + ".test";
                File file2 = new File(testFilePath);
                bRet = file2.createNewFile();
                file2.delete();
            }

        } catch (Exception e) {
            if (messageList != null) {
                messageList.add(e.getMessage());
            }
            e.printStackTrace();
            LogUtil.e("SdCardUtil", "detectSDCardAvailability", e);
        }
        return bRet;
    }


}
