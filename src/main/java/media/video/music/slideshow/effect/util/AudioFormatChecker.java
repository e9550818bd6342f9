/*
 * Classifies a file path as audio. isAudioFile matches only the extension against a fixed list,
 * ignoring case. isSupportedVideo asks Tools.getVideoRealWidthHeight for an int array and accepts
 * the path by that array's length or its sixth entry. Both return false for a null path, and the
 * second also returns false when the probe throws.
 */
package media.video.music.slideshow.effect.util;

import com.xvideostudio.videoeditor.activity.Tools;

public class AudioFormatChecker
{

    /**
     * 是否是音乐文件
     * 根据后缀名判断，是mp3等
     * 不能判断是否损坏
     */
    public static boolean isAudioFile(String filePath)
    {
        boolean flag = false;
        if (filePath == null)
        {
            return flag;
        }
        // lastIndexOf picks the final dot, so "song.backup.MP3" yields ".MP3" and matches, while a
        // path with no dot gives -1 and stays false.
        int extidx = filePath.lastIndexOf(".");
        if (extidx > -1)
        {
            String ext = filePath.substring(extidx);
            if (ext.equalsIgnoreCase(".mp3") ||
                    ext.equalsIgnoreCase(".aac") ||
                    ext.equalsIgnoreCase(".3ga") ||
                    ext.equalsIgnoreCase(".m4a") ||
                    ext.equalsIgnoreCase(".3gp")
                    )
            {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 是否为支持的音乐类型
     */
    public static boolean isSupportedVideo(String filePath)
    {
        boolean flag = false;
        if (filePath == null)
        {
            return flag;
        }
        try
        {
            int wh[] = Tools.getVideoRealWidthHeight(filePath);
            if ((wh.length == 5) || (wh[5] == 86017) || (wh[5] == 86018))
            {
                flag = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return flag;
    }
}
