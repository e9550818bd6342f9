/*
 * Builds a share-result list whose first row is a header view and whose other rows are ad entries
 * read from the static shareAdItems list of VideoEditorApplication. The header view is handed to a
 * ShareInitListener so the caller can bind its own controls, and headerInitialized records that
 * this has happened. getCount reports an analytics event on every call, marking the list as blank
 * or as showing ads. Tapping an ad row records its package name with AdMySelfControl, logs a click
 * event and opens its click URL in whichever activity resolves it, with special handling for Play
 * web links.
 */
package media.video.music.slideshow.effect.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ads.AdMySelfControl;

public class ShareResultAdapter extends BaseAdapter {

    private Context context;
    /**
     * Set true whenever getView passes a view to initView. While it is still false, the check at
     * the end of getView passes whatever row was just built.
     */
    public boolean headerInitialized = false;
    private ShareInitListener callback;

    /**
     * Implemented by the owner to bind the header row's views. It can also receive an ad row if
     * that row is built before any header (see the end of getView).
     */
    public interface ShareInitListener {
        public abstract void initView(View headerView);
    }

    public ShareResultAdapter(Context context, ShareInitListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        VideoEditorApplication.getInstance();
        // The count is the ad list size plus one for the header, so a null or empty list still
        // yields the single header row; for example, three ads give 4.
        int itemCount = VideoEditorApplication.shareAdItems == null ? 1 : VideoEditorApplication.getInstance().shareAdItems.size() + 1;

        // A count of 1 means header only and is reported as blank. The list view may call getCount
        // many times, and each call sends another event.
        if (itemCount <= 1) {
            MobclickAgent.onEvent(context, "ADS_MY_SELF_SHARE_BLANK");
        } else {
            MobclickAgent.onEvent(context, "ADS_MY_SELF_SHARE_SHOW");
        }
        return itemCount;
    }

    @Override
    public Object getItem(int posiiton) {

        // The header row has no data object, so position 0 returns an empty string.
        if (posiiton == 0) {
            return "";
        } else {
            VideoEditorApplication.getInstance();
            // Position 0 is the header, so ad entries are shifted by one
            return VideoEditorApplication.shareAdItems.get(posiiton - 1);
        }

    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // Position 0 is the share header; the remaining rows are ad entries
        if (position == 0) {

            // convertView is not reused for position 0. The header is inflated fresh, and initView
            // is called again each time this row is drawn.
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_share_result, parent, false);

            LinearLayout ad_layout = (LinearLayout) view
                    .findViewById(R.id.la_share_ad_apps);

            VideoEditorApplication.getInstance();
            // The ad section inside the header is shown only when at least one ad exists.
            if (VideoEditorApplication.shareAdItems != null
                    && VideoEditorApplication.getInstance().shareAdItems.size() != 0) {
                ad_layout.setVisibility(View.VISIBLE);
            } else {
                ad_layout.setVisibility(View.GONE);
            }
            headerInitialized = true;
            callback.initView(view);
        } else {

            ShareAdViewHolder holder;
            // A recycled view without an ad holder in its tag, such as a header view or a null
            // tag, cannot serve as an ad row, so a new ad layout is inflated.
            if (view == null || !(view.getTag() instanceof ShareAdViewHolder)) {

                holder = new ShareAdViewHolder();
                view = LayoutInflater.from(context).inflate(
                        R.layout.item_share_result_ad, parent, false);
                holder.adLayout = (LinearLayout) view
                        .findViewById(R.id.la_share_ad);
                holder.iconView = (ImageView) view
                        .findViewById(R.id.im_share_ad_icon);
                holder.titleView = (TextView) view
                        .findViewById(R.id.tv_share_ad_title);
                holder.contentView = (TextView) view
                        .findViewById(R.id.tv_share_ad_content);

                view.setTag(holder);
            } else {
                holder = (ShareAdViewHolder) view.getTag();
            }

            VideoEditorApplication.getInstance().displayImage(
                    VideoEditorApplication.getInstance().shareAdItems.get(position - 1)
                            .getIcon_url(), holder.iconView, null);

            VideoEditorApplication.getInstance();
            holder.titleView.setText(VideoEditorApplication.shareAdItems.get(position - 1)
                    .getApp_name());

            VideoEditorApplication.getInstance();
            holder.contentView.setText(VideoEditorApplication.shareAdItems
                    .get(position - 1).getApp_brief());

            holder.adLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // position is final, so the listener keeps the row index it was bound with.
                    // Rebinding a reused view sets a new listener with the new index.
                    AdMySelfControl.getInstace()
                            .setShareClickPackageName(
                                    VideoEditorApplication.getInstance().shareAdItems.get(
                                            position - 1).getPackage_name());

                    MobclickAgent.onEvent(context,
                            "ADS_MY_SELF_SHARE_CLICK",
                            VideoEditorApplication.getInstance().shareAdItems
                                    .get(position - 1).getPackage_name());

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    VideoEditorApplication.getInstance();
                    // The target URL and package come from clickAdItems at the same index. This is
                    // a separate list from shareAdItems, which supplies the text and icon.
                    String url = VideoEditorApplication.clickAdItems.get(
                            position - 1).getClick_url();
                    if (url.indexOf("https://play.google.com") > -1) {
                        if (VideoEditorApplication.hasGooglePlay()) {
                            intent.setClassName(
                                    "com.android.vending",
                                    "com.android.vending.AssetBrowserActivity");
                            VideoEditorApplication.getInstance();
                            url = VideoEditorApplication.clickAdItems.get(
                                    position - 1).getClick_url();
                        } else {
                            VideoEditorApplication.getInstance();
                            url = "market://details?id="
                                    + VideoEditorApplication.clickAdItems.get(
                                            position - 1).getPackage_name();
                        }
                    }
                    intent.setData(Uri.parse(url));
                    // If nothing resolves the URI, fallbackAppUrl is used. That fallback is
                    // resolved again before starting, and nothing starts if it does not resolve.
                    if (intent.resolveActivity(context.getPackageManager()) == null) {
                        intent.setData(Uri
                                .parse(VideoEditorApplication.fallbackAppUrl));
                    }

                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }

                }
            });

        }

        // If no header has been initialized yet, the view built for this row, even an ad row, goes
        // to initView once.
        if (!headerInitialized && view != null) {
            headerInitialized = true;
            callback.initView(view);
        }

        return view;

    }

    public class ShareAdViewHolder {

        public LinearLayout adLayout;
        public ImageView iconView;
        public TextView titleView;
        public TextView contentView;
    }
}
