/*
 * Builds the pages of the home screen's pager. Page 0 is a grid of four or five fixed actions, and
 * each later page maps its cells to entries of the application's homeAdApps list. createPageView
 * fills a GridLayout through an anonymous grid adapter, sending cell clicks either to
 * onHomeItemClick or to a store link for the chosen app. The edit, slideshow and studio actions go
 * through an interstitial manager first: the loadAd methods store the chosen action in
 * currentPositionAdClick, and onAdmobInterstitialClose reads it to start the matching activity. On
 * page 0, when extra items are shown and guide mode is off, the fifth cell also hosts an app wall
 * and a bouncing gift icon.
 */
package media.video.music.slideshow.effect.adapter;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobvista.msdk.out.MvWallHandler;
import com.norverex.app.AdmobInterManager;
import com.norverex.app.AppConfig;
import com.norverex.app.InterstitialAdManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.BuyVipActivity;
import media.video.music.slideshow.effect.activity.CameraActivity;
import media.video.music.slideshow.effect.activity.EditorChooseActivityTab;
import media.video.music.slideshow.effect.activity.HTML5Activity;
import media.video.music.slideshow.effect.activity.MainActivity;
import media.video.music.slideshow.effect.activity.MyStudioActivity;
import media.video.music.slideshow.effect.ads.AdMySelfControl;
import media.video.music.slideshow.effect.ads.FaceBookNativeAdPopHome;
import media.video.music.slideshow.effect.event.AppEvent;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.CameraUtil;
import media.video.music.slideshow.effect.util.ImageLoaderUtil;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.util.PermissionUtils;
import media.video.music.slideshow.effect.util.StatisticsUtil;
import media.video.music.slideshow.effect.view.GridLayout;

import org.json.JSONObject;

/**
 * Serves pages through createPageView, which gets either a view to reuse or null. It reports the
 * page count through both getItemCount and getCount, and it receives the close callback from the
 * three interstitial managers it creates.
 */
