/*
 * Shows one page of a three-page guide, where each instance displays the image, title and text for
 * its page index. The index comes from the bundle built by newInstance and is read in onAttach.
 * Only the last page registers guideReceiver. When an "EditGuideFragment" broadcast arrives, the
 * hidden close button fades in, and tapping it finishes the host activity. The button is hidden
 * again on pause, and the receiver is unregistered in onDestroy.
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
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.view.RobotoLightTextView;
import media.video.music.slideshow.effect.view.RobotoMediumTextView;

public class GuideFragment extends Fragment {

    private int pageIndex;

    private Bitmap bitmap;
    private Button closeButton;

    /**
     * Its length fixes the page count; the last index, length - 1, is the page that owns the close
     * button.
     */
    public static int[] guideImages = {
            R.drawable.guide_01,
            R.drawable.guide_02,
            R.drawable.guide_03
    };

    /**
     * Used when the device locale tag is exactly "zh-CN"; otherwise titleIds and contentIds are
     * used. All these arrays are indexed by pageIndex and must stay the same length as
     * guideImages.
     */
    private static int[] zhTitleIds = {
            R.string.guide11,
            R.string.guide21,
            R.string.guide31,
    };

    private static int[] zhContentIds = {
            R.string.guide12,
            R.string.guide22,
            R.string.guide32,
    };

    private static int[] titleIds = {
            R.string.guide11,
            R.string.guide21,
            R.string.guide31,
    };

    private static int[] contentIds = {
            R.string.guide12,
            R.string.guide22,
            R.string.guide32,
    };

    /**
     * Ignores other actions and every page but the last. The fade runs from fully transparent to
     * opaque over 1000 ms, and the button is made visible at the same time.
     */
    private BroadcastReceiver guideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!intent.getAction().equals("EditGuideFragment")) {
                return;
            }

            if (pageIndex != guideImages.length - 1) {
                return;
            }
            if (closeButton != null) {
                AnimationSet animationSet = new AnimationSet(true);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(1000);
                animationSet.addAnimation(alphaAnimation);
                closeButton.startAnimation(alphaAnimation);
                closeButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The argument is not used; the count is always the number of guide images, 3.
     */
    public static int getCount(String param) {
        return guideImages.length;
    }

    public static GuideFragment newInstance(int page) {
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    public GuideFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A missing bundle falls back to page 0. The index must be 0 to 2, or onCreateView fails
        // when it indexes the arrays.
        pageIndex = getArguments() != null ? getArguments().getInt("page") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_edit_guide, null);
        ImageView imageView = (ImageView) view.findViewById(media.video.music.slideshow.effect.R.id.func_image);
        RobotoMediumTextView titleTextView = (RobotoMediumTextView) view.findViewById(media.video.music.slideshow.effect.R.id.tv_content_first);
        RobotoLightTextView contentTextView = (RobotoLightTextView) view.findViewById(media.video.music.slideshow.effect.R.id.tv_content_second);
        closeButton = (Button) view.findViewById(media.video.music.slideshow.effect.R.id.bt_close);

        // The button starts hidden on every page; only the broadcast on the last page shows it.
        closeButton.setVisibility(View.GONE);

        final int[] current_guideImages;
        final int[] current_titleIds;
        final int[] current_contentIds;

        String languageCode = DeviceUtil.getLocaleTag(getActivity());
        if ("zh-CN".equals(languageCode)) {
            current_guideImages = guideImages;
            current_titleIds = zhTitleIds;
            current_contentIds = zhContentIds;
        } else {
            current_guideImages = guideImages;
            current_titleIds = titleIds;
            current_contentIds = contentIds;
        }

        closeButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Because only the last page registers, other pages never react to the broadcast.
        if (pageIndex == guideImages.length - 1) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("EditGuideFragment");
            getActivity().registerReceiver(guideReceiver, filter);
        }

        imageView.setImageResource(current_guideImages[pageIndex]);
        titleTextView.setText(current_titleIds[pageIndex]);
        contentTextView.setText(current_contentIds[pageIndex]);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding the button on pause means it appears again only after a fresh broadcast.
        if (pageIndex == guideImages.length - 1 && closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pages other than the last never registered the receiver, so unregisterReceiver throws
        // IllegalArgumentException for them, and the catch absorbs it.
        try {
            getActivity().unregisterReceiver(guideReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Lets the host hide the button directly; it does nothing before the view exists.
     */
    public void hideCloseButton() {
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
    }
}
