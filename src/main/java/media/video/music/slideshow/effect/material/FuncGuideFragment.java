/*
 * Shows one page of a three-page function guide. Each fragment reads its page index from its
 * arguments in onAttach, and onCreateView then fills an image, a title and a description from
 * parallel resource arrays indexed by that page. The start button starts out hidden. Only the last
 * page registers a receiver for the "FuncGuideFragment" broadcast, which startAnimation sends;
 * when it arrives, the button fades in over one second, and tapping it finishes the host activity.
 * onPause hides the button again, and onDestroy unregisters the receiver.
 */
package media.video.music.slideshow.effect.material;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.view.RobotoLightTextView;
import media.video.music.slideshow.effect.view.RobotoMediumTextView;

public class FuncGuideFragment extends Fragment {
    private final String tag = "FuncGuideFragment";

    /**
     * Title string ids per page for the zh-CN locale. Every per-page array here is indexed by the
     * same page, so all must have as many entries as guideImages.
     */
    private static int[] zhTitles = {
            R.string.guide11,
            R.string.guide21,
            R.string.guide31,
    };

    private static int[] zhDescriptions = {
            R.string.guide12,
            R.string.guide22,
            R.string.guide32,
    };

    /**
     * Sets the page count: getPageCount and every last-page check use its length, so with three
     * entries page 2 is the last page.
     */
    private static int[] guideImages = {
            R.drawable.guide_01,
            R.drawable.guide_02,
            R.drawable.guide_03,
    };

    private static int[] titles = {
            R.string.guide11,
            R.string.guide21,
            R.string.guide31};

    private static int[] descriptions = {
            R.string.guide12,
            R.string.guide22,
            R.string.guide32};

    /**
     * Static, so it applies to every guide page at once; when true, onCreateView takes the non-zh
     * branch even on a zh-CN device.
     */
    private static boolean forceEnglish = false;

    /**
     * Page index read from the "page" argument in onAttach, or 0 if there are no arguments; it
     * indexes every per-page array, so it must stay within 0 to 2.
     */
    private int page;

    private int zhStartBackground = R.drawable.bg_btn_func_guide_start_selector;
    private int startBackground = R.drawable.bg_btn_func_guide_start_selector;

    private Button startButton;

    private boolean enabled = true;

    /**
     * Returns the length of guideImages for any locale tag, including null; the tag is not
     * consulted.
     */
    public static int getPageCount(String localeTag) {
        return guideImages.length;
    }

    /**
     * The page goes into the arguments bundle, not a field, so it survives when the system
     * re-creates the fragment; onAttach reads it back.
     */
    public static FuncGuideFragment newInstance(int page) {
        FuncGuideFragment fragment = new FuncGuideFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    Bitmap bitmap = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.info(tag, "onAttach");
        page = getArguments() != null ? getArguments().getInt("page") : 0;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        LogUtil.info(tag, "onCreateView");
        // Inflated with a null parent, so the layout params of the layout's root element are not
        // resolved against the container.
        View rootView = inflater.inflate(R.layout.fragment_func_guide, null);
        ImageView funcImage = (ImageView) rootView.findViewById(media.video.music.slideshow.effect.R.id.func_image);
        RobotoMediumTextView tvFirst = (RobotoMediumTextView) rootView.findViewById(media.video.music.slideshow.effect.R.id.tv_content_first);
        RobotoLightTextView tvSecond = (RobotoLightTextView) rootView.findViewById(media.video.music.slideshow.effect.R.id.tv_content_second);
        int images[], titleIds[], descIds[];
        int btnBackground;
        startButton = (Button) rootView.findViewById(media.video.music.slideshow.effect.R.id.func_guide_start);
        // Hidden until the fade-in broadcast arrives; only the last page ever makes it visible.
        startButton.setVisibility(View.GONE);
        if("zh-CN".equals(DeviceUtil.getLocaleTag(getActivity())) && !forceEnglish) {
            images = guideImages;
            titleIds = zhTitles;
            descIds = zhDescriptions;
            btnBackground = zhStartBackground;
        } else {
            images = guideImages;
            titleIds = titles;
            descIds = descriptions;
            btnBackground = startBackground;
        }

        // Only the last page listens, so a broadcast from startAnimation reaches just that page's
        // receiver. With three images, page 2 registers and pages 0 and 1 do not.
        if(page == guideImages.length - 1) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("FuncGuideFragment");
            getActivity().registerReceiver(fadeInReceiver, intentFilter);
        }

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // A page outside the array bounds, for example 3, throws ArrayIndexOutOfBoundsException
        // here.
        funcImage.setImageResource(images[page]);
        tvFirst.setText(titleIds[page]);
        tvSecond.setText(descIds[page]);

        return rootView;
    }

    // Fades in the start button on the last guide page when the broadcast arrives.
    private BroadcastReceiver fadeInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("FuncGuideFragment")) {
                if (page == guideImages.length - 1) {
                    if (startButton != null) {
                        AnimationSet animationSet = new AnimationSet(true);
                        // Alpha goes from fully transparent to opaque over 1000 ms; visibility is
                        // set right after the animation starts, so the button appears through the
                        // fade.
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.f ,1.0f);
                        alphaAnimation.setDuration(1000);
                        animationSet.addAnimation(alphaAnimation);
                        startButton.startAnimation(alphaAnimation);
                        startButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();
        // Wrapped in try because pages other than the last never registered the receiver, and
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        try {
            getActivity().unregisterReceiver(fadeInReceiver);
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the last page's button when paused, so that it appears again only through the next
        // fade-in broadcast.
        if(page == guideImages.length - 1) {
            if (startButton != null) {
                startButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDetach() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDetach();
    }

    /**
     * Sends the "FuncGuideFragment" broadcast that fades in the last page's start button.
     */
    public void startAnimation() {
        // Skipped when the fragment is not attached, since there is then no activity to send the
        // broadcast from.
        if (getActivity() != null) {
            getActivity().sendBroadcast(new Intent("FuncGuideFragment"));
        }
    }

    /**
     * Does nothing if it is called before onCreateView has set startButton.
     */
    public void hideStartButton() {
        if (startButton != null) {
            startButton.setVisibility(View.GONE);
        }
    }
}
