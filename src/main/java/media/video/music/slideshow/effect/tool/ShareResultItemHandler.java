/*
 * Turns a grid selection into a share action. The index from onIndexChanged picks a ResolveInfo
 * from the list given at construction, and ShareResultActivity.shareToApp receives that entry;
 * onIndexSelected does nothing.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.activity.ShareResultActivity;

public class ShareResultItemHandler implements IndexCallback {
    private ArrayList<ResolveInfo> resolveInfos;
    private Context context;


    public ShareResultItemHandler(ShareResultActivity activity, List<ResolveInfo> applist) {
        context = activity;
        // The list is cast, not copied, so the caller must pass an ArrayList, and callback indices
        // must stay within its size.
        resolveInfos = (ArrayList<ResolveInfo>) applist;
    }


    @Override
    public void onIndexSelected(int index) {

    }

    @Override
    public void onIndexChanged(int index) {
        ResolveInfo info = resolveInfos.get(index);
        ((ShareResultActivity)context).shareToApp(info);
    }
}
