/*
 * Static helpers that read the extras MyPushIntentService puts on notification intents. One tells
 * whether an intent came from such a notification; the other reports a dismissal to Umeng's
 * tracker after rebuilding the message from its stored JSON.
 */
package media.video.music.slideshow.effect.umengpush;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import media.video.music.slideshow.effect.tool.LogUtil;

import org.json.JSONObject;

public class PushStatus {

    /**
     * A uCustomType of 0 or more marks an intent built for a push notification; an intent without
     * the extra reads -1 and yields false.
     */
    public static boolean isUmPushOpen(Intent intent) {
        boolean flag = false;
        try {
            int customType = intent.getIntExtra("uCustomType", -1);
            LogUtil.debug("MyPushIntentService", "isUmPushOpen | " + customType);
            if (customType >= 0) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Returns true only when the intent carries a push type, the uMessage text is present and
     * parses, and trackMsgDismissed returns without throwing; any exception yields false.
     */
    public static boolean trackDismissedMessage(Context context, Intent intent) {
        boolean flag = false;
        try {
            int customType = intent.getIntExtra("uCustomType", -1);
            LogUtil.debug("MyPushIntentService", "content Dismissed | " + customType);
            if (customType >= 0) {
                String msgStr = intent.getStringExtra("uMessage");
                if (msgStr != null) {
                    LogUtil.debug("MyPushIntentService", "content Dismissed | " + msgStr);
                    UMessage message = new UMessage(new JSONObject(msgStr));
                    UTrack.getInstance(context).trackMsgDismissed(message);
                    flag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
}
