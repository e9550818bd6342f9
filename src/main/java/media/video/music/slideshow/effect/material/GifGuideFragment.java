/*
 * Shows one page of an animated guide. Pages 0 to 7 each pair a title string with a GIF from the
 * app's assets, and one extra final page shows a static image instead. onCreateView sizes the
 * GifView from the screen height and sets the title. onResume opens the GIF asset and hands the
 * stream to the GifView, and onDestroyView releases it. The page index lives only in the fragment
 * arguments and is read again on each use through getPage.
 */
package media.video.music.slideshow.effect.material;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.gifdecoder.GifView;
import media.video.music.slideshow.effect.util.DeviceUtil;

public class GifGuideFragment extends Fragment {
    private static int[] titles = {R.string.guide_nice_video,
            R.string.guide_add_sticker,
            R.string.guide_add_subtitle,
            R.string.guide_add_music,
            R.string.guide_draw_video,
            R.string.guide_zoom_rotate,
            R.string.guide_add_sound,
            R.string.guide_video_motion,};

    /**
     * GIF asset file names in the same order as titles, so one page index selects both the title
     * and the animation.
     */
    private static String[] zhAssetNames = {
            "guide_nice_video.gif",
            "guide_add_sticker.gif",
            "guide_add_subtitle.gif",
            "guide_add_music.gif",
            "guide_draw_video.gif",
            "guide_zoom_rotate.gif",
            "guide_add_sound.gif",
            "guide_video_motion.gif",
    };

    /**
     * Refers to the same array object as zhAssetNames, so both locale branches in currentAssetName
     * and getPageCount give the same name and count.
     */
    private static String[] assetNames = zhAssetNames;

    // One extra page at the end shows the final guide image.
    public static int getPageCount(String localeTag) {
        // Eight assets plus the final page give 9 pages for either locale tag.
        int len = assetNames.length + 1;
        if(localeTag != null && localeTag.equalsIgnoreCase("zh-CN")) {
            len = zhAssetNames.length + 1;
        }
        return len;
    }

    public static Fragment newInstance(int page) {
        Fragment fragment = new GifGuideFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    private GifView gifView;

    private TextView descriptionView;

    private ImageView lastGuideView;

    /**
     * Picks the asset array by locale tag. The page must be below the array length, so this is
     * only reached for GIF pages.
     */
    private String currentAssetName() {
        int page = getPage();
        String localeTag = DeviceUtil.getLocaleTag(getActivity());
        String ret;
        if(localeTag != null && localeTag.equalsIgnoreCase("zh-CN")) {
            ret = zhAssetNames[page];
        } else {
            ret = assetNames[page];
        }
        return ret;
    }

    /**
     * Depends on the arguments bundle that newInstance sets; a fragment created without arguments
     * throws NullPointerException here.
     */
    private int getPage() {
        return getArguments().getInt("page");
    }

    private String getTitle() {
        return getResources().getString(titles[getPage()]);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gif_guide, container, false);
        descriptionView = (TextView) rootView.findViewById(media.video.music.slideshow.effect.R.id.tv_skill_description);
        gifView = (GifView) rootView.findViewById(media.video.music.slideshow.effect.R.id.guide_gifview);
        lastGuideView = (ImageView) rootView.findViewById(media.video.music.slideshow.effect.R.id.iv_last_guide);

        // Page 8, equal to titles.length, is the extra final page: it shows only the static image
        // and leaves the GifView unsized and the description unset.
        if(getPage()>= titles.length) {
            lastGuideView.setVisibility(View.VISIBLE);
        } else {
            lastGuideView.setVisibility(View.GONE);

            descriptionView.setText(getTitle());

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Reserves vertical space for four top margins and two text heights, and gives the GIF
            // the remaining screen height.
            int margins = getResources().getDimensionPixelSize(R.dimen.guide_text_margin_top) * 4;
            int txtHeight = getResources().getDimensionPixelSize(R.dimen.guide_text_size) * 2;
            int imageHeight = metrics.heightPixels - margins - txtHeight;
            // Keeps a 540:960 aspect ratio. For example, a 1920-pixel screen with a 20-pixel
            // margin and an 18-pixel text size gives a height of 1920 - 80 - 36 = 1804 and a width
            // of 1804 * 540 / 960 = 1014 after integer division.
            int imageWidth = imageHeight * 540/960;

            gifView.setDisplaySize(imageWidth, imageHeight);
            gifView.setGifImageType(GifView.GifDecodeMode.SYNC_DECODER);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(imageWidth, imageHeight);
            lp.gravity = Gravity.CENTER;
            gifView.setLayoutParams(lp);
        }

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreateView reopens the asset each time the page
        // returns to the foreground, and only after the display size has been set.
        loadGif();
    }

    private void loadGif() {
        // The final page has no GIF, so nothing is loaded for it.
        if(getPage() < titles.length) {
            String picDes = "<style> table{ height:100%%; width:100%%; text-align:center;} </style> <body><div> <table> <tr> <td> <img src='file:///android_asset/%s'> </td> </tr> </table> </div> </body>";
            picDes = String.format(picDes, currentAssetName());
            AssetManager assetManager = getActivity().getAssets();
            try {
                // The stream from AssetManager.open goes straight to the GifView; a missing asset
                // only prints the IOException and leaves the view empty.
                gifView.setGifImage(assetManager.open(currentAssetName()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the GifView's content when the view goes away; if the view is created again,
        // onResume loads the GIF again.
        gifView.release();
    }
}