public class HomeCenterAdapter extends RecycledPagerAdapter implements
        ItemCounter , AdmobInterManager.AdmobInterstitialCloseListener {

    /**
     * Taken from the activity in the constructor and used to inflate each page's root layout.
     */
    private LayoutInflater inflater;
    /**
     * Static, so it is built once by the first instance and then shared by every adapter that
     * loads app icons.
     */
    private static com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    private boolean refreshEnabled;
    /**
     * Host callback that is told which app package was picked, whether the studio "new" badge
     * shows, and when to hide loading.
     */
    private AdActionListener listener;
    private FragmentActivity activity;
    /**
     * A single LayoutParams object of iconSize by iconSize, centred, shared by the image and
     * frames of every grid cell.
     */
    private FrameLayout.LayoutParams gridIconParams = null;
    private int iconSize = 0;
    private int iconPadding = 0;
    /**
     * Centred, giftIconSize square params, applied to the gift image in each cell and again to the
     * one found later in createPageView.
     */
    private FrameLayout.LayoutParams giftIconParams = null;
    private int giftIconSize = 0;
    private LinearLayout.LayoutParams leftLineParams = null;
    private LinearLayout.LayoutParams rightLineParams = null;
    /**
     * Screen-scaled margin given to the divider line views; derived from the width in the
     * constructor.
     */
    private int lineMargin = 0;
    /**
     * These four are replaced for every grid cell built, each one a copy of a line view's own
     * params with a single margin changed.
     */
    private LinearLayout.LayoutParams topLineParams = null;
    private LinearLayout.LayoutParams bottomLineParams = null;
    /**
     * Static load type of the last chosen action; onHomeItemClick sets MainActivity.sdCardEnabled
     * only when this value changes.
     */
    public static String editType = "";
    /**
     * One interstitial per gated action, created in preloadAdmobInter and null until the first
     * page is built.
     */
    private AdmobInterManager mystudioInter ;
    private AdmobInterManager videoEditInter;
    private AdmobInterManager  videoSlideShow;
    private InterstitialAdManager interstitialAdManager ;
    @Override
    public void onAdmobInterstitialClose() {
        // Maps the value stored by the loadAd methods back to its action: 4 opens the slideshow
        // picker, 5 the video editor picker and 6 the studio.
        switch (currentPositionAdClick) {
            case 4:
                doVideoSlideShow();
                break;
            case 5:
                doVideoEdit();
                break;
            case 6:
                doMystudio();
                break;

            default:
                break;
        }
    }

    /**
     * Builds a new manager for each of the three actions. Each one takes its enable flag and unit
     * from AppConfig, starts preloading, and reports closing back to this adapter. createPageView
     * calls this for every page it builds, so the fields always point at the newest managers.
     */
    private void preloadAdmobInter() {
        AppConfig config = AppConfig.getInstance(activity);
        mystudioInter = new AdmobInterManager(activity);
        mystudioInter.setEnableInterstitial(config.isEnableAMItMyStudio());
        mystudioInter.preload(config.getAMItMyStudio());
        mystudioInter.setAdmobInterstitialCloseListener(this);

        videoEditInter = new AdmobInterManager(activity);
        videoEditInter.setEnableInterstitial(config.isEnableAMItEdit());
        videoEditInter.preload(config.getAMItEdit());
        videoEditInter.setAdmobInterstitialCloseListener(this);

        videoSlideShow = new AdmobInterManager(activity);
        videoSlideShow.setEnableInterstitial(config.isEnableAMItSlide());
        videoSlideShow.preload(config.getAMItSlide());
        videoSlideShow.setAdmobInterstitialCloseListener(this);

    }

    /**
     * Opens the media picker for mixed image and video input, in video editor mode.
     */
    public void doVideoEdit(){
            Intent intent = new Intent();
            intent.setClass(activity, EditorChooseActivityTab.class);
            intent.putExtra("type", "input");
            intent.putExtra("load_type", "image/video");
            intent.putExtra("bottom_show", "true");
            intent.putExtra("editortype", "editor_video");
            activity.startActivity(intent);
    }
    /**
     * Same picker as doVideoEdit, but limited to images and in photo editor mode.
     */
    public void doVideoSlideShow(){
            Intent intent = new Intent();
            intent.setClass(activity, EditorChooseActivityTab.class);
            intent.putExtra("type", "input");
            intent.putExtra("load_type", "image");
            intent.putExtra("bottom_show", "true");
            intent.putExtra("editortype", "editor_photo");
            activity.startActivity(intent);
    }
    /**
     * Forwards resume to each manager. The null checks cover calls made before createPageView has
     * run preloadAdmobInter.
     */
    public void initInterOnResume(){
        if(mystudioInter != null){
            mystudioInter.onResume();
        }
        if(videoEditInter != null){
            videoEditInter.onResume();
        }
        if(videoSlideShow != null){
            videoSlideShow.onResume();
        }
    }

    /**
     * Opens the studio screen with the same extras as doVideoEdit, except that editortype is
     * "editor".
     */
    public void doMystudio(){
        Intent intent = new Intent();
        intent.setClass(activity, MyStudioActivity.class);
        intent.putExtra("type", "input");
        intent.putExtra("load_type", "image/video");
        intent.putExtra("bottom_show", "true");
        intent.putExtra("editortype", "editor");
        activity.startActivity(intent);
    }

    /**
     * Parallel to titlesWithFeaturedApps, index by index. Indexes 0 to 3 are the actions handled
     * in onHomeItemClick, and index 4 is the extra cell.
     */
    private int[] iconsWithFeaturedApps = new int[] {
            R.drawable.ic_home_videoedit,
            R.drawable.ic_home_photovideo,
            R.drawable.ic_home_shootvideo,
            R.drawable.ic_home_mystudio,
            R.drawable.ic_home_featuredapps
    };
    /**
     * Same as iconsWithFeaturedApps, except that the fifth cell shows the guide icon; used when
     * user guide mode is on.
     */
    private int[] iconsWithGuide = new int[] {
            R.drawable.ic_home_videoedit,
            R.drawable.ic_home_photovideo,
            R.drawable.ic_home_shootvideo,
            R.drawable.ic_home_mystudio,
            R.drawable.ic_home_guide
    };
    /**
     * Used when extra items are hidden; its four entries match the count that getCount in the grid
     * adapter returns in that case.
     */
    private int[] icons = new int[] {
            R.drawable.ic_home_videoedit,
            R.drawable.ic_home_photovideo,
            R.drawable.ic_home_shootvideo,
            R.drawable.ic_home_mystudio
    };
    /**
     * Title for each cell, in the same index order as the icon arrays.
     */
    private int[] titlesWithFeaturedApps = new int[] {
            R.string.home_adv_edit,
            R.string.home_photo_movie,
            R.string.home_record_video,
            R.string.home_my_studio,
            R.string.home_app_store
    };
    private int[] titlesWithGuide = new int[] {
            R.string.home_adv_edit,
            R.string.home_photo_movie,
            R.string.home_record_video,
            R.string.home_my_studio,
            R.string.home_new_user_guide
    };
    private int[] titles = new int[] {
            R.string.home_adv_edit,
            R.string.home_photo_movie,
            R.string.home_record_video,
            R.string.home_my_studio
    };

    /**
     * Decides whether the home grid has the fifth cell. This sets both the grid's cell count and
     * which icon and title arrays are used.
     */
    private boolean showExtraItems = false;
    /**
     * Caches the page's GridLayout in the view tag so a reused page view skips the lookup.
     */
    private static class ViewHolder {
        private GridLayout gridLayout;
    }

    /**
     * Set once startGiftAnimation has scheduled the bounce, so the animation starts at most once
     * per adapter.
     */
    private boolean animationStarted = false;
    /**
     * The gift image of the fifth home cell, set in createPageView and animated by
     * startGiftAnimation; getView's local variable of the same name hides it there.
     */
    private ImageView giftImage;
    private TranslateAnimation giftAnimation = null;
    // 4: slide show, 5: video edit, 6: my studio; read when the interstitial closes
    private int currentPositionAdClick;

    /**
     * Everything below needs a non-null activity. With null, every field keeps its default value,
     * including inflater and itemCount.
     */
    public HomeCenterAdapter(FragmentActivity activity,
                             AdActionListener listener, boolean retry) {
        if (activity != null) {
            this.activity = activity;
            this.refreshEnabled = false;
            this.inflater = activity.getLayoutInflater();
            this.listener = listener;
            this.retryOnFailure = retry;

            // One home page, plus homeAdApps.size()/itemsPerPage + 1 app pages. For example, 7
            // apps with 5 per page give 7/5 + 1 + 1 = 3 pages, and 5 apps also give 3 pages.
            int appPageCount = 1;
            if (VideoEditorApplication.getInstance().homeAdApps != null && VideoEditorApplication.getInstance().homeAdApps.size() != 0) {
                appPageCount = VideoEditorApplication.getInstance().homeAdApps.size()/itemsPerPage + 1 + 1;
            }
            this.itemCount = appPageCount;
            LogUtil.debug("HomeCenterViewAdapter", this.itemCount + "");
            // Icon edge is a fraction of screen width: 1080 px wide gives 216, and a 320x480
            // screen uses the 180/1080 ratio, giving 320*180/1080 = 53 after integer division.
            if (VideoEditorApplication.screenWidth <= 320 && VideoEditorApplication.screenHeight <= 480) {
                this.iconSize = VideoEditorApplication.screenWidth * 180 / 1080;
            } else {
                this.iconSize = VideoEditorApplication.screenWidth * 216 / 1080;
            }
            // Always 0 px, because the ratio's numerator is 0.
            this.iconPadding = VideoEditorApplication.screenWidth * 0 / 1080;
            // Scaled against a 1440-wide design: 1080 px gives 1080*30/1440 = 22 after truncation.
            this.lineMargin = VideoEditorApplication.screenWidth * 30 / 1440;
            // Gift icon edge: 1080 px wide gives 110, and 720 gives 73.
            this.giftIconSize = VideoEditorApplication.screenWidth * 110 / 1080;
            this.gridIconParams = new FrameLayout.LayoutParams(iconSize, iconSize);
            this.gridIconParams.gravity = Gravity.CENTER;
            this.giftIconParams = new FrameLayout.LayoutParams(giftIconSize, giftIconSize);
            this.giftIconParams.gravity = Gravity.CENTER;
            // Extra items show unless the application reports them hidden.
            if (VideoEditorApplication.isExtraItemHidden()) {
                this.showExtraItems = false;
            } else {
                this.showExtraItems = true;
            }

            // Created only when no earlier instance has done so, with the loading drawable as
            // placeholder.
            if (displayOptions == null) {
                displayOptions = ImageLoaderUtil.createDisplayOptions(R.drawable.homead_img_loading, true, true, true);
            }
        }
    }

    /**
     * Stores 6 before showing, so the close callback knows to open the studio. If the manager does
     * not exist yet, the studio opens right away.
     */
    public void loadAdMyStudio(){
        currentPositionAdClick = 6;
        if(mystudioInter != null){
            mystudioInter.show();
        } else {
            doMystudio();
        }
    }

    /**
     * Stores 5 for the close callback, or goes straight to the editor when no manager exists yet.
     */
    public void loadAdVideoEdit(){
        currentPositionAdClick = 5;
        if(videoEditInter != null){
            videoEditInter.show();
        } else {
            doVideoEdit();
        }
    }
    /**
     * Stores 4 for the close callback, or opens the slideshow picker directly when no manager
     * exists yet.
     */
    public void loadAdVideoSlideShow(){
        currentPositionAdClick = 4;
        if(videoSlideShow != null){
            videoSlideShow.show();
        } else {
            doVideoSlideShow();
        }
    }

    @Override
    public int getItemCount() {
        // Returns the page count fixed in the constructor; unlike getCount, it logs no event.
        return this.itemCount;
    }

    @Override
    public View createPageView(final int position, View view, ViewGroup parent) {
        // Each page build replaces the three interstitial managers.
        preloadAdmobInter();
        ViewHolder holder;
        // A null view means nothing can be reused: inflate the page and cache its grid in a
        // holder.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_home_center, null);
            holder.gridLayout = (GridLayout)view.findViewById(media.video.music.slideshow.effect.R.id.home_gridlayout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The grid asks this adapter for getCount cells and for each cell's view by index i.
        holder.gridLayout.setGridAdapter(new GridLayout.GridAdapter() {

            @Override
            public View getView(final int i) {
                // Each cell is inflated fresh with no parent; only the page root is reused.
                final ViewGroup gridItemLayout = (ViewGroup) LayoutInflater.
                        from(activity).inflate(R.layout.actions_item, null);
                final LinearLayout itemLayout = (LinearLayout) gridItemLayout.findViewById(media.video.music.slideshow.effect.R.id.ll_action_item);
                final FrameLayout gridNew = (FrameLayout) gridItemLayout.findViewById(media.video.music.slideshow.effect.R.id.f_grid_new);
                // The new-tag frame, gift-new frame, ad badge frame and main image all share
                // gridIconParams, so they have the same size.
                gridNew.setLayoutParams(gridIconParams);

                final FrameLayout flGridGiftNew = (FrameLayout) gridItemLayout.findViewById(media.video.music.slideshow.effect.R.id.f_grid_gift_new);
                flGridGiftNew.setLayoutParams(gridIconParams);

                final FrameLayout flAdIcon = (FrameLayout)gridItemLayout.findViewById(media.video.music.slideshow.effect.R.id.fl_homead_icon_ad);
                flAdIcon.setLayoutParams(gridIconParams);

                final FrameLayout giftLayout = (FrameLayout) gridItemLayout.findViewById(media.video.music.slideshow.effect.R.id.fl_gift_layout);
                final ImageView newGiftImageView = (ImageView) gridItemLayout.findViewById(media.video.music.slideshow.effect.R.id.grid_gift_new);
                final ImageView adIcon = (ImageView) gridItemLayout.findViewById(media.video.music.slideshow.effect.R.id.im_homead_icon_ad);
                final ImageView gridImage = (ImageView) gridItemLayout.findViewById(media.video.music.slideshow.effect.R.id.grid_iv);
                gridImage.setLayoutParams(gridIconParams);
                gridImage.setPadding(iconPadding, 0, iconPadding, iconPadding);
                final ImageView giftImage = (ImageView) gridItemLayout.findViewById(media.video.music.slideshow.effect.R.id.grid_iv_gift);
                giftImage.setLayoutParams(giftIconParams);
                giftImage.setPadding(0, 0, 0, 0);
                final ImageView gridNewImage = (ImageView) gridItemLayout.findViewById(media.video.music.slideshow.effect.R.id.grid_new);
                final TextView gridText = (TextView) gridItemLayout.findViewById(media.video.music.slideshow.effect.R.id.grid_tv);
                final View rightLine = gridItemLayout.findViewById(media.video.music.slideshow.effect.R.id.grid_right_line);
                final View rightBottomLine = gridItemLayout.findViewById(media.video.music.slideshow.effect.R.id.grid_right_bottom_line);
                final View bottomLine = gridItemLayout.findViewById(media.video.music.slideshow.effect.R.id.grid_bottom_line);
                final View bottomLeftLine = gridItemLayout.findViewById(media.video.music.slideshow.effect.R.id.grid_bottom_left_line);
                final View bottomRightLine = gridItemLayout.findViewById(media.video.music.slideshow.effect.R.id.grid_bottom_right_line);

                // Copies each divider's params and changes only one margin: top for the right
                // line, bottom for the right-bottom line, left and right for the bottom pieces.
                topLineParams = new LinearLayout.LayoutParams(rightLine.getLayoutParams());
                topLineParams.topMargin = lineMargin;
                rightLine.setLayoutParams(topLineParams);
                bottomLineParams = new LinearLayout.LayoutParams(rightBottomLine.getLayoutParams());
                bottomLineParams.bottomMargin = lineMargin;
                rightBottomLine.setLayoutParams(bottomLineParams);
                leftLineParams = new LinearLayout.LayoutParams(bottomLeftLine.getLayoutParams());
                leftLineParams.leftMargin = lineMargin;
                bottomLeftLine.setLayoutParams(leftLineParams);
                rightLineParams = new LinearLayout.LayoutParams(bottomRightLine.getLayoutParams());
                rightLineParams.rightMargin = lineMargin;
                bottomRightLine.setLayoutParams(rightLineParams);

                // The grid index is kept as the tag (app pages replace it with the app index), and
                // the click handlers parse it back with Integer.parseInt.
                itemLayout.setTag(i);
                // ad badge only on the app pages
                if (position == 0) {
                    flAdIcon.setVisibility(View.GONE);
                } else {
                    flAdIcon.setVisibility(View.VISIBLE);
                }

                // Home page: the fixed actions, plus the fifth extra cell when showExtraItems is
                // set.
                if (position == 0) {
                    // Cells 0 to 3 get their gift image hidden and a click listener that passes
                    // the tag index to onHomeItemClick. Cell 4 is handled through giftLayout's
                    // touch listener further down.
                    if (i != 4) {
                        giftImage.setVisibility(View.GONE);
                        itemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int index = Integer.parseInt( v.getTag().toString());
                                onHomeItemClick(v,index);
                            }
                        });
                        flGridGiftNew.setVisibility(View.GONE);
                    }

                    // Hidden on every home cell, including cell 4.
                    flGridGiftNew.setVisibility(View.GONE);

                    // Guide mode picks the guide set, otherwise the featured-apps set is used;
                    // both have five entries. With extra items off, the four-entry arrays are
                    // used.
                    if (showExtraItems) {
                        if (VideoEditorApplication.isUserGuideMode()) {
                            gridImage.setImageResource(iconsWithGuide[i]);
                            gridText.setText(activity.getResources().getString(titlesWithGuide[i]));
                        } else {
                            gridImage.setImageResource(iconsWithFeaturedApps[i]);
                            gridText.setText(activity.getResources().getString(titlesWithFeaturedApps[i]));
                        }
                    } else {
                        gridImage.setImageResource(icons[i]);
                        gridText.setText(activity.getResources().getString(titles[i]));
                    }

                    // Tags each badge with a name such as "ic_new3" so it can be looked up by tag.
                    gridNewImage.setTag("ic_new" + i);
                    // Only cell 3 (the studio) can show the badge, and only while the setting asks
                    // for it. The listener is told the badge state once per cell built.
                    if ( i == 3 && SettingsUtil.isNewTagShown(VideoEditorApplication.appContext) ) {
                        gridNewImage.setVisibility(View.VISIBLE);
                        listener.setNewBadgeVisible(true);
                    } else {
                        gridNewImage.setVisibility(View.GONE);
                        listener.setNewBadgeVisible(false);
                    }

                    //line
                    if (i % 3 == 2) {
                        rightLine.setVisibility(View.GONE);
                        rightBottomLine.setVisibility(View.GONE);
                    }
                    else if (i == 0 || i == 1) {
                        rightLine.setVisibility(View.VISIBLE);
                        rightBottomLine.setVisibility(View.GONE);
                    }
                    else {
                        rightLine.setVisibility(View.GONE);
                        rightBottomLine.setVisibility(View.VISIBLE);
                    }

                    // Cells after index 2 are in the bottom row and get no bottom line; in the top
                    // row, each column gets its own bottom piece.
                    if (i > 2) {
                        bottomLine.setVisibility(View.GONE);
                        bottomLeftLine.setVisibility(View.GONE);
                        bottomRightLine.setVisibility(View.GONE);
                    }
                    else if (i == 0) {
                        bottomLine.setVisibility(View.GONE);
                        bottomLeftLine.setVisibility(View.VISIBLE);
                        bottomRightLine.setVisibility(View.GONE);
                    }
                    else if (i == 1) {
                        bottomLine.setVisibility(View.VISIBLE);
                        bottomLeftLine.setVisibility(View.GONE);
                        bottomRightLine.setVisibility(View.GONE);
                    }
                    else {
                        bottomLine.setVisibility(View.GONE);
                        bottomLeftLine.setVisibility(View.GONE);
                        bottomRightLine.setVisibility(View.VISIBLE);
                    }

                    //don't display line
                    rightLine.setVisibility(View.GONE);
                    rightBottomLine.setVisibility(View.GONE);
                    bottomLine.setVisibility(View.GONE);
                    bottomLeftLine.setVisibility(View.GONE);
                    bottomRightLine.setVisibility(View.GONE);

                    // Sets up the fifth cell; on the home page the else branch runs only for cells
                    // 0 to 3.
                    if (showExtraItems) {
                        if (i == 4) {
                            if (VideoEditorApplication.isUserGuideMode()) {
                                giftImage.setVisibility(View.GONE);
                            } else {
                                giftImage.setVisibility(View.VISIBLE);
                            }

                            // A touch listener, not a click listener, so each branch can choose to
                            // consume the touch (true) or let it pass on (false).
                            giftLayout.setOnTouchListener(new View.OnTouchListener() {

                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // In guide mode, a press opens the HTML5 screen, and every
                                    // touch event is consumed.
                                    if (VideoEditorApplication.isUserGuideMode()) {
                                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                            Intent intent = new Intent(activity, HTML5Activity.class);
                                            activity.startActivity(intent);
                                        }
                                        return true;
                                    } else {
                                        // giftEntryType 1 only logs the tap and returns false,
                                        // leaving the touch to whatever else handles giftLayout.
                                        if (VideoEditorApplication.giftEntryType == 1) {
                                            MobclickAgent.onEvent(activity, "UBA_HOMEPAGE_CLICK_FEATUREDAPPS");
                                            return false;
                                        } else if (VideoEditorApplication.giftEntryType == -1) {
                                            if (event.getAction() == MotionEvent.ACTION_DOWN
                                                    && !NetworkUtil.isNetworkConnected(activity)) {
                                                TimedToast.show(R.string.network_bad, -1, 0);
                                            }
                                            return true;
                                        } else if (VideoEditorApplication.giftEntryType == 0) {
                                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                                FaceBookNativeAdPopHome.getInstace().isLoaded();
                                                MobclickAgent.onEvent(activity, "UBA_HOMEPAGE_CLICK_BUTPRO");
                                                Intent intent = new Intent(activity, BuyVipActivity.class);
                                                activity.startActivity(intent);
                                            }
                                            return true;
                                        }
                                    }

                                    // Any other giftEntryType passes the touch on.
                                    return false;
                                }

                            });
                        } else {
                            // Cells other than 4 stay visible.
                            itemLayout.setVisibility(View.VISIBLE);
                        }

                    }
                }
                else {
                    // load apps
                    final int appIndex = (position - 1) * itemsPerPage + i;
                    // Replaces the grid index tag with the app's index in homeAdApps. For example,
                    // position 2 and cell 3 give (2 - 1) * 5 + 3 = 8.
                    itemLayout.setTag(appIndex);
                    // Cells past the end of the list are hidden, so only cells with a valid app
                    // index can be clicked.
                    if ( appIndex < VideoEditorApplication.getInstance().homeAdApps.size() ) {
                        VideoEditorApplication.getInstance().displayImage(VideoEditorApplication.getInstance().homeAdApps.get(appIndex).getIcon_url(), gridImage, displayOptions);
                        gridText.setText(VideoEditorApplication.getInstance().homeAdApps.get(appIndex).getApp_name());
                        // The ad badge is shown only for apps whose is_ad flag is 1.
                        if (VideoEditorApplication.getInstance().homeAdApps.get(appIndex).getIs_ad() == 1) {
                            flAdIcon.setVisibility(View.VISIBLE);
                        } else {
                            flAdIcon.setVisibility(View.GONE);
                        }
                    } else {
                        // With 7 apps, page 2 covers indexes 5 to 9, so cells for 7, 8 and 9 end
                        // up here.
                        gridText.setVisibility(View.GONE);
                        giftLayout.setVisibility(View.GONE);
                        itemLayout.setVisibility(View.GONE);
                    }

                    // Reads the app index back from the tag, reports the package, logs the click,
                    // and opens the app's click URL.
                    itemLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int index = Integer.parseInt(v.getTag().toString());
                            listener.onPackageSelected(VideoEditorApplication.getInstance().homeAdApps.get(index).getPackage_name());
                            MobclickAgent.onEvent(activity, "ADS_MY_SELF_CLICK",  VideoEditorApplication.getInstance().homeAdApps.get(index).getPackage_name());
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            String adUrl = VideoEditorApplication.getInstance().homeAdApps.get(index).getClick_url();
                            if (adUrl.indexOf("https://play.google.com") > -1) {

                                if (VideoEditorApplication.isPlayStoreAvailable()) {
                                    intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                                    adUrl = VideoEditorApplication.getInstance().homeAdApps.get(index).getClick_url();
                                } else {
                                    adUrl = "market://details?id=" + VideoEditorApplication.getInstance().homeAdApps.get(index).getPackage_name();
                                }
                            }

                            intent.setData(Uri.parse(adUrl));
                            // Verify it resolves
                            boolean isIntentSafe = intent
                                    .resolveActivity(activity.getPackageManager()) != null;
                            // When no activity can handle the built intent, its data is replaced
                            // with the application's fallback ad URL.
                            if (!isIntentSafe) {
                                // update url
                                intent.setData(Uri.parse(VideoEditorApplication.fallbackAdUrl));

                            }
                            // Uses the explicit store class when it was set above, otherwise any
                            // activity that can view the URL.
                            activity.startActivity(intent);
                        }

                    });

                    // App cells never show the gift, new-tag or divider views.
                    giftImage.setVisibility(View.GONE);
                    gridNew.setVisibility(View.GONE);
                    flGridGiftNew.setVisibility(View.GONE);
                    giftImage.setVisibility(View.GONE);
                    rightLine.setVisibility(View.GONE);
                    rightBottomLine.setVisibility(View.GONE);
                    bottomLine.setVisibility(View.GONE);
                    bottomLeftLine.setVisibility(View.GONE);
                    bottomRightLine.setVisibility(View.GONE);
                }

                return gridItemLayout;
            }

            // The same count is used on app pages, so each page has 5 cells with extra items on
            // and 4 with them off.
            @Override
            public int getCount() {
                if (showExtraItems) {
                    // Featured Apps
                    return iconsWithFeaturedApps.length;
                } else {
                    return icons.length;
                }
            }
        });

        // Wires the fifth home cell to the app wall. This is skipped in guide mode, where that
        // cell opens the guide instead.
        if (position == 0 && showExtraItems && !VideoEditorApplication.isUserGuideMode()) {

            // Child 4 is the fifth cell that the grid built from the adapter set above.
            final ViewGroup gridItemLayout = (ViewGroup)holder.gridLayout.getChildAt(4);
            final ViewGroup giftLayout = (ViewGroup)gridItemLayout.findViewById(media.video.music.slideshow.effect.R.id.fl_gift_layout);
            // Stores this cell's gift image in the field so startGiftAnimation can animate it.
            giftImage = (ImageView) gridItemLayout.findViewById(media.video.music.slideshow.effect.R.id.grid_iv_gift);
            giftImage.setLayoutParams(giftIconParams);
            giftImage.setPadding(0, 0, 0, 0);
            giftImage.setTag("imageview");
            // After a failed ad request, the gift-new frame is tagged "newtip".
            if (AdMySelfControl.getInstace().mIsRequestFailed) {
                gridItemLayout.findViewById(media.video.music.slideshow.effect.R.id.f_grid_gift_new).setTag("newtip");
            }

            // style of the app wall opened from the gift item
            Map<String, Object> properties =  MvWallHandler.getWallProperties(VideoEditorApplication.wallUnitId);
            // Replaces the wall's default backgrounds, colours, button and loading layout with the
            // app's own resources.
            properties.put("wall_title_background_id", R.drawable.actionbar_bgcolor);
            properties.put("wall_main_background_id", R.color.vsc_default_bg_color);
            properties.put("wall_tab_background_id", R.color.theme_bg_color);
            properties.put("wall_tab_line_background_id", R.color.colorAccent);
            properties.put("wall_button_background_id", R.drawable.btn_download_material);
            properties.put("wall_load_id", R.layout.mobvista_wall_click_loading_custom);

            // The wall handler is created for this cell, and its custom layout is set to
            // giftLayout further down.
            MvWallHandler wallHandler = new MvWallHandler(properties,
                    activity, gridItemLayout);

            // After a failed request, and only when retrying is allowed, the gift starts bouncing
            // (unless the wall tip was already shown) and loading is hidden.
            if (retryOnFailure && AdMySelfControl.getInstace().mIsRequestFailed) {
                if (!AppSettings.isWallTipShown(activity)) {
                    startGiftAnimation();
                    listener.setLoadingVisible(false);
                }
                // Clearing the flag means the next page build does not react to the same failure
                // again.
                AdMySelfControl.getInstace().mIsRequestFailed = false;
            }

            // Sets the handler's custom layout and starts loading the wall, both on every home
            // page build.
            wallHandler.setHandlerCustomerLayout(giftLayout);
            wallHandler.load();
        }

        return view;
    }

    @Override
    public int getCount() {
        if (itemCount <= 1) {
            MobclickAgent.onEvent(activity, "ADS_MY_SELF_HOME_BLANK");
        } else {
            MobclickAgent.onEvent(activity, "ADS_MY_SELF_HOME_SHOW");
        }
        return itemCount;
    }

    /**
     * Returns this so calls can be chained.
     */
    public HomeCenterAdapter setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
        return this;
    }

    private int spareOffset = 0;
    /**
     * Page count from the constructor; it is always at least 1 when an activity was given.
     */
    private int itemCount = 0;
    /**
     * Apps per app page; the field initializer runs before the constructor, which reads it.
     */
    private int itemsPerPage = 5;
    /**
     * Set from the constructor's retry argument; createPageView reads it to decide whether to act
     * on a failed ad request.
     */
    private boolean retryOnFailure = true;

    /**
     * Implemented by the host screen; the adapter calls it from its click and page-build code.
     */
    public static interface AdActionListener {

        public void onPackageSelected(String pkgName);

        public void setNewBadgeVisible(boolean isVisible);

        public void setLoadingVisible(boolean isVisible);
    }
    /**
     * Handles taps on home cells 0 to 3. Each case logs its events; cases 0, 1 and 3 update
     * editType and go through the matching interstitial, while case 2 opens the camera.
     */
    public void onHomeItemClick(View view,int clickIndex){
        JSONObject obj = new JSONObject();
        Intent intent = new Intent();
        switch (clickIndex) {
            case 0:
                StatisticsUtil.onEventObject( "点击视频编辑", obj);
                // Only a change of load type sets MainActivity.sdCardEnabled; tapping the same
                // action again leaves it as it is.
                if (!editType.equals("image/video")) {
                    editType = "image/video";
                    MainActivity.sdCardEnabled = true;
                }
                AppEvent.log("home_video_edit");
                loadAdVideoEdit();
                break;
            case 1:
                StatisticsUtil.onEventObject( "点击音乐相册", obj);
                if (!editType.equals("image")) {
                    editType = "image";
                    MainActivity.sdCardEnabled = true;
                }
                AppEvent.log("home_video_slide");
                loadAdVideoSlideShow();
                break;
            case 2:
                //camera
                AppEvent.log("home_shoot_video");
                MobclickAgent.onEvent(activity, "CLICK_SHOOT_BY_MAIN_SCREEN");
                // With the permission granted, the camera screen opens only if a camera is
                // available, otherwise a toast is shown. Without it, permission is requested with
                // request code 1.
                if (PermissionUtils.checkPermissionGranted(activity, Manifest.permission.CAMERA)) {
                    intent = new Intent(activity,
                            CameraActivity.class);
                    intent.setAction("media.video.music.slideshow.effect.intent.action.CAMERA");
                    if (CameraUtil.isCameraAvailable(activity)) {
                        activity.startActivity(intent);
                    } else {
                        TimedToast.show(R.string.camera_util_no_camera_tip);
                    }
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
                }

                break;
            case 3:
                StatisticsUtil.onEventObject( "点击我的工作室", obj);
                if (!editType.equals("image/video")) {
                    editType = "image/video";
                    MainActivity.sdCardEnabled = true;
                }
                AppEvent.log("home_my_studio");
                loadAdMyStudio();
                break;
            default:
                break;
        }
    }

    /**
     * Bounces the home gift image, at most once per adapter and only after createPageView has set
     * giftImage.
     */
    private void startGiftAnimation() {
        if (!animationStarted) {
            if (giftImage != null) {
                animationStarted = true;
                // This Handler is bound to the calling thread's looper, and the bounce starts 300
                // ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Moves the image up by 8% of its parent's height, with no horizontal
                        // movement.
                        giftAnimation = new TranslateAnimation(
                                Animation.RELATIVE_TO_PARENT, 0.0f,
                                Animation.RELATIVE_TO_PARENT, 0.0f,
                                Animation.RELATIVE_TO_PARENT, 0.0f,
                                Animation.RELATIVE_TO_PARENT, -0.08f);
                        giftAnimation.setDuration(600);
                        giftAnimation.setStartTime(0);
                        // Five repeats in reverse mode give six 600 ms runs, about 3.6 s, ending
                        // back at the start.
                        giftAnimation.setRepeatCount(5);
                        giftAnimation.setRepeatMode(Animation.REVERSE);
                        giftImage.startAnimation(giftAnimation);
                    }

                }, 300);

            }
        }
    }

}
