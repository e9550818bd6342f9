/*
 * Camera capture screen that records video clips or takes photos and hands them on for editing.
 * The camera preview is drawn into a GL surface texture owned by a VideoPlayer, and an
 * EditorEngine shows the chosen filter over it. Each capture adds its path, filter index and music
 * entry to three lists kept in step, which the OK button either returns to the caller or turns
 * into a MediaDatabase for EditorActivity. onCreate only binds views; the renderer is built on
 * window focus, and a worker thread waits for the static surfaceReady flag before openCamera runs.
 * The flags previewStarted, recording, switching and leaving decide when openCamera may touch the
 * camera, and onResume/onStop take and give back the camera, wake lock and battery receiver.
 */
package media.video.music.slideshow.effect.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import hl.productor.engine.VideoPlayer;
import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.ClipAdapter;
import media.video.music.slideshow.effect.adapter.DpiAdapter;
import media.video.music.slideshow.effect.adapter.FilterAdapter;
import media.video.music.slideshow.effect.control.MediaScanner;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.model.EffectItem;
import media.video.music.slideshow.effect.model.FilterEffect;
import media.video.music.slideshow.effect.service.CaptureAudioService;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.SettingsUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.tool.TipPopup;
import media.video.music.slideshow.effect.util.CameraSizeComparator;
import media.video.music.slideshow.effect.util.CameraUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.MathUtil;
import media.video.music.slideshow.effect.util.OrientationDetector;
import media.video.music.slideshow.effect.util.PermissionUtils;
import media.video.music.slideshow.effect.util.Resolution;
import media.video.music.slideshow.effect.util.ScreenOrientation;
import media.video.music.slideshow.effect.videoinfo.BitmapFilter;
import media.video.music.slideshow.effect.view.HorizontalListView;
import media.video.music.slideshow.effect.view.RotateImageView;
import media.video.music.slideshow.effect.view.RotateViewGroup;

import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * Implements the gesture callbacks so a GestureDetector can be fed touch events from the preview
 * and the mode bar. Every callback returns false, so touches are never consumed and click handling
 * still runs. A single onClick serves every toolbar button and also its parent view, which gives a
 * larger tap area routed to the same case.
 */
@SuppressLint("ResourceAsColor")
public class CameraActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnClickListener
{
    final String TAG = "CameraActivity";

    private final int recordLimit = 5 * 20;

    /**
     * Written by openCamera once the preview size is clamped to the screen, and stored with width
     * and height swapped. Example: a 1920×1080 preview on a 1080×1920 screen is kept as 1080×1920.
     */
    public static Resolution previewSize;

    private RelativeLayout openGlContainer;
    private VideoPlayer glRenderer = null;

    private EditorEngine effectPlayer = null;

    private MediaDatabase mediaDatabase = null;

    private Camera camera = null;
    /**
     * Replaced in openCamera by the camera's supported sizes, sorted with CameraSizeComparator;
     * videoSizes also has one size pruned by removeBadSizes. They stay empty until the first
     * successful open.
     */
    public List<Camera.Size> videoSizes = new ArrayList<Camera.Size>();
    public List<Camera.Size> pictureSizes = new ArrayList<Camera.Size>();
    /**
     * Created on the first recording and reset on later starts. Stopping releases it and sets it
     * back to null, so each start sets it up again.
     */
    private MediaRecorder mediaRecorder;

    /**
     * Caps how many sizes the fixed-format pass in buildPreviewChoices and buildPictureChoices may
     * pick. That pass runs only when the camera offers more sizes than this.
     */
    public final int minResolutionCount = 3;
    public final int maxResolutionCount = 3;

    /**
     * Set to the back camera by resetCaptureState and flipped between 0 and 1 by the switch
     * button. It also keys the stored video and picture resolutions in SettingsUtil.
     */
    private int cameraIndex = 0;
    private File outputDir;
    private File tempVideoFile;
    /**
     * Total length in milliseconds shown in the duration label. durationTicker adds 100 on each
     * tick, and it is summed again from ClipAdapter.durationCache when a clip is removed or the
     * project is built.
     */
    private int recordedMillis = 0;

    /**
     * True only after openCamera has finished starting the preview. While it is true, openCamera
     * returns without reopening, so any caller that needs a fresh camera clears it first.
     */
    public boolean previewStarted = false;
    private boolean recording = false;
    private boolean photoBusy = false;
    /**
     * Lock held by openCamera while it runs. openCamera also refuses to start while it is set, so
     * the switch button clears it on its worker thread just before calling openCamera.
     */
    private boolean switching = false;
    /**
     * Static, set by setPreviewTexture and cleared on reset and release. The worker thread started
     * in onWindowFocusChanged sleeps until it turns true.
     */
    public static boolean surfaceReady = false;

    private View rootView;
    private int screenWidth;
    private int screenHeight;
    /**
     * Smaller and larger screen dimension, taken once in onCreate. They size the GL view in
     * portrait and are passed to chooseBestSizeSwapped when picking the preview size.
     */
    private int shortSide;
    private int longSide;

    /**
     * Filter index attached to each new capture. applyFilter overwrites it, so the last filter
     * applied to any clip becomes the one recorded next.
     */
    private int currentFilterIndex = 0;
    /**
     * Set by onBackPressed so openCamera refuses to reopen the camera while the screen is closing.
     * onResume clears it.
     */
    private boolean leaving = false;
    /**
     * Three lists kept in step: entry i of each describes the same capture. Photos and videos
     * append to all three together, and onClipRemoved removes the same position from the filter
     * and sound lists.
     */
    private ArrayList<String> recordedPaths = new ArrayList<String>();
    private ArrayList<Integer> filterIndexes = new ArrayList<Integer>();
    private List<SoundEntity> soundEntities = new ArrayList<SoundEntity>();
    /**
     * 视频拍摄是被选择的音乐
     */
    private SoundEntity soundEntity;
    /**
     * Tells onWindowFocusChanged to build the GL renderer and start the camera-opening thread. It
     * is set in bindViews and by releaseOrResumeCamera, and cleared once the setup has run.
     */
    private boolean needsSetup = false;
    /**
     * Filled by computeVideoAngle just before each recording. Index 0 holds the rounded base angle
     * and index 1 the front camera's raw sum, which stays 0 for the back camera.
     */
    private int[] videoAngle = new int[]{};
    /**
     * Found once in bindViews by scanning the system features for the camera flash feature. When
     * it is false the flash button only shows a toast.
     */
    private boolean hasFlash = false;
    private boolean flashOn = false;
    /**
     * Lock held by applyFlashMode for about one second after each change. While it is set, further
     * requests return flashInitMode without touching the camera.
     */
    private boolean flashBusy = false;
    /**
     * Marker strings compared in onClick. setCameraFlashMode returns flashOffMode when no lit mode
     * is supported, and applyFlashMode returns flashInitMode while a change is still pending.
     */
    private String flashOffMode = "FLASH_MODE_NONE";
    private String flashInitMode = "FLASH_MODE_INITTING";
    /**
     * Device rotation rounded to 0, 90, 180 or 270, and -1 until the first orientation event
     * arrives. With -1 and a back camera mounted at 90, computeVideoAngle gets (90 + 1 + 360) %
     * 360 = 91, which roundToRightAngle turns into 90.
     */
    private int deviceDegrees = -1;
    private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;
    private final int zoomThreshold = 15;
    /**
     * Screen-bright wake lock taken in onResume and released in onStop, so the screen stays on
     * while this screen is showing.
     */
    private PowerManager.WakeLock wakeLock = null;
    public static SurfaceTexture surfaceTexture;
    private RotateImageView toggleButton;
    private TextView countTips;
    private RotateImageView backArrow;
    private RotateImageView flashlightButton;
    private RotateImageView switchButton;
    private RotateImageView moreButton;

    private TextView noPictureTips;

    private GestureDetector gestureDetector;

    private RotateViewGroup recRotateGroup;
    private LinearLayout recDurationLayout;
    private LinearLayout zoomLayout;
    private ImageView recMarker;
    private TextView durationText;
    private TextView zoomText;

    private LinearLayout navigationLayout;
    private LinearLayout bottomLayout;
    private LinearLayout captureModeLayout;
    private Button videoModeButton;
    private Button photoModeButton;
    private RotateImageView filterButton;
    private RotateImageView musicButton;
    private RotateViewGroup clipRotateGroup;
    private RotateImageView clipButton;
    private RotateImageView okButton;
    /**
     * True for video, false for photo. It decides which resolution list the dpi popup shows, which
     * size a list click writes, and what the shutter button does.
     */
    private boolean videoMode = true;

    private RelativeLayout dpiFloatLayout;
    private LinearLayout dpiLayout;
    private ListView dpiListView;
    private HorizontalListView fxListView;
    private HorizontalListView clipsListView;
    private ClipAdapter clipsAdapter;
    private DpiAdapter resolutionAdapter;

    private PopupWindow toolboxPopup;

    /**
     * Set for one second after a layout rotation starts, so orientation events arriving during the
     * animation are ignored.
     */
    private boolean rotating = false;
    /**
     * Per-session counters sent as analytics events when OK is pressed. They count saved videos,
     * videos with a filter above index 0, and videos recorded with music.
     */
    private int videoCount = 0;
    private int filterCount = 0;
    private int musicCount = 0;

    /**
     * Non-null only between onServiceConnected and either a disconnect or unbindAudioService.
     * Methods that reach the service check it for null first.
     */
    private CaptureAudioService captureAudioService;

    /**
     * Created in openCamera from the first entry of videoChoices or pictureChoices and then
     * overridden by any stored "W×H" setting. Picking an item in the dpi list changes the one for
     * the current mode.
     */
    public Resolution videoSize;
    public Resolution pictureSize;

    /**
     * Both callbacks arrive on the main thread. The connected callback publishes the service
     * through the static isBound flag, which the recorder-start thread in startOrStopRecord polls.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            LogUtil.info(TAG, "onServiceDisconnected=============断开绑定============");
            captureAudioService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            LogUtil.info(TAG, "onServiceConnected =============绑定成功============");
            captureAudioService = ((CaptureAudioService.AudioBinder) service).getService();
            // The recorder-start thread waits for both isBound and isPrepared, so this flag has to
            // be set before recording can begin with music.
            CaptureAudioService.isBound = true;
            if (captureAudioService != null)
            {
                captureAudioService.setSoundEntity(soundEntity);
                // When binding was started by startAudioCapture, startOrStopRecord has already
                // finished on the main thread and set recording, so the audio is prepared here
                // instead.
                if (recording)
                {
                    captureAudioService.prepareAudio();
                }
            }
        }
    };
    /**
     * A null action means the screen was opened for a result, and OK returns the capture lists.
     * Any other action makes OK build a MediaDatabase and open EditorActivity itself.
     */
    private String intentAction;

    /**
     * Camera sizes behind the dpi labels, rebuilt by buildPreviewChoices and buildPictureChoices.
     * openCamera takes entry 0 of each as the default size before applying any stored setting.
     */
    List<Camera.Size> videoChoices = new ArrayList<>();
    List<Camera.Size> pictureChoices = new ArrayList<>();

    /**
     * Passed to takePicture together with rawCallback; both only write a log line.
     */
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback()
    {
        @Override
        public void onShutter()
        {
            LogUtil.info(TAG, "myShutterCallback:onShutter...");
        }
    };
    Camera.PictureCallback rawCallback = new Camera.PictureCallback()
    {
        @Override
        public void onPictureTaken(byte[] data, Camera camera)
        {
            LogUtil.info(TAG, "myRawCallback:onPictureTaken...");
        }
    };
    /**
     * Still-photo result: decodes the JPEG, saves it at quality 100 under a name with a
     * millisecond timestamp, and appends it with the current filter and no sound. The preview is
     * restarted, photoBusy cleared and the tools and counter shown again even when decoding fails.
     */
    Camera.PictureCallback jpegCallback = new Camera.PictureCallback()
    {
        @Override
        public void onPictureTaken(byte[] data, Camera camera)
        {
            LogUtil.info(TAG, "myJpegCallback:onPictureTaken...");
            Thread t = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                }
            });
            Bitmap b = null;

            // A null JPEG buffer skips decoding and saving, but the preview is still restarted
            // below.
            if (data != null)
            {
                b = BitmapFactory.decodeByteArray(data, 0, data.length);
                camera.stopPreview();
            }
            if (b != null)
            {
                String path = StoragePaths.getCameraDir();
                File jpg = new File(path);
                if (!jpg.exists())
                {
                    jpg.mkdirs();
                }
                // The millisecond timestamp keeps names from colliding when photos are taken in
                // quick succession.
                String tempPictureName = path + "VideoShow_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
                FileUtil.saveBitmap(b, tempPictureName, 100);
                // The existence check makes sure nothing is appended when saveBitmap produced no
                // file, and the contains check stops a path from being added twice.
                if (FileUtil.exists(tempPictureName) && !recordedPaths.contains(tempPictureName))
                {
                    recordedPaths.add(tempPictureName);
                    filterIndexes.add(new Integer(currentFilterIndex));
                    soundEntities.add(null);
                }
            }
            camera.startPreview();
            photoBusy = false;
            setToolsVisible(false);
        }
    };
    final int defaultOrientation = 0;
    private Camera.PictureCallback noopJpegCallback = new Camera.PictureCallback()
    {
        @Override
        public void onPictureTaken(byte[] data, Camera camera)
        {
            Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
            camera.stopPreview();
            camera.startPreview();
            previewStarted = true;
            return;
        }
    };

    /**
     * Binds views, listeners, the capture state and the toolbox popup, in that order, because
     * bindListeners and initToolbox use the views found by bindViews. The camera is not opened
     * here; that happens after the window gains focus and the GL surface texture exists. The
     * orientation detector is created first, but it only starts reporting in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        LogUtil.info(TAG, "onCreate begin");
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        intentAction = intent.getAction();
        orientationHelper = new OrientationDetector(this, orientationListener);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        shortSide = Math.min(screenHeight, screenWidth);
        longSide = Math.max(screenHeight, screenWidth);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_camera, null);
        setContentView(rootView);
        gestureDetector = new GestureDetector(this, this);

        bindViews();
        bindListeners();
        initCapture();
        initToolbox();

    }

    /**
     * Shows or hides the resolution popup with a 200 ms fade and scale about its centre: showing
     * goes from 0.8 to 1.0 and alpha 0 to 1, hiding does the reverse. The more button is disabled
     * while the animation runs. Its selected state ends up matching the popup's visibility, and
     * onClick reads that state to decide which way to toggle.
     */
    private void animateDpiLayout(final boolean show)
    {
        float startScale = 1.0f;
        float endScale = 0.8f;
        float fromAlpha = 1.0f;
        float toAlpha = 0.0f;
        if (show)
        {
            startScale = 0.8f;
            endScale = 1.0f;
            fromAlpha = 0.0f;
            toAlpha = 1.0f;
        }
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        ScaleAnimation scaleAnimation = new ScaleAnimation(startScale, endScale, startScale, endScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(200);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                dpiLayout.setVisibility(View.VISIBLE);
                moreButton.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // fillAfter keeps the last frame after the animation ends, so the animation is
                // cleared before the final visibility is set. A hide then sets INVISIBLE
                // explicitly.
                dpiLayout.clearAnimation();
                dpiLayout.setVisibility(View.VISIBLE);
                moreButton.setEnabled(true);
                moreButton.setSelected(true);
                if (!show)
                {
                    dpiLayout.setVisibility(View.INVISIBLE);
                    moreButton.setSelected(false);
                }
            }
        });
        dpiLayout.startAnimation(animationSet);
    }

    /**
     * Rebuilds the video size list on the calling thread, which can be openCamera's worker thread,
     * so videoChoices is ready before openCamera reads it. The adapter is updated only through
     * uiHandler and only in video mode; type 0 marks the items as video sizes.
     */
    private void updateResolutionList()
    {
        final List<String> previewChoices = buildPreviewChoices();
        if (videoMode)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    resolutionAdapter.setItems(previewChoices, 0, cameraIndex);
                    //设置更多按钮可点击
                    moreButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * Same as updateResolutionList for photo sizes, using adapter type 1. pictureChoices is
     * rebuilt even in video mode, because openCamera takes its first entry as the default picture
     * size.
     */
    private void updatePictureList()
    {
        final List<String> pictureChoicesList = buildPictureChoices();
        if (videoMode == false)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    resolutionAdapter.setItems(pictureChoicesList, 1, cameraIndex);
                    //设置更多按钮可点击
                    moreButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * Compares only heights unless exactly is true, in which case the first entry with the same
     * height must also match the width. For example, 1280×720 against a list holding 960×720 gives
     * true when not exact and false when exact. A null or empty list always gives false.
     */
    private boolean containsSize(List<Camera.Size> list, Camera.Size size, boolean exactrly)
    {
        if (list == null || list.size() == 0)
        {
            return false;
        }
        int listLength = list.size();
        for (int k = 0; k < listLength; k++)
        {
            Camera.Size s = list.get(k);
            if (size.height == s.height)
            {
                return exactrly ? size.width == s.width : true;
            }
        }
        return false;
    }

    /**
     * 构建视频分辨率列表，先按常用尺寸挑选至多3条
     *
     * @return
     */
    private List<String> buildPreviewChoices()
    {
        // Only when the camera offers more than three sizes, each fixed format is mapped to the
        // closest supported size by CameraUtil.chooseBestSize. Results whose height is already in
        // the list are skipped, and the pass stops after three. If nothing was picked, for example
        // because the camera offers three or fewer sizes, every supported size is labelled "W×H"
        // in its own order.
        List<String> choices = new ArrayList<String>();
        int resolutionCount = videoSizes.size();
        int temp = 0;
        int fixedCount = minResolutionCount;
        int[][] fixedForamts = new int[][]{
                {1280, 720},//16：9
                {864, 480},
                {800, 480},
                {720, 480}, //3:2
                {640, 480}, //4:3
                {480, 320}, //3:2
                {352, 288},
                {320, 240}, //4:3
                {176, 144}
        };
        videoChoices.clear();
        if (fixedCount < resolutionCount)
        {

            for (int n = 0; n < fixedForamts.length; n++)
            {
                Camera.Size size = CameraUtil.chooseBestSize(videoSizes, fixedForamts[n][0], fixedForamts[n][1]);
                if (containsSize(videoChoices, size, false))
                {
                    continue;
                }
                videoChoices.add(size);
                temp++;
                if (temp >= fixedCount)
                {
                    break;
                }
            }
        }
        // When the fixed pass picked sizes, this loop walks the same list it is adding to, so
        // containsSize is always true and nothing is added; only the labels are built.
        List<Camera.Size> choiceSizes = videoChoices;
        if (videoChoices.size() <= 0)
        {
            choiceSizes = videoSizes;
        }
        int choiceCount = choiceSizes.size();
        for (int m = 0; m < choiceCount; m++)
        {
            Camera.Size size = choiceSizes.get(m);
            String x = size.width + "×" + size.height;
            if (!containsSize(videoChoices, size, false))
            {
                videoChoices.add(size);
            }
            choices.add(x);
        }
        return choices;
    }

    /**
     * 构建图片分辨率列表，先按常用尺寸挑选至多3条
     *
     * @return
     */
    private List<String> buildPictureChoices()
    {
        // Same selection as buildPreviewChoices over pictureSizes, with a table that starts at
        // larger still-photo sizes. At most three fixed picks are made, or else every supported
        // size is listed.
        List<String> choices = new ArrayList<String>();
        int resolutionCount = pictureSizes.size();
        int temp = 0;
        int fixedCount = minResolutionCount;
        int[][] fixedForamts = new int[][]{
                {3264, 2448},
                {2592, 1944},
                {2048, 1536},
                {1920, 1080},
                {1280, 720},
                {720, 480}, //3:2
                {640, 480}, //4:3
                {480, 320}, //3:2
                {352, 288},
                {320, 240}, //4:3
                {176, 144}
        };
        pictureChoices.clear();
        if (fixedCount < resolutionCount)
        {
            for (int n = 0; n < fixedForamts.length; n++)
            {
                Camera.Size size = CameraUtil.chooseBestSize(pictureSizes, fixedForamts[n][0], fixedForamts[n][1]);
                if (containsSize(pictureChoices, size, false))
                {
                    continue;
                }
                pictureChoices.add(size);
                temp++;
                if (temp >= fixedCount)
                {
                    break;
                }
            }
        }
        List<Camera.Size> choiceSizes = pictureChoices;
        if (pictureChoices.size() <= 0)
        {
            choiceSizes = pictureSizes;
        }
        int choiceCount = choiceSizes.size();
        for (int m = 0; m < choiceCount; m++)
        {
            Camera.Size size = choiceSizes.get(m);
            String x = size.width + "×" + size.height;

            if (!containsSize(pictureChoices, size, false))
            {
                pictureChoices.add(size);
            }
            choices.add(x);
        }
        return choices;
    }

    /**
     * Called from initCapture and onDestroy. It returns to the back camera with preview, surface
     * and flash flags cleared, and empties the duration cache that ClipAdapter shares with this
     * screen.
     */
    void resetCaptureState()
    {
        cameraIndex = CameraUtil.findBackCameraId();
        previewStarted = false;
        surfaceReady = false;
        flashOn = false;

        ClipAdapter.durationCache.clear();
    }

    /**
     * Temporary recordings are created in the same camera directory that saved clips are later
     * renamed into.
     */
    void initCapture()
    {
        resetCaptureState();
        outputDir = new File(StoragePaths.getCameraDir());

    }

    /**
     * Passing true switches to the recording look: all tools hidden, the duration and rec marker
     * shown. Passing false restores the tools and updates the clip count. OK is enabled only when
     * the clip adapter has items. The photo callback also calls it with false, after a picture is
     * taken.
     */
    public void setToolsVisible(boolean start)
    {
        if (start)
        {
            toggleButton.setSelected(true);
            backArrow.setVisibility(View.INVISIBLE);
            flashlightButton.setVisibility(View.INVISIBLE);
            filterButton.setVisibility(View.INVISIBLE);
            musicButton.setVisibility(View.INVISIBLE);
            clipButton.setVisibility(View.INVISIBLE);
            okButton.setVisibility(View.INVISIBLE);
            countTips.setVisibility(View.INVISIBLE);
            switchButton.setVisibility(View.INVISIBLE);
            moreButton.setVisibility(View.INVISIBLE);
            if (recDurationLayout.getVisibility() != View.VISIBLE)
            {
                recDurationLayout.setVisibility(View.VISIBLE);
            }
            recMarker.setVisibility(View.VISIBLE);
        } else
        {
            toggleButton.setSelected(false);
            backArrow.setVisibility(View.VISIBLE);
            flashlightButton.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.VISIBLE);
            musicButton.setVisibility(View.VISIBLE);
            clipButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
            countTips.setVisibility(View.VISIBLE);
            switchButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            recMarker.setVisibility(View.INVISIBLE);
            countTips.setVisibility(View.VISIBLE);
            countTips.setText("" + recordedPaths.size());
            if (clipsAdapter.getCount() == 0)
            {
                okButton.setEnabled(false);
            } else
            {
                okButton.setEnabled(true);
            }
        }
    }

    /**
     * 创建mediaRecorder进行视频的采集
     *
     * @param startRecord
     */
    public boolean startOrStopRecord(boolean startRecord)
    {
        // Start and stop run on the main thread, and each returns true only when its path fully
        // succeeded. A failed start calls the stop path itself, so the recorder is released and
        // recording stays false.
        LogUtil.info(TAG, "CameraActivity.startRecordVideos startRecord:" + startRecord);
        boolean startSuccess = false;
        if (startRecord)
        {
            // The camera can be null after a release or a failed open. previewStarted is cleared
            // first, because openCamera does nothing while it is true.
            if (camera == null)
            {
                previewStarted = false;
                boolean ret = openCamera(surfaceTexture);
            }
            if (camera == null)
            {
                TimedToast.show(R.string.camera_recording_failed);
                return false;
            }

            // Free space is read from the SD card or internal storage, as VideoEditorApplication
            // reports, and converted to megabytes. Below 10 MB recording is refused; from 10 up to
            // 50 MB it goes ahead with a warning, so 30 MB records after a low-space toast.
            double nouseMemorySize = FileUtil.toMegabytes(Tools.getAvailableStorage(VideoEditorApplication.isSdCardStorage() ? 2 : 1));
            if (nouseMemorySize < 10.0f)
            {
                TimedToast.show(R.string.camera_freememory_space_no_tip);
                return false;
            } else if (nouseMemorySize >= 10.0f && nouseMemorySize < 50.0f)
            {
                TimedToast.show(R.string.camera_freememory_space_low_tip);
            }
            setToolsVisible(startRecord);
            // Starting the music service here gives binding and preparing time to finish while the
            // recorder below is configured.
            if (soundEntity != null)
            {
                LogUtil.info(null, "TestTime start to play audio");
                startAudioCapture();
            }

            // The recorder is reused when one exists; reset returns it to its initial state so it
            // can be configured again.
            if (mediaRecorder == null)
            {
                mediaRecorder = new MediaRecorder();
            } else
            {
                mediaRecorder.reset();
            }
            // MediaRecorder.setCamera needs the camera unlocked from this process first, and the
            // preview is restarted so frames keep flowing into the surface texture during
            // recording.
            try
            {
                camera.stopPreview();
                CameraUtil.unlockCamera(camera);
                camera.startPreview();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                mediaRecorder.setCamera(camera);
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                // The orientation hint tags the file so players rotate it. Back camera at 90 with
                // the device at 0: angles [90, 0], not a multiple of 180, so the hint is 90.
                // Device at 90: base angle 0, so the hint is |180 - 0| = 180, or 0 on models whose
                // name contains "SM-T". Front camera at 270 held upright: angles [90, 270], and
                // index 1 is non-zero, so the hint is 270.
                videoAngle = computeVideoAngle(cameraIndex, camera);
                LogUtil.info(TAG, "videoAngle:[" + videoAngle[0] + "," + videoAngle[1] + "]");
                if (videoAngle[0] % 180 == 0)
                {
                    //竖屏或者横屏
                    if (!DeviceUtil.getDeviceModel().contains("SM-T"))
                    {
                        mediaRecorder.setOrientationHint(Math.abs(180 - videoAngle[0]));
                    } else
                    {
                        mediaRecorder.setOrientationHint(Math.abs(videoAngle[0]));
                    }
                } else
                {
                    if (videoAngle[1] != 0)
                    {
                        mediaRecorder.setOrientationHint(videoAngle[1]);
                    } else
                    {
                        mediaRecorder.setOrientationHint(videoAngle[0]);
                    }
                }
                // Falls back to the low-quality profile when no high-quality one is returned. The
                // profile sets the output format and encoders, and the chosen video size below
                // then replaces its frame size.
                CamcorderProfile camcorderProfile = CamcorderProfile.get(cameraIndex, CamcorderProfile.QUALITY_HIGH);
                if (camcorderProfile == null)
                {
                    camcorderProfile = CamcorderProfile.get(cameraIndex, CamcorderProfile.QUALITY_LOW);
                }
                if (camcorderProfile != null)
                {
                    mediaRecorder.setProfile(camcorderProfile);
                }

                try
                {
                    // A temporary "Video*.3gp" file in outputDir holds the recording until
                    // saveRecordedVideo renames it.
                    tempVideoFile = File.createTempFile("Video", ".3gp", outputDir);
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                mediaRecorder.setOutputFile(tempVideoFile.getAbsolutePath());
                // The preview keeps going to the surface texture that openCamera gave the camera,
                // so no preview surface is given to the recorder.
                mediaRecorder.setPreviewDisplay(null);
                // Uses the size picked in the resolution list or restored from settings, not the
                // size from the profile.
                mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
                mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener()
                {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra)
                    {
                        LogUtil.info(null, "TestTime recorder onInfo what:" + what + " extra:" + extra);
                        LogUtil.info(TAG, "setOnInfoListener what:" + what + " extra:" + extra);
                        /**
                         * MEDIA_RECORDER_INFO_MAX_DURATION_REACHED = 800;
                         * MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED = 801;
                         * MEDIA_RECORDER_INFO_MAX_FILESIZE_APPROACHING = 802;
                         * MEDIA_RECORDER_TRACK_INFO_COMPLETION_STATUS = 1000;
                         * MEDIA_RECORDER_TRACK_INFO_PROGRESS_IN_TIME = 1001;
                         */
                    }
                });
                mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener()
                {
                    @Override
                    public void onError(MediaRecorder mr, int what, int extra)
                    {
                        LogUtil.info(TAG, "setOnErrorListener what:" + what);
                        /**
                         * MEDIA_ERROR_UNKNOWN = 1
                         * MEDIA_ERROR_SERVER_DIED = 100
                         */
                    }
                });
                // prepare must come after all the setters above; any failure up to this point
                // lands in the outer catch, which stops and returns false.
                mediaRecorder.prepare();

                // Cleared before each start so the audio service state begins fresh for this take.
                CaptureAudioService.hasStarted = false;
                if (soundEntity != null)
                {
                    // With music, the recorder may only start once the service is bound and
                    // prepared. This thread polls both static flags every 10 ms, starts the
                    // recorder, and then posts startAudio to the main thread so both begin close
                    // together. An exception on this thread posts a stop back to the main thread.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                LogUtil.info(null, "TestTime recorder want to start---111");
                                while (!CaptureAudioService.isPrepared || !CaptureAudioService.isBound)
                                {
                                    LogUtil.info(null, "TestTime recorder sleep~");
                                    Thread.sleep(10);
                                }
                                mediaRecorder.start();

                                uiHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        LogUtil.info(null, "TestTime recorder want to start---222");
                                        if (null != captureAudioService)
                                        {
                                            LogUtil.info(null, "TestTime recorder want to start---333");
                                            captureAudioService.startAudio();
                                        }
                                        LogUtil.info(null, "TestTime recorder want to start---444");
                                    }
                                });
                                LogUtil.info(null, "TestTime recorder want to start---555");
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                uiHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        startOrStopRecord(false);
                                    }
                                });
                            }
                        }
                    }).start();
                } else
                {
                    mediaRecorder.start();
                }

                LogUtil.info(null, "TestTime recorder start");
            } catch (Exception ex)
            {
                ex.printStackTrace();
                startOrStopRecord(false);
                return startSuccess;
            }
            // The first duration tick comes one second after start, and each tick then schedules
            // the next 100 ms later.
            uiHandler.postDelayed(durationTicker, 1000L);
            LogUtil.info(TAG, "开始录制");
            bottomLayout.setBackgroundColor(0);
            navigationLayout.setBackgroundColor(0);
            // Flipped only after every setup step has succeeded, because failures return earlier.
            // Flipping from false gives true here and from true gives false in the stop branch.
            recording = !recording;
            startSuccess = true;
        } else
        {
            // The stop path restores the bars, ends the recorder, relocks the camera, stops the
            // music and saves the file. Each step has its own catch, so a failure in one does not
            // skip the rest.
            boolean success = false;
            bottomLayout.setBackgroundColor(this.getResources().getColor(R.color.capture_transcent_color));
            navigationLayout.setBackgroundResource(R.drawable.bt_capture_bar_bg);
            try
            {
                // stop throws when nothing was recorded; both paths still drop the recorder
                // reference so the next start makes a new one.
                if (mediaRecorder != null)
                {
                    mediaRecorder.stop();
                    mediaRecorder.release();
                }
                mediaRecorder = null;
            } catch (Exception e)
            {
                mediaRecorder = null;
                e.printStackTrace();
            }
            try
            {
                // The camera is locked again so this process, not the recorder, can control it,
                // and the preview is restarted for normal viewing.
                if (camera != null)
                {
                    CameraUtil.lockCamera(camera);
                    camera.stopPreview();
                    camera.startPreview();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                // Music is paused before saving so the service's playing flag is off whatever the
                // save result.
                pauseAudioService();
                success = saveRecordedVideo();
            } catch (Exception e)
            {
                e.printStackTrace();
                success = false;
            }
            recording = !recording;
            //录制结束显示工具按钮
            setToolsVisible(startRecord);
            //录制完成后,重新打开相机
            try
            {
                // openCamera returns at once while previewStarted is still true. It opens the
                // camera again only when that flag has been cleared.
                openCamera(surfaceTexture);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            if (success)
            {
                LogUtil.info(TAG, "录制完成，已保存");
                // The newly saved clip is always the last entry of recordedPaths, because
                // saveRecordedVideo appends it.
                MediaScanner mediaScanner = new MediaScanner(this, new File(recordedPaths.get(recordedPaths.size() - 1)));
                startSuccess = true;
            } else
            {
                LogUtil.info(TAG, "录制失败");
                TimedToast.show(R.string.camera_recording_failed);
                CaptureAudioService.isPlaying = false;
            }
        }
        return startSuccess;
    }

    /**
     * Moves the temporary recording to a timestamped name in the camera directory and checks it is
     * playable. Only then is it appended, with its duration, filter and music, to the parallel
     * lists. It returns the rename result, or false when the temp file is missing or the clip has
     * no positive duration.
     */
    protected boolean saveRecordedVideo()
    {
        boolean success = false;
        String filePath = StoragePaths.getCameraDir();
        String videoName = "VideoShow_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        videoName += "." + FileUtil.getExtension(tempVideoFile.getAbsolutePath());
        File videoDir = new File(filePath);
        if (!videoDir.exists())
        {
            videoDir.mkdirs();
        }
        File destinate = new File(filePath, videoName);
        if (tempVideoFile.exists())
        {
            // A failed rename leaves the temporary file where it is and returns false.
            success = tempVideoFile.renameTo(destinate);
            if (success)
            {
                filePath = destinate.getAbsolutePath();
                // 尝试打开视频文件
                try
                {
                    // The duration is first read through BitmapFilter. If that gives a negative
                    // value, Tools.getVideoRealWidthHeight is asked and element 3 of its result is
                    // used. Zero or less means the file is unusable, so it is deleted. An
                    // exception while probing is only logged, and the clip is still appended.
                    int videoDuration = BitmapFilter.getVideoDuration(filePath);
                    if (videoDuration < 0)
                    {
                        int[] videoInfo = Tools.getVideoRealWidthHeight(filePath);
                        videoDuration = videoInfo[3];
                    }
                    // 判断下文件是否可用
                    if (videoDuration > 0)
                    {
                        ClipAdapter.durationCache.put(filePath, videoDuration);
                    } else
                    {
                        destinate.delete();
                        return false;
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // The three parallel lists and the analytics counters are updated together, so
                // list index i always refers to the same capture.
                if (!recordedPaths.contains(filePath))
                {
                    recordedPaths.add(filePath);
                    videoCount++;
                    filterIndexes.add(new Integer(currentFilterIndex));
                    if (currentFilterIndex > 0)
                    {
                        filterCount++;
                    }
                    soundEntities.add(soundEntity);
                    if (soundEntity != null)
                    {
                        musicCount++;
                    }
                }
            }
        }
        return success;
    }

    /**
     * Looks up all views and sets their first state. It builds the resolution list while
     * videoSizes is still empty, so the dpi adapter starts with no items until openCamera fills
     * it. It also decides hasFlash from the system feature list.
     */
    private void bindViews()
    {
        openGlContainer = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.rl_fx_openglview);
        // Marks that the GL renderer still has to be built, which onWindowFocusChanged does on the
        // next focus gain.
        needsSetup = true;

        toggleButton = (RotateImageView) findViewById(media.video.music.slideshow.effect.R.id.bt_toggle);
        countTips = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tv_count_tips);
        backArrow = (RotateImageView) findViewById(media.video.music.slideshow.effect.R.id.bt_back_arrow);
        flashlightButton = (RotateImageView) findViewById(media.video.music.slideshow.effect.R.id.bt_flashlight);
        switchButton = (RotateImageView) findViewById(media.video.music.slideshow.effect.R.id.bt_switch_shoot);
        moreButton = (RotateImageView) findViewById(media.video.music.slideshow.effect.R.id.bt_more);
        // Stays disabled until updateResolutionList or updatePictureList has posted a filled list.
        moreButton.setEnabled(false);
        recRotateGroup = (RotateViewGroup) findViewById(media.video.music.slideshow.effect.R.id.rec_rotate_layout);
        recRotateGroup.setRecycle(false);
        recDurationLayout = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.ln_rec_duration);
        recDurationLayout.setVisibility(View.INVISIBLE);
        zoomLayout = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.ln_zoom);
        zoomLayout.setVisibility(View.INVISIBLE);

        recMarker = (ImageView) findViewById(media.video.music.slideshow.effect.R.id.iv_rec_marker);
        durationText = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tv_duration);
        zoomText = (TextView) findViewById(media.video.music.slideshow.effect.R.id.tv_zoom);

        navigationLayout = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.ln_navigation);
        bottomLayout = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.ln_bottom);
        filterButton = (RotateImageView) findViewById(media.video.music.slideshow.effect.R.id.bt_filter);
        musicButton = (RotateImageView) findViewById(media.video.music.slideshow.effect.R.id.bt_music);
        clipButton = (RotateImageView) findViewById(media.video.music.slideshow.effect.R.id.bt_clip);
        okButton = (RotateImageView) findViewById(media.video.music.slideshow.effect.R.id.bt_ok);
        okButton.setEnabled(false);
        captureModeLayout = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.ln_capture_mode);
        videoModeButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_capture_mode_video);
        photoModeButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.bt_capture_mode_photo);
        videoModeButton.setSelected(true);
        setCaptureModeMargin(true);

        clipRotateGroup = (RotateViewGroup) findViewById(media.video.music.slideshow.effect.R.id.clip_rotate_layout);
        clipRotateGroup.setRecycle(false);
        dpiFloatLayout = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.dpi_float_layout);
        dpiLayout = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.dpi_layout);
        dpiListView = (ListView) findViewById(media.video.music.slideshow.effect.R.id.dpi_listview);
        dpiLayout.setVisibility(View.INVISIBLE);
        List<String> default_dpi = buildPreviewChoices();
        resolutionAdapter = new DpiAdapter(this, default_dpi);
        dpiListView.setAdapter(resolutionAdapter);
        // Parses the chosen "W×H" label and writes it into videoSize or pictureSize, depending on
        // the mode. The labels come from openCamera's lists, so a click can only happen after
        // openCamera has created both sizes.
        dpiListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                animateDpiLayout(false);
                String choice = resolutionAdapter.getItemAt(position);
                resolutionAdapter.select(choice, cameraIndex);
                String[] words = choice.split("×");
                if (videoMode)
                {
                    videoSize.set(Integer.parseInt(words[0]), Integer.parseInt(words[1]));
                } else
                {
                    pictureSize.set(Integer.parseInt(words[0]), Integer.parseInt(words[1]));
                }
            }
        });
        // Scans every feature the system reports and stops at the camera-flash one.
        if (!hasFlash)
        {
            FeatureInfo[] featureInfo = this.getPackageManager().getSystemAvailableFeatures();
            for (FeatureInfo info : featureInfo)
            {
                if (PackageManager.FEATURE_CAMERA_FLASH.equals(info.name))
                {
                    hasFlash = true;
                    break;
                }
            }
        }
        if (!hasFlash)
        {
        }
    }

    /**
     * Every button and its larger parent view share the same click handler. Touches on the mode
     * bar go to the gesture detector without being consumed, and a click on the preview closes an
     * open resolution popup.
     */
    private void bindListeners()
    {
        backArrow.setOnClickListener(this);
        okButton.setOnClickListener(this);
        flashlightButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        clipButton.setOnClickListener(this);
        videoModeButton.setOnClickListener(this);
        photoModeButton.setOnClickListener(this);

        findViewById(media.video.music.slideshow.effect.R.id.bt_back_parent).setOnClickListener(this);
        findViewById(media.video.music.slideshow.effect.R.id.bt_ok_parent).setOnClickListener(this);
        findViewById(media.video.music.slideshow.effect.R.id.bt_flashlight_parent).setOnClickListener(this);
        findViewById(media.video.music.slideshow.effect.R.id.bt_switch_shoot_parent).setOnClickListener(this);
        findViewById(media.video.music.slideshow.effect.R.id.bt_more_parent).setOnClickListener(this);

        openGlContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (dpiLayout.getVisibility() == View.VISIBLE)
                {
                    animateDpiLayout(false);
                }
            }
        });

        // Returns false so the gesture detector only observes touches and the mode buttons still
        // get their clicks.
        View.OnTouchListener touchEventListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        };

        captureModeLayout.setOnTouchListener(touchEventListener);
        videoModeButton.setOnTouchListener(touchEventListener);
        photoModeButton.setOnTouchListener(touchEventListener);

    }

    /**
     * Builds the bottom popup once, holding the filter list and the captured-clips list.
     * Dismissing it brings back the bottom bar. Picking a filter applies it to every clip in
     * mediaDatabase and refreshes effectPlayer, so it assumes onWindowFocusChanged has already
     * created the engine.
     */
    private void initToolbox()
    {
        if (toolboxPopup == null)
        {
            LinearLayout toolboxPopupView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_camera_toolbox, null);
            fxListView = (HorizontalListView) toolboxPopupView.findViewById(media.video.music.slideshow.effect.R.id.list_fx);
            clipsListView = (HorizontalListView) toolboxPopupView.findViewById(media.video.music.slideshow.effect.R.id.list_clips);
            noPictureTips = (TextView) toolboxPopupView.findViewById(media.video.music.slideshow.effect.R.id.tv_no_take_picture);
            final int width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Focusable and outside-touchable with a transparent background, so a tap outside
            // closes it instead of reaching the screen below.
            toolboxPopup = new PopupWindow(toolboxPopupView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            toolboxPopup.setAnimationStyle(R.style.push_bottom_animation);
            toolboxPopup.setFocusable(true);
            toolboxPopup.setTouchable(true);
            toolboxPopup.setOutsideTouchable(true);
            toolboxPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            toolboxPopup.update();
            toolboxPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    setBottomBarVisible(true, false);
                }
            });
            ImageButton dismissButton = (ImageButton) toolboxPopupView.findViewById(media.video.music.slideshow.effect.R.id.bt_dismiss_toolbox);
            dismissButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toolboxPopup.dismiss();
                }
            });
            List<EffectItem> effects = FxManager.getFxThemeList(this);
            final FilterAdapter fxAdapter = new FilterAdapter(this, effects);
            fxListView.setAdapter(fxAdapter);
            // applyFilter also updates currentFilterIndex, so the chosen filter is shown live on
            // the preview and then recorded with the next capture.
            fxListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    fxAdapter.setSelectedPosition(position);
                    if (mediaDatabase != null)
                    {
                        for (MediaClip clip : mediaDatabase.getClipArray())
                        {
                            applyFilter(clip, position);
                        }
                    }
                    effectPlayer.setMediaDatabase(mediaDatabase);
                    effectPlayer.refresh(true, 9);
                }
            });

            // The adapter works on the same recordedPaths list this screen appends to, so new
            // captures appear in it without copying.
            clipsAdapter = new ClipAdapter(this, recordedPaths, null);
            ClipAdapter.ClipListener ca = new ClipAdapter.ClipListener()
            {
                @Override
                public void onChanged()
                {
                    countTips.setText("" + clipsAdapter.getCount());
                    if (clipsAdapter.getCount() == 0)
                    {
                        okButton.setEnabled(false);
                        noPictureTips.setVisibility(View.VISIBLE);
                    }
                }

                // Sums the durations of the remaining paths into recordedMillis. Any path missing
                // from the cache is probed the same way saveRecordedVideo does and then cached.
                // The entry at the removed position is then taken out of the filter and sound
                // lists so they stay aligned with recordedPaths.
                @Override
                public void onClipRemoved(int position, String path)
                {
                    int iii = 0;
                    for (int x = 0; x < recordedPaths.size(); x++)
                    {
                        String pa = recordedPaths.get(x);
                        if (ClipAdapter.durationCache.containsKey(pa))
                        {
                            iii += ClipAdapter.durationCache.get(pa);
                        } else
                        {
                            int duration = BitmapFilter.getVideoDuration(pa);
                            if (duration < 0)
                            {
                                int[] videoInfo = Tools.getVideoRealWidthHeight(pa);
                                duration = videoInfo[3];
                            }
                            iii += duration;
                            ClipAdapter.durationCache.put(pa, duration);
                        }
                    }
                    recordedMillis = iii;
                    durationText.setText(SystemUtility.getTimeMinSecFormt(recordedMillis));
                    filterIndexes.remove(position);
                    soundEntities.remove(position);

                }
            };
            clipsAdapter.setListener(ca);
            clipsListView.setAdapter(clipsAdapter);
            clipsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                }
            });
        }
    }


    /**
     * Index 0 shows the filter list and any other value the clips list, with a hint when it is
     * empty. The bottom bar is hidden while the popup is open and comes back through the dismiss
     * listener.
     */
    private void showToolboxTab(int index)
    {
        if (index == 0)
        {
            fxListView.setVisibility(View.VISIBLE);
            clipsListView.setVisibility(View.INVISIBLE);
            noPictureTips.setVisibility(View.GONE);
        } else
        {
            fxListView.setVisibility(View.INVISIBLE);
            clipsListView.setVisibility(View.VISIBLE);
            if (clipsListView.getAdapter().getCount() > 0)
            {
                ((ClipAdapter) clipsListView.getAdapter()).notifyDataSetChanged();
                noPictureTips.setVisibility(View.GONE);
                okButton.setEnabled(true);
            } else
            {
                noPictureTips.setVisibility(View.VISIBLE);
            }
        }
        setBottomBarVisible(false, false);
        // The popup's y offset is the part of the window below the visible frame. For example, a
        // decor height of 1920 with a visible bottom of 1776 lifts it by 144 px.
        Rect visibleFrame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        int winHeight = getWindow().getDecorView().getHeight();
        toolboxPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, winHeight - visibleFrame.bottom);
    }

    /**
     * Sets the bar's visibility immediately. When animation is on, it also slides the bar by its
     * measured height over 300 ms: up into place when showing, down and then invisible again when
     * hiding.
     */
    private void setBottomBarVisible(boolean visible, boolean animation)
    {
        bottomLayout.setVisibility(View.VISIBLE);
        if (!visible)
        {
            bottomLayout.setVisibility(View.INVISIBLE);
        }
        if (animation)
        {
            int bottomHeight = bottomLayout.getMeasuredHeight();
            int fromY = visible ? bottomHeight : 0;
            int toY = visible ? 0 : bottomHeight;
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, fromY, toY);
            translateAnimation.setDuration(300);
            translateAnimation.setFillAfter(false);
            if (!visible)
            {
                translateAnimation.setAnimationListener(new Animation.AnimationListener()
                {

                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        bottomLayout.setVisibility(View.INVISIBLE);
                    }
                });
            }
            bottomLayout.startAnimation(translateAnimation);
        }
    }

    final int modeSwitch = 1;

    /**
     * Records the new mode at once, then slides the mode bar by half its width: right for video,
     * left for photo. With a 400 px bar that is +200 or -200. When the slide ends, the buttons'
     * selection is swapped, the resolution list is rebuilt for the mode, and the resting margin is
     * set.
     */
    private void switchCaptureMode(final boolean v)
    {
        videoMode = v;
        int moveX = getResources().getDimensionPixelSize(R.dimen.capture_mode_lay_width) / 2;
        if (!v)
        {
            moveX = -moveX;
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(0, moveX, 0, 0);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(false);
        translateAnimation.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                captureModeLayout.clearAnimation();
                videoModeButton.setSelected(v);
                photoModeButton.setSelected(!v);
                if (videoMode)
                {
                    List<String> list_res = buildPreviewChoices();
                    resolutionAdapter.setItems(list_res, 0, cameraIndex);
                } else
                {
                    List<String> list_res = buildPictureChoices();
                    resolutionAdapter.setItems(list_res, 1, cameraIndex);
                }
                setCaptureModeMargin(v);
            }
        });
        captureModeLayout.startAnimation(translateAnimation);
    }

    /**
     * 设置拍摄页面的拍摄模式的位置
     *
     * @param v
     */
    private void setCaptureModeMargin(boolean v)
    {
        //拍摄模式栏的宽度
        int width = getResources().getDimensionPixelSize(R.dimen.capture_mode_lay_width);
        // Video centres the bar's left quarter point on the screen, and photo its three-quarter
        // point. With a 1080 px screen and a 400 px bar the margins are 440 and 240. The 200 px
        // gap matches the slide in switchCaptureMode.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) captureModeLayout.getLayoutParams();
        if (v)
        {
            layoutParams.leftMargin = screenWidth / 2 - width / 4;
        } else
        {
            layoutParams.leftMargin = screenWidth / 2 - width * 3 / 4;
        }
        captureModeLayout.setLayoutParams(layoutParams);
    }

    /**
     * Dispatches every toolbar click by view id; the parent views share the case of their button.
     */
    @Override
    public void onClick(View v)
    {


        switch (v.getId())
        {
            case media.video.music.slideshow.effect.R.id.bt_back_parent:
            case media.video.music.slideshow.effect.R.id.bt_back_arrow:
                //返回
                setResult(RESULT_CANCELED);
                onBackPressed();
                break;
            // Tapping the flash is refused when the device has no flash or the battery is at or
            // below 15 %. Otherwise the torch is toggled, and a toast explains when no lit mode
            // exists or a change is still pending.
            case media.video.music.slideshow.effect.R.id.bt_flashlight_parent:
            case media.video.music.slideshow.effect.R.id.bt_flashlight:
                //开启或关闭手电筒
                MobclickAgent.onEvent(this, "CAMERA_SHOOT_CLICK_FLASH_LIGHT");
                if (!hasFlash)
                {
                    MobclickAgent.onEvent(this, "CAMERA_SHOOT_CANNOT_SUPPORT_FLASH_LIGHT");
                    TimedToast.show(R.string.camera_phone_cannot_support_flash_tip);
                    break;
                }
                if (isBatteryLow())
                {
                    TimedToast.show(R.string.camera_low_battery_tip);
                    break;
                }
                String flashMode = applyFlashMode(flashOn ? false : true);
                if (flashOffMode.equals(flashMode))
                {
                    TimedToast.show(R.string.camera_util_cannot_support_flash_tip);
                } else if (flashInitMode.equals(flashMode))
                {
                    TimedToast.show(R.string.camera_util_flash_light_initting_tip);
                }
                break;
            // Switching needs more than one camera and no switch already running. The current
            // camera is released and the index flipped only while a preview runs. The camera is
            // reopened on a worker thread, which clears switching first because openCamera refuses
            // while it is set.
            case media.video.music.slideshow.effect.R.id.bt_switch_shoot_parent:
            case media.video.music.slideshow.effect.R.id.bt_switch_shoot:
                MobclickAgent.onEvent(this, "CAMERA_SHOOT_CLICK_SWICTH_CAMERA");
                //旋转摄像头
                if (CameraUtil.getCameraCount() == 1)
                {
                    MobclickAgent.onEvent(this, "CAMERA_SHOOT_ONLY_ONE_CAMERA");
                    TimedToast.show(R.string.camera_util_only_one_camera_tip);
                    break;
                }
                if (switching)
                {
                    TimedToast.show(R.string.camera_switch_waitting);
                    break;
                }
                try
                {
                    switching = true;
                    if (previewStarted)
                    {
                        if (camera != null)
                        {
                            camera.stopPreview();
                            camera.release();
                            camera = null;
                        }
                        // Flips between ids 0 and 1: from 0 it becomes 1, and from 1 it becomes 2
                        // % 2 = 0.
                        cameraIndex = (++cameraIndex) % 2;
                        previewStarted = false;
                    }
                    LogUtil.info(TAG, "cameraIndex:" + cameraIndex);
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            switching = false;
                            openCamera(surfaceTexture);
                        }
                    }).start();
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                break;
            // The more button's selected state mirrors whether the resolution popup is open.
            case media.video.music.slideshow.effect.R.id.bt_more_parent:
            case media.video.music.slideshow.effect.R.id.bt_more:
                //更多
                if (moreButton.isSelected())
                {
                    animateDpiLayout(false);
                } else
                {
                    animateDpiLayout(true);
                }
                break;
            // OK is handled only while enabled, that is, when at least one clip exists. After the
            // analytics counts are sent, the screen either returns the clips or builds a project,
            // and then closes through onBackPressed.
            case media.video.music.slideshow.effect.R.id.bt_ok_parent:
            case media.video.music.slideshow.effect.R.id.bt_ok:
                //确认
                if (okButton.isEnabled())
                {

                    try
                    {
                        if (videoCount > 0)
                        {
                            MobclickAgent.onEvent(this, "CAMERA_SHOOT_VIDEO_NUMBER", "" + videoCount);
                        }
                        if (filterCount > 0)
                        {
                            MobclickAgent.onEvent(this, "CAMERA_SHOOT_FILTER_NUMBER", "" + filterCount);
                        }
                        if (musicCount > 0)
                        {
                            MobclickAgent.onEvent(this, "CAMERA_SHOOT_MUSIC_NUMBER", "" + musicCount);
                        }
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    // The caller gets the three parallel lists under fixed keys, plus the current
                    // music item if any, and a static flag on EditorChooseActivityTab is set
                    // first.
                    if (null == intentAction)
                    {
                        Intent data = new Intent();
                        Bundle extras = new Bundle();
                        EditorChooseActivityTab.isFromCamera = true;
                        extras.putStringArrayList("capture_data_path", recordedPaths);
                        extras.putIntegerArrayList("capture_data_filter", filterIndexes);
                        extras.putSerializable("capture_data_sound", (Serializable) soundEntities);
                        if (soundEntity != null)
                        {
                            data.putExtra("item", soundEntity);
                        }
                        data.putExtras(extras);
                        setResult(11090, data);
                    } else
                    {
                        // Adds up the clip durations from the cache, probing and caching any
                        // missing path. It then builds a fresh MediaDatabase in work dir 3 and
                        // adds each path as a camera clip with its own filter and, when present,
                        // its music, which also marks the project as using camera audio.
                        int iii = 0;
                        for (int x = 0; x < recordedPaths.size(); x++)
                        {
                            String pa = recordedPaths.get(x);
                            if (ClipAdapter.durationCache.containsKey(pa))
                            {
                                iii += ClipAdapter.durationCache.get(pa);
                            } else
                            {
                                int duration = BitmapFilter.getVideoDuration(pa);
                                if (duration < 0)
                                {
                                    int[] videoInfo = Tools.getVideoRealWidthHeight(pa);
                                    duration = videoInfo[3];
                                }
                                iii += duration;
                                ClipAdapter.durationCache.put(pa, duration);
                            }
                        }
                        recordedMillis = iii;
                        durationText.setText(SystemUtility.getTimeMinSecFormt(recordedMillis));
                        String path = StoragePaths.getWorkDir(3);
                        String strProjectPath = VideoEditorApplication.getProjectDir();
                        File localFile = new File(path);
                        if (!localFile.exists())
                        {
                            localFile.mkdirs();
                        }
                        // A clip that MediaDatabase refuses comes back null and is skipped, so its
                        // filter and sound entries are not used.
                        mediaDatabase = new MediaDatabase(path, strProjectPath);
                        for (int i = 0; i < recordedPaths.size(); i++)
                        {
                            String tempPath = recordedPaths.get(i);
                            MediaClip mediaClip = mediaDatabase.addClipEntity(tempPath);
                            if (mediaClip != null)
                            {
                                mediaClip.isCameraClip = true;
                                applyFilter(mediaClip, filterIndexes.get(i));
                                SoundEntity sound = soundEntities.get(i);
                                if (sound != null)
                                {
                                    mediaClip.videoSound = sound;
                                    mediaDatabase.isCameraAudio = true;
                                }
                            }
                        }
                        mediaDatabase.addCameraClipAudio();
                        mediaDatabase.videoMode = -1;
                        MobclickAgent.onEvent(this, "CLICK_MAINMENU_MAKE_VIDEO_MAKE_VIDEO");
                        Intent intent = new Intent(this, EditorActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("load_type", "image/video");
                        bundle.putString("editor_type", "editor_video");
                        bundle.putSerializable("serializableImgData", mediaDatabase);
                        intent.putExtras(bundle);

                        // Only the first clip's path is put in the playlist, and it is marked as
                        // selected item 0.
                        ArrayList<String> playlist = new ArrayList<String>();
                        if (mediaDatabase.getClipArray().size() > 0)
                        {
                            playlist.add(mediaDatabase.getClipArray().get(0).path);
                        }
                        intent.putExtra("selected", 0);
                        intent.putExtra("playlist", playlist);
                        intent.putExtra("is_from_editor_choose", false);
                        startActivity(intent);
                    }
                    onBackPressed();
                }
                break;
            case media.video.music.slideshow.effect.R.id.bt_capture_mode_video:
                //切换视频拍摄模式
                if (!videoModeButton.isSelected())
                {
                    switchCaptureMode(true);
                }
                break;
            case media.video.music.slideshow.effect.R.id.bt_capture_mode_photo:
                if (!photoModeButton.isSelected())
                {
                    //切换拍照模式
                    switchCaptureMode(false);
                }
                break;
            case media.video.music.slideshow.effect.R.id.bt_clip:
                showToolboxTab(1);
                break;
            // In video mode, recording toggles only when RECORD_AUDIO is granted. Otherwise
            // permission is requested with code 1, and onRequestPermissionsResult toggles
            // recording once it is granted.
            case media.video.music.slideshow.effect.R.id.bt_toggle:
                //切换开始/结束拍摄
                //判断是否有录音权限
                if (moreButton.isSelected())
                {
                    animateDpiLayout(false);
                }
                // In photo mode the shutter takes a picture; jpegCallback clears photoBusy.
                if (!videoMode)
                {
                    if (!photoBusy && camera != null && previewStarted)
                    {
                        photoBusy = true;
                        camera.takePicture(shutterCallback, rawCallback, jpegCallback);
                    }
                    break;
                }
                if (PermissionUtils.checkPermissionGranted(CameraActivity.this, Manifest.permission.RECORD_AUDIO))
                {
                    startOrStopRecord(recording ? false : true);
                } else
                {
                    ActivityCompat.requestPermissions(CameraActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                }
                break;
            // Opens the music picker with request code 1 and the preview's MediaDatabase. The
            // result arrives in onActivityResult.
            case media.video.music.slideshow.effect.R.id.bt_music:
            {
                //选择音乐
                Intent intent = new Intent(this, MusicActivityNew.class);
                intent.putExtra("REQUEST_CODE", 1);
                intent.putExtra("serializableImgData", mediaDatabase);
                startActivityForResult(intent, 1);
                break;
            }
            case media.video.music.slideshow.effect.R.id.bt_filter:
                showToolboxTab(0);
                break;
            default:
                break;
        }
    }

    /**
     * Any non-null result is handled whatever the request or result code. A mute result replaces
     * mediaDatabase with the returned one and notifies uiHandler. Otherwise a returned SoundEntity
     * becomes the music for later recordings and is handed to the audio service if one is bound.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != data)
        {
            boolean isVideosMute = data.getBooleanExtra("isVideosMuteFlag", false);
            if (isVideosMute)
            {
                mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                mediaDatabase.isVideosMute = data.getBooleanExtra("isVideosMute", false);
                Message msg = new Message();
                msg.what = 0x2c;
                uiHandler.sendMessage(msg);
            } else
            {
                SoundEntity item = (SoundEntity) data.getSerializableExtra("item");
                if (item != null)
                {
                    soundEntity = item;
                    // The tip is posted 500 ms later, so it is shown against the shutter button
                    // after the screen has come back.
                    if (SettingsUtil.shouldShowCaptureTip(this))
                    {
                        toggleButton.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                TipPopup.show(CameraActivity.this, toggleButton, R.string.camera_take_pictrue_tip, 0, 10, 0);
                            }
                        }, 500);
                    }
                    if (captureAudioService != null)
                    {
                        captureAudioService.setSoundEntity(soundEntity);
                    }
                }

            }

        }
    }

    /**
     * Static entry point that records the GL texture and flags it ready. The thread started in
     * onWindowFocusChanged waits for this flag before it calls openCamera.
     */
    public static void setPreviewTexture(SurfaceTexture texture)
    {
        surfaceTexture = texture;
        surfaceReady = true;
    }

    public static void setCameraOrientation(int orientation, Camera camera)
    {
        camera.setDisplayOrientation(orientation);
    }

    /**
     * Normalizes a negative angle into 0–359 and snaps it to the nearest right angle, with
     * boundaries going down: -30 becomes 330 and then 0, 100 becomes 90, 45 becomes 0 and 46
     * becomes 90. An input of exactly 0 matches no branch and stays 0.
     */
    public int roundToRightAngle(int angle)
    {
        //该方法对任意角度进行处理，确定转换为标准的0、90、180、270中的一个
        if (angle < 0)
        {
            angle = (360 + angle) % 360;
        }
        if ((angle > 0 && angle <= 45) || (angle > 315))
        {
            angle = 0;
        } else if (angle > 45 && angle <= 135)
        {
            angle = 90;
        } else if (angle > 135 && angle <= 225)
        {
            angle = 180;
        } else if (angle > 225 && angle <= 315)
        {
            angle = 270;
        }
        return angle;
    }

    /**
     * Combines the camera's mounting angle with the last device rotation. For the front camera,
     * index 1 is (orientation + degrees) % 360 and index 0 its mirror (360 - x) % 360. For the
     * back camera, index 0 is (orientation - degrees + 360) % 360 and index 1 stays 0. Example:
     * back at 90 with the device at 270 gives (90 - 270 + 360) % 360 = 180. Both values are then
     * snapped by roundToRightAngle.
     */
    public int[] computeVideoAngle(int cameraId, Camera camera)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = deviceDegrees;
        LogUtil.info(TAG, "getCameraDisplayOrientation degrees:" + degrees);

        int[] result = new int[2];
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            //前置摄像头
            result[1] = (info.orientation + degrees) % 360;
            result[0] = result[1];
            result[0] = (360 - result[0]) % 360;
        } else
        {  // back-facing
            result[0] = (info.orientation - degrees + 360) % 360;
        }
        LogUtil.info(TAG, "getCameraDisplayOrientation result[" + result[0] + "," + result[1] + "]");
        result[0] = roundToRightAngle(result[0]);
        result[1] = roundToRightAngle(result[1]);
        LogUtil.info(TAG, "getCameraDisplayOrientation result2[" + result[0] + "," + result[1] + "]");
        return result;
    }


    /**
     * Only called when LogUtil.debugEnabled is set, to log every supported size and mode list.
     */
    public static void logCameraParameters(Camera.Parameters parameters)
    {
        CameraUtil.logCameraSizes(parameters.getSupportedVideoSizes(), "VideoSizes");
        CameraUtil.logCameraSizes(parameters.getSupportedPreviewSizes(), "PreviewSizes");
        CameraUtil.logCameraSizes(parameters.getSupportedPictureSizes(), "PictureSizes");
        CameraUtil.logCameraSizes(parameters.getSupportedJpegThumbnailSizes(), "JpegThumbnailSizes");
        CameraUtil.logStringList(parameters.getSupportedFocusModes(), "FocusModes");
        CameraUtil.logStringList(parameters.getSupportedFlashModes(), "FlashModes");
        CameraUtil.logStringList(parameters.getSupportedSceneModes(), "SceneModes");
        CameraUtil.logStringList(parameters.getSupportedWhiteBalance(), "WhiteBalance");
        CameraUtil.logStringList(parameters.getSupportedColorEffects(), "ColorEffects");
        CameraUtil.logStringList(parameters.getSupportedAntibanding(), "Antibanding");
        CameraUtil.logIntegerList(parameters.getSupportedPreviewFrameRates(), "PreviewFrameRates");
    }

    /**
     * Walks the list in order and removes the first size of height 1080 that comes after a size of
     * height 1088. Example: [1920×1088, 1920×1080, 1280×720] loses 1920×1080. A list without a
     * 1088 entry ahead of a 1080 one is left as is.
     */
    public void removeBadSizes(List<Camera.Size> sizeList)
    {
        if (sizeList == null)
        {
            return;
        }
        boolean detect = false;
        int size = sizeList.size();
        int midx = -1;
        for (int k = 0; k < size; k++)
        {
            Camera.Size s = sizeList.get(k);
            if (s.height == 1088)
            {
                detect = true;
            } else if (s.height == 1080 && detect)
            {
                midx = k;
                break;
            }
        }

        if (midx != -1)
        {
            sizeList.remove(midx);
        }
    }

    /**
     * 以指定的surfaceTexture去连接相机，并且获取支持的分辨率，
     * 另外，还获取对应设置或相机默认的分辨率信息
     *
     * @param surfaceTexture
     * @return
     */
    public boolean openCamera(final SurfaceTexture surfaceTexture)
    {
        // Refuses while recording, leaving or another open is running, then holds switching as a
        // lock until it returns.
        if (recording || leaving || switching)
        {
            return false;
        }
        switching = true;
        boolean opened = true;
        // A new camera is opened only when no preview is running, and any old instance is released
        // first so the device is free.
        if (false == previewStarted)
        {
            if (camera != null)
            {
                if (previewStarted)
                {
                    camera.stopPreview();
                }
                camera.release();
                camera = null;
            }
            camera = CameraUtil.openCamera(cameraIndex);
        }
        // This branch covers two cases: a preview was already running, which returns false
        // quietly, and the camera failed to open. On failure the main thread shows a permission
        // toast, cancels and closes the screen.
        if (previewStarted || camera == null)
        {
            if (camera == null)
            {
                previewStarted = false;
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TimedToast.show(R.string.camera_no_camera_permission_tip);
                        CameraActivity.this.setResult(RESULT_CANCELED);
                        onBackPressed();
                    }
                });
            }
            opened = false;
            switching = false;
            return opened;
        }
        try
        {
            Camera.Parameters parameters = camera.getParameters();
            if (LogUtil.debugEnabled)
            {
                logCameraParameters(parameters);
            }
            // Video sizes fall back to preview sizes when the camera reports none. Both lists are
            // sorted and the choice lists rebuilt before the defaults below read entry 0.
            videoSizes = parameters.getSupportedVideoSizes();
            if (videoSizes == null || videoSizes.size() == 0)
            {
                videoSizes = parameters.getSupportedPreviewSizes();
            }
            Collections.sort(videoSizes, new CameraSizeComparator(-1));
            removeBadSizes(videoSizes);
            pictureSizes = parameters.getSupportedPictureSizes();
            Collections.sort(pictureSizes, new CameraSizeComparator(-1));

            updateResolutionList();

            updatePictureList();


            // The first choice is the default, and a stored "W×H" setting for this camera replaces
            // it. If a choice list is empty, get(0) throws and the catch below reports failure.
            String xdpi = SettingsUtil.getVideoResolution(this, cameraIndex);
            if (videoSize == null)
            {
                videoSize = new Resolution(videoChoices.get(0).width, videoChoices.get(0).height);
            } else
            {
                videoSize.set(videoChoices.get(0).width, videoChoices.get(0).height);
            }
            if (xdpi.contains("×"))
            {
                String[] words = xdpi.split("×");
                videoSize.set(Integer.parseInt(words[0]), Integer.parseInt(words[1]));
            }
            String xdpiPho = SettingsUtil.getPictureResolution(this, cameraIndex);
            if (pictureSize == null)
            {
                pictureSize = new Resolution(pictureChoices.get(0).width, pictureChoices.get(0).height);
            } else
            {
                pictureSize.set(pictureChoices.get(0).width, pictureChoices.get(0).height);
            }
            if (xdpiPho.contains("×"))
            {
                String[] words = xdpiPho.split("×");
                pictureSize.set(Integer.parseInt(words[0]), Integer.parseInt(words[1]));
            }
            // The preview size is the supported size closest to the screen's portrait dimensions,
            // as chooseBestSizeSwapped computes. It is set before the camera is given the texture
            // and starts.
            List<Camera.Size> previewList = parameters.getSupportedPreviewSizes();
            Collections.sort(previewList, new CameraSizeComparator(-1));
            Camera.Size result = CameraUtil.chooseBestSizeSwapped(previewList, shortSide, longSide);
            parameters.setPreviewSize(result.width, result.height);
            camera.setParameters(parameters);

            // Two specific models get fixed display orientations that depend on whether the camera
            // faces front or back; every other model uses 90 degrees.
            String model = DeviceUtil.getDeviceModel();
            if (model.contains("Nexus 5X"))
            {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraIndex, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                {
                    setCameraOrientation(90, camera);
                } else
                {
                    setCameraOrientation(270, camera);
                }
            } else if (model.contains("Nexus 6P"))
            {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraIndex, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                {
                    setCameraOrientation(270, camera);
                } else
                {
                    setCameraOrientation(90, camera);
                }
            } else
            {
                setCameraOrientation(90, camera);
            }
            int longSide = Math.max(screenWidth, screenHeight);
            int shortSide = Math.min(screenWidth, screenHeight);
            // Clamps the chosen size to the screen before storing it swapped in previewSize.
            // Example: 1920×1080 on a 1080×1920 screen stays 1920×1080 and is stored as 1080×1920.
            result.width = Math.min(result.width, longSide);
            result.height = Math.min(result.height, shortSide);
            previewSize = new Resolution(result.height, result.width);
            // The texture is attached and the last flash state reapplied before the preview
            // starts. Scene and focus modes are applied after the start.
            camera.setPreviewTexture(surfaceTexture);
            applyFlashMode(flashOn);
            camera.startPreview();
            setSceneMode(parameters);
            setFocusMode(parameters);
        } catch (Exception ex)
        {
            ex.printStackTrace();
            previewStarted = false;
            switching = false;
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    TimedToast.show(R.string.camera_no_camera_permission_tip);
                }
            });
            return false;
        }
        previewStarted = true;
        switching = false;
        return opened;
    }

    /**
     * Straight-line distance between the first two pointers; fingers 3 px apart in x and 4 px in y
     * give 5.
     */
    private static float getTouchDistance(MotionEvent event)
    {
        float x = event.getX(0) - event.getX(1);
        if (x < 0)
        {
            x = -x;
        }
        float y = event.getY(0) - event.getY(1);
        if (y < 0)
        {
            y = -y;
        }
        return (float) Math.sqrt(x * x + y * y);
    }

    private PointF touchPoint = new PointF();
    private int touchMode = 0;

    /**
     * Finger spacing at the last applied zoom step. It is not updated for smaller moves, so small
     * movements add up until they reach a full step.
     */
    private float lastFingerDistance = 1.0f;
    private boolean zoomGestureActive = false;
    /**
     * Pinch thresholds derived from VideoEditorApplication.getScreenSize. With a value of 1080,
     * the spacing must change by 36 px once before zoom starts, and each further 18 px is one zoom
     * step.
     */
    private final int zoomMinDistance = VideoEditorApplication.getScreenSize(this, true) / 30;
    private final int zoomStepDistance = VideoEditorApplication.getScreenSize(this, true) / 60;

    /**
     * Handles touches on the preview: two fingers spread more than 10 px apart start pinch zoom,
     * and lifting the last finger triggers a tap-to-focus at the lift point. It does nothing while
     * no camera is open.
     */
    public void focusOnTouch(MotionEvent event)
    {
        LogUtil.info(TAG, "CameraActivity.focusOnTouch begin~");
        if (camera == null)
        {
            return;
        }
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                zoomGestureActive = false;
                touchPoint.x = event.getX();
                touchPoint.y = event.getY();
                LogUtil.info(TAG, "CameraActivity.focusOnTouch ACTION_DOWN~(" + event.getX() + "," + event.getY() + ")");
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtil.info(TAG, "CameraActivity.focusOnTouch ACTION_MOVE~(" + event.getX() + "," + event.getY() + ")");
                // Zoom starts only once the spacing has changed by at least zoomMinDistance, and
                // stays active until a finger lifts. Each zoomStepDistance of change is then one
                // step in or out, depending on the sign.
                if (touchMode == 2 && event.getPointerCount() == 2)
                {
                    float newDist = getTouchDistance(event);
                    float oldDist = lastFingerDistance;
                    float distGap = newDist - oldDist;
                    LogUtil.info(TAG, "CameraActivity.focusOnTouch newDist:" + newDist + " oldDist:" + oldDist + " distGap:" + distGap);
                    if (Math.abs(distGap) >= zoomMinDistance)
                    {
                        zoomGestureActive = true;
                    }
                    if (zoomGestureActive && Math.abs(distGap) >= zoomStepDistance)
                    {
                        // Example with steps of 18 px: a gap of 40 gives 2 steps. The first only
                        // advances zoomIndex, and the last applies it through setZoom, so one
                        // camera update covers the whole move.
                        int multiCount = (int) Math.abs(distGap) / zoomStepDistance;
                        if (distGap > 0)
                        {
                            while (multiCount-- > 0)
                            {
                                if (multiCount == 0)
                                {
                                    adjustZoom(true, true);
                                } else
                                {
                                    adjustZoom(true, false);
                                }
                            }
                        } else
                        {
                            while (multiCount-- > 0)
                            {
                                if (multiCount == 0)
                                {
                                    adjustZoom(false, true);
                                } else
                                {
                                    adjustZoom(false, false);
                                }
                            }
                        }
                        lastFingerDistance = newDist;
                    }

                }
                break;
            // Lifting the last finger always requests focus at that point, including after a
            // pinch, and resets the pinch state.
            case MotionEvent.ACTION_UP:
                LogUtil.info(TAG, "CameraActivity.focusOnTouch ACTION_UP~(" + event.getX() + "," + event.getY() + ")");
                autoFocusAt(event);
                touchMode = 0;
                zoomGestureActive = false;
                break;
            // A second finger records the starting spacing. Pinch mode is entered only when the
            // fingers are more than 10 px apart.
            case MotionEvent.ACTION_POINTER_DOWN:
                LogUtil.info(TAG, "CameraActivity.focusOnTouch ACTION_POINTER_DOWN~(" + event.getX() + "," + event.getY() + ")");
                zoomGestureActive = false;
                if (event.getPointerCount() == 2)
                {
                    lastFingerDistance = getTouchDistance(event);
                    if (lastFingerDistance > 10f)
                    {
                        touchMode = 2;
                        MobclickAgent.onEvent(this, "CAMERA_SHOOT_ZOOM");
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                LogUtil.info(TAG, "CameraActivity.focusOnTouch ACTION_POINTER_UP~(" + event.getX() + "," + event.getY() + ")");
                touchMode = 0;
                zoomGestureActive = false;
                break;
        }
    }

    /**
     * Works only when the camera supports FOCUS_MODE_AUTO. It sets a focus area and a larger
     * metering area around the touch, where the device accepts them, and starts an autofocus
     * cycle. Any camera error is logged and ignored.
     */
    private void autoFocusAt(MotionEvent event)
    {
        try
        {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters == null)
            {
                return;
            }
            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            if (supportedFocusModes == null || supportedFocusModes.size() == 0)
            {
                return;
            }
            if (!supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
            {
                return;
            }
            // The metering rectangle is 1.5 times the focus one: 450 against 300 units in the
            // camera's -1000..1000 area space.
            Rect focusRect = calcFocusRect(event.getRawX(), event.getRawY(), 1f);
            Rect meteringRect = calcFocusRect(event.getRawX(), event.getRawY(), 1.5f);

            if (parameters.getMaxNumFocusAreas() > 0)
            {
                List<Camera.Area> focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(focusRect, 1000));
                parameters.setFocusAreas(focusAreas);
            }
            if (parameters.getMaxNumMeteringAreas() > 0)
            {
                List<Camera.Area> meteringAreas = new ArrayList<>();
                meteringAreas.add(new Camera.Area(meteringRect, 1000));
                parameters.setMeteringAreas(meteringAreas);
            }
            // The areas are written first, and any running autofocus is cancelled before a new
            // cycle starts, so the new areas take effect. The parameters are written again
            // afterwards.
            camera.setParameters(parameters);
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.cancelAutoFocus();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.autoFocus(autoFocusCallback);
            camera.setParameters(parameters);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the size live from the camera parameters; it returns null when no camera is open.
     */
    public Camera.Size getPreviewSize2()
    {
        if (camera != null)
        {
            return camera.getParameters().getPreviewSize();
        }
        return null;
    }

    /**
     * Maps raw touch coordinates into the camera's -1000..1000 area space using the preview size,
     * then centres a square of 300 × coefficient there. Example: preview 1920×1080, touch (960,
     * 540), coefficient 1 gives centre (0, 0) and rectangle (-150, -150, 150, 150). Only left and
     * top are clamped.
     */
    private Rect calcFocusRect(float touchX, float touchY, float coefficient)
    {
        int areaSize = Float.valueOf(300 * coefficient).intValue();
        int centerX = (int) (touchX / getPreviewSize2().width * 2000 - 1000);
        int centerY = (int) (touchY / getPreviewSize2().height * 2000 - 1000);
        int left = clampValue(centerX - areaSize / 2, -1000, 1000);
        int top = clampValue(centerY - areaSize / 2, -1000, 1000);
        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * Returns x limited to the range min to max, both ends included.
     */
    private int clampValue(int x, int min, int max)
    {
        if (x > max)
            return max;
        if (x < min)
            return min;
        return x;
    }

    /**
     * Shared no-op callback: both autofocus paths need a callback object, and the result is not
     * used.
     */
    private static Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback()
    {
        @Override
        public void onAutoFocus(boolean success, Camera camera)
        {
        }
    };

    /**
     * Prefers SCENE_MODE_AUTO, then HDR. When the camera lists neither, the scene mode is left as
     * it is and the same parameters are written back.
     */
    public void setSceneMode(Camera.Parameters parameters)
    {
        if (null != camera)
        {
            List<String> supportedSceneModes = parameters.getSupportedSceneModes();
            if (supportedSceneModes == null || supportedSceneModes.size() == 0)
            {
                return;
            }
            if (supportedSceneModes.contains(Camera.Parameters.SCENE_MODE_AUTO))
            {
                parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
            } else if (supportedSceneModes.contains(Camera.Parameters.SCENE_MODE_HDR))
            {
                parameters.setSceneMode(Camera.Parameters.SCENE_MODE_HDR);
            }
            camera.setParameters(parameters);
        }
    }

    /**
     * Tries focus modes in a fixed order: AUTO, CONTINUOUS_VIDEO, MACRO, FIXED, INFINITY, EDOF. It
     * applies the first one the camera supports and stops. Only the first three start an autofocus
     * cycle, after any running one is cancelled. When none is supported, nothing is written.
     */
    public void setFocusMode(Camera.Parameters parameters)
    {
        if (null != camera)
        {
            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            if (supportedFocusModes == null || supportedFocusModes.size() == 0)
            {
                return;
            }
            // 根据Preferred的级别，以便尽量使用更高的级别
            boolean mFocusModeSetted = false;
            boolean autofocus = false;
            // 由高到低的优先级
            for (int i = 0; i < 6; i++)
            {
                switch (i)
                {
                    case 0:
                        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                        {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                            mFocusModeSetted = true;
                            autofocus = true;
                        }
                        break;
                    case 1:
                        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                        {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                            mFocusModeSetted = true;
                            autofocus = true;
                        }
                        break;
                    case 2:
                        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO))
                        {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                            mFocusModeSetted = true;
                            autofocus = true;
                        }

                        break;
                    case 3:
                        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED))
                        {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                            mFocusModeSetted = true;
                        }
                        break;
                    case 4:
                        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY))
                        {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                            mFocusModeSetted = true;
                        }
                        break;
                    case 5:
                        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_EDOF))
                        {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
                            mFocusModeSetted = true;
                        }
                        break;
                }

                if (mFocusModeSetted)
                {
                    break;
                }
            }

            if (mFocusModeSetted)
            {
                camera.setParameters(parameters);
                if (autofocus)
                {
                    camera.cancelAutoFocus();
                    camera.autoFocus(autoFocusCallback);
                }
            }
        }
    }

    /**
     * The audio service is unbound before the activity is torn down, and the shared capture state
     * is reset last.
     */
    @Override
    protected void onDestroy()
    {
        LogUtil.info(TAG, "onDestroy begin");
        unbindAudioService();
        super.onDestroy();
        resetCaptureState();
    }

    /**
     * Releases the camera, renderer, receiver and wake lock whenever the screen stops being
     * visible, and stops any running recording first.
     */
    @Override
    protected void onStop()
    {
        LogUtil.info(TAG, "onStop begin");
        releaseOrResumeCamera(true);
        super.onStop();
    }

    /**
     * Stops orientation updates while paused; onResume starts them again.
     */
    @Override
    protected void onPause()
    {
        LogUtil.info(TAG, "onPause begin");
        if (null != orientationHelper)
        {
            orientationHelper.disable();
        }
        super.onPause();
    }

    private final int tabFx = 0;
    private final int tabClips = 1;

    /**
     * Takes the wake lock and registers the battery receiver, and clears leaving so openCamera may
     * run again. The camera itself is reopened by onWindowFocusChanged, because the release in
     * onStop set needsSetup.
     */
    @Override
    protected void onResume()
    {
        LogUtil.info(TAG, "onResume begin");
        if (null != orientationHelper)
        {
            orientationHelper.enable();
        }
        releaseOrResumeCamera(false);
        leaving = false;
        super.onResume();
    }

    @Override
    protected void onRestart()
    {
        LogUtil.info(TAG, "onRestart begin");
        super.onRestart();
    }

    /**
     * On every focus gain it rebuilds the preview MediaDatabase in work dir 3 around a single
     * transparent image. That image is copied from a raw resource only the first time. When
     * needsSetup is set, it also builds the GL renderer and effect engine and starts the thread
     * that opens the camera.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        LogUtil.info(TAG, "onPause onWindowFocusChanged hasFocus:" + hasFocus);
        if (hasFocus)
        {
            super.onWindowFocusChanged(hasFocus);
            String path = StoragePaths.getWorkDir(3);
            String strProjectPath = StoragePaths.getTempDir();
            File localFile = new File(path);
            if (!localFile.exists())
            {
                localFile.mkdirs();
            }
            // This database only drives the live filter preview; captured clips go into a separate
            // database built when OK is pressed.
            mediaDatabase = new MediaDatabase(path, strProjectPath);
            String pathImg = strProjectPath + "1.png";
            if (!FileUtil.exists(pathImg))
            {
                FileUtil.copyRawResource(this, R.raw.transparent, pathImg);
            }
            mediaDatabase.addClip(pathImg);
            if (needsSetup)
            {
                needsSetup = false;
                FxManager.init();
                glRenderer = new VideoPlayer(this, uiHandler, true);
                effectPlayer = null;
                // The GL view is sized in portrait to the short and long screen sides, and
                // FxManager is given the same size.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(shortSide, longSide);
                glRenderer.getView().setLayoutParams(params);
                FxManager.setScreenSize(shortSide, longSide);
                openGlContainer.addView(glRenderer.getView());
                glRenderer.getView().setVisibility(View.VISIBLE);
                // Touches on the preview first go to pinch-zoom and focus handling, then to the
                // gesture detector. The listener returns false so the container's click listener
                // still runs.
                View.OnTouchListener eventListener = new View.OnTouchListener()
                {

                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {

                        focusOnTouch(event);
                        gestureDetector.onTouchEvent(event);
                        return false;
                    }
                };
                openGlContainer.setOnTouchListener(eventListener);
                // effectPlayer was nulled just above, so a new engine is always built here with
                // the current filter applied to the preview clip.
                if (effectPlayer == null)
                {
                    glRenderer.setRenderMode(0, 1);
                    effectPlayer = new EditorEngine(this, glRenderer, uiHandler);
                    if (mediaDatabase != null)
                    {
                        for (MediaClip clip : mediaDatabase.getClipArray())
                        {
                            applyFilter(clip, currentFilterIndex);
                        }
                    }
                    effectPlayer.setMediaDatabase(mediaDatabase);
                    effectPlayer.refresh(true, 9);
                }
                // The camera opens off the main thread, only after setPreviewTexture has made the
                // texture available; the flag is polled every 100 ms.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        while (!surfaceReady)
                        {
                            try
                            {
                                Thread.sleep(100);
                            } catch (Exception ex)
                            {
                            }
                        }
                        boolean ret = openCamera(surfaceTexture);
                    }
                }).start();
            }
        }
    }

    private OrientationDetector orientationHelper;
    /**
     * Turns raw device rotation into the nearest right angle and a screen orientation, then
     * rotates the controls. A change is ignored while rotating is set, and that flag is cleared
     * again one second later.
     */
    OrientationDetector.OrientationListener orientationListener = new OrientationDetector.OrientationListener()
    {
        @Override
        public void onDeviceOrientation(int orientation)
        {
            LogUtil.info(TAG, "onOrientationChanged-1:" + orientation);
            // Rounds to the nearest 90: 50 gives (95 / 90) × 90 = 90, and 320 gives 360, which %
            // 360 makes 0. Both 0 and 180 count as portrait.
            int newDegrees = (orientation + 45) / 90 * 90;
            deviceDegrees = newDegrees % 360;
            LogUtil.info(TAG, "onOrientationChanged-2:" + deviceDegrees);
            ScreenOrientation newOrientation = ScreenOrientation.PORTRAIT;
            switch (deviceDegrees)
            {
                case 0:
                case 180:
                case 360:
                    newOrientation = ScreenOrientation.PORTRAIT;
                    break;
                case 90:
                    newOrientation = ScreenOrientation.LANDSCAPE_REVERSE;
                    break;
                case 270:
                    newOrientation = ScreenOrientation.LANDSCAPE;
                    break;
            }
            // The value passed on as duration depends on the orientation being left: 270 from
            // LANDSCAPE, 90 from LANDSCAPE_REVERSE and 0 from PORTRAIT.
            if (newOrientation != CameraActivity.this.orientation && !rotating)
            {
                int duration = 0;
                switch (CameraActivity.this.orientation)
                {
                    case LANDSCAPE:
                        duration = 270;
                        break;
                    case LANDSCAPE_REVERSE:
                        duration = 90;
                        break;
                }
                CameraActivity.this.orientation = newOrientation;
                rotating = true;
                updateLayoutForOrientation(CameraActivity.this.orientation, duration);
                uiHandler.postDelayed(new Runnable()
                                      {
                                          @Override
                                          public void run()
                                          {
                                              rotating = false;
                                          }
                                      }, 1000
                );
            }


        }
    };

    /**
     * Rotates the toolbar icons, animating the bottom ones only while the bar is visible, and
     * tells both toolbox adapters the new orientation. It then moves the duration, zoom and
     * resolution overlays to the matching screen edge.
     */
    private void updateLayoutForOrientation(ScreenOrientation newOrientation, int duration)
    {
        backArrow.rotateTo(newOrientation, true);
        flashlightButton.rotateTo(newOrientation, true);
        switchButton.rotateTo(newOrientation, true);
        moreButton.rotateTo(newOrientation, true);
        boolean bottomBarVisible = bottomLayout.getVisibility() == View.VISIBLE;
        filterButton.rotateTo(newOrientation, bottomBarVisible);
        musicButton.rotateTo(newOrientation, bottomBarVisible);
        okButton.rotateTo(newOrientation, bottomBarVisible);
        clipRotateGroup.rotateChildren(newOrientation, bottomBarVisible);
        ((FilterAdapter) fxListView.getAdapter()).setLayout(newOrientation, duration, !bottomBarVisible && fxListView.getVisibility() == View.VISIBLE);
        ((ClipAdapter) clipsListView.getAdapter()).setLayout(newOrientation, duration, !bottomBarVisible && clipsListView.getVisibility() == View.VISIBLE);
        int floatTitleMargin = getResources().getDimensionPixelSize(R.dimen.capture_float_title_margin);
        int floatZoomMargin = getResources().getDimensionPixelSize(R.dimen.capture_zoom_margin);
        // In landscape the overlays sit this far below the top: the title margin minus the
        // navigation bar height. With a 120 px margin and a 96 px bar, that is 24 px.
        int marginActionBar = floatTitleMargin - navigationLayout.getHeight();
        int floatMargin = getResources().getDimensionPixelSize(R.dimen.capture_float_margin);
        RelativeLayout.LayoutParams recLayoutParams = (RelativeLayout.LayoutParams) recDurationLayout.getLayoutParams();
        RelativeLayout.LayoutParams zoomLayoutParams = (RelativeLayout.LayoutParams) zoomLayout.getLayoutParams();
        RelativeLayout.LayoutParams dpiLayoutParams;
        int dpiWidht = getResources().getDimensionPixelSize(R.dimen.capture_float_dpi_width);//dpi弹出层的宽度
        getResources().getDimensionPixelSize(R.dimen.capture_float_dpi_height);
        // A new LayoutParams is built each time, so alignment rules added for an earlier
        // orientation do not stay on the resolution popup.
        dpiLayoutParams = new RelativeLayout.LayoutParams(dpiWidht, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switch (newOrientation)
        {
            case PORTRAIT:
                recLayoutParams.topMargin = floatTitleMargin;
                zoomLayoutParams.topMargin = floatZoomMargin;
                dpiLayoutParams.topMargin = floatTitleMargin;
                dpiLayoutParams.rightMargin = floatMargin;
                dpiLayoutParams.leftMargin = 0;
                dpiLayoutParams.bottomMargin = 0;
                dpiLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                dpiLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case LANDSCAPE:
                recLayoutParams.topMargin = marginActionBar;
                zoomLayoutParams.topMargin = marginActionBar;
                dpiLayoutParams.topMargin = floatMargin;
                dpiLayoutParams.leftMargin = floatTitleMargin;
                dpiLayoutParams.rightMargin = 0;
                dpiLayoutParams.bottomMargin = 0;
                dpiLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                dpiLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case LANDSCAPE_REVERSE:
                recLayoutParams.topMargin = marginActionBar;
                zoomLayoutParams.topMargin = marginActionBar;
                dpiLayoutParams.rightMargin = floatTitleMargin;
                dpiLayoutParams.bottomMargin = floatMargin;
                dpiLayoutParams.topMargin = 0;
                dpiLayoutParams.leftMargin = 0;
                dpiLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                dpiLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
        }
        recDurationLayout.setLayoutParams(recLayoutParams);
        zoomLayout.setLayoutParams(zoomLayoutParams);
        dpiLayout.setLayoutParams(dpiLayoutParams);
        recRotateGroup.setOrientation(newOrientation);
    }

    /**
     * 更新apply所对应的MediaClip的滤镜信息
     * @param clip
     * @param index  滤镜的索引
     */
    void applyFilter(MediaClip clip, int index)
    {
        // The filter runs from 0 to 1E10, which covers the whole clip. The filter id is looked up
        // from the list index through FxManager.
        FilterEffect effect = new FilterEffect();
        effect.index = index;
        effect.startTime = 0.0f;
        effect.endTime = 1E10f;
        effect.filterId = FxManager.mapThemeToFxId(index);
        clip.setFxFilter(effect);
        currentFilterIndex = index;
    }

    /**
     * Message 0 hides the zoom indicator. setZoom removes any pending one and sends a new one 2.5
     * s later, so the indicator stays while zooming continues.
     */
    Handler uiHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    //隐藏缩放倍数的UI
                    if (null != zoomLayout && zoomLayout.getVisibility() == View.VISIBLE)
                    {
                        zoomLayout.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 录制计时，每100毫秒触发一次
    Handler tickHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    post(durationTicker);
                    break;
                default:
                    break;
            }
        }
    };

    private long lastSpaceCheckTime = 0L;
    /**
     * While recording, each tick schedules the next through tickHandler 100 ms later and adds 100
     * ms to the label. Once recording is false no further tick is scheduled. Because
     * lastSpaceCheckTime starts at 0, the first tick already checks storage.
     */
    private Runnable durationTicker = new Runnable()
    {
        @Override
        public void run()
        {
            if (recording)
            {
                // Ticks are counted rather than measured, so the label shows 100 ms for every tick
                // that has run.
                tickHandler.sendEmptyMessageDelayed(1, 100L);
                recordedMillis = recordedMillis + 100;
                durationText.setText(SystemUtility.getTimeMinSecFormt(recordedMillis));
                // 每隔2秒检查一次剩余存储空间，不足时停止录制
                if (System.currentTimeMillis() - lastSpaceCheckTime > 2000L)
                {
                    if (FileUtil.toMegabytes(Tools.getAvailableStorage(VideoEditorApplication.isSdCardStorage() ? 2 : 1)) < 10.0)
                    {
                        startOrStopRecord(false);
                        uiHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                TimedToast.show(R.string.camera_freememory_space_no_shooting_tip);
                            }
                        }, 2500L);
                    }
                    lastSpaceCheckTime = System.currentTimeMillis();
                }
            }
        }
    };

    /**
     * While recording, Back only stops the recording. Otherwise it sets leaving so no camera
     * reopen can start, releases the camera and GL renderer, and closes normally.
     */
    @Override
    public void onBackPressed()
    {
        if (recording)
        {
            startOrStopRecord(false);
        } else
        {
            leaving = true;
            if (camera != null)
            {
                if (previewStarted)
                {
                    camera.stopPreview();
                }
                camera.release();
                camera = null;
            }
            if (glRenderer != null && openGlContainer != null)
            {
                glRenderer.release();
                openGlContainer.removeAllViews();
                glRenderer = null;
            }
            super.onBackPressed();
        }
    }

    /**
     * Release is for onStop and resume is for onResume. The release path turns the flash off while
     * the camera is still open, stops any recording, frees the camera and renderer, and resets the
     * flags so the next focus gain builds everything again.
     */
    private void releaseOrResumeCamera(boolean release)
    {
        if (release)
        {
            flashBusy = false;
            flashOn = false;
            applyFlashMode(flashOn);
            if (recording)
            {
                startOrStopRecord(false);
            }
            if (camera != null)
            {
                if (previewStarted)
                {
                    camera.stopPreview();
                }
                camera.release();
                camera = null;
            }
            if (glRenderer != null)
            {
                glRenderer.release();
                openGlContainer.removeAllViews();
                glRenderer = null;
            }
            needsSetup = true;
            surfaceReady = false;
            previewStarted = false;
            photoBusy = false;
            // Unregistering is skipped while finishing or destroyed, and an error from a receiver
            // that was never registered is caught.
            if (this != null && !this.isFinishing())
            {
                if (!VideoEditorApplication.isActivityDestroyed(this))
                {
                    try
                    {
                        unregisterReceiver(batteryReceiver);
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
            if (wakeLock != null)
            {
                wakeLock.release();
                wakeLock = null;
            }
        } else
        {
            // Each resume registers the battery receiver again; the wake lock is created only when
            // none is held.
            registerReceiver(batteryReceiver, createBatteryFilter());
            if (wakeLock == null)
            {
                wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Camera Locker");
                wakeLock.acquire();
            }
        }
    }

    /**
     * 切换闪光灯模式
     *
     * @param torch 关闭/开启
     * @return
     */
    private String applyFlashMode(boolean torch)
    {
        // Applies the requested torch state, updates the icon through uiHandler and holds
        // flashBusy for one second. After that second the same state is applied again, the icon is
        // refreshed from the mode actually set, and flashBusy is cleared. The value returned is
        // the mode from the first attempt.
        String flashMode = null;
        // Example: two taps within a second; the second gets flashInitMode back and onClick shows
        // the tip that the flash is still starting.
        if (flashBusy)
        {
            flashMode = flashInitMode;
            return flashMode;
        }
        flashBusy = true;
        final boolean fmode = torch;
        flashMode = setCameraFlashMode(fmode);
        LogUtil.info(TAG, "setFlashLightModeUI flashMode:" + flashMode);
        if (flashMode != null && (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)
                || flashMode.equals(Camera.Parameters.FLASH_MODE_ON)
                || flashMode.equals(Camera.Parameters.FLASH_MODE_RED_EYE)))
        {
            flashIconRes = R.drawable.bt_capture_flashlight_open;
        } else
        {
            flashIconRes = R.drawable.bt_capture_flashlight_close;
        }
        if (uiHandler != null)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    flashlightButton.setImageResource(flashIconRes);
                }
            });
            uiHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (camera != null)
                    {
                        String flashMode = setCameraFlashMode(fmode);
                        LogUtil.info(TAG, "setFlashLightModeUI flashMode:" + flashMode);
                        if (flashMode != null && (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)
                                || flashMode.equals(Camera.Parameters.FLASH_MODE_ON)
                                || flashMode.equals(Camera.Parameters.FLASH_MODE_RED_EYE)))
                        {
                            flashIconRes = R.drawable.bt_capture_flashlight_open;
                        } else
                        {
                            flashIconRes = R.drawable.bt_capture_flashlight_close;
                        }
                        flashlightButton.setImageResource(flashIconRes);
                    }
                    flashBusy = false;
                }
            }, 1000);
        } else
        {
            flashBusy = false;
        }
        return flashMode;
    }

    /**
     * Icon chosen from the last flash mode; a lit mode picks the open icon and any other value the
     * closed one.
     */
    int flashIconRes;
    /**
     * Fetched from the camera on the first zoom step and kept afterwards. It stays null while zoom
     * is unsupported, and each entry is a ratio times 100.
     */
    List<Integer> zoomRatios;
    /**
     * 当前变焦比例的索引
     */
    int zoomIndex;
    /**
     * Zoom factor rounded to one decimal; adjustZoom compares against it to skip steps that would
     * show the same label.
     */
    float currentZoom = 1f;

    /**
     * Returns null when no camera is open, zoom is unsupported or the parameters cannot be read.
     */
    private List<Integer> getZoomRatios()
    {
        List<Integer> zoomRatio = null;
        if (camera != null)
        {
            try
            {
                Camera.Parameters params = camera.getParameters();
                if (params != null)
                {
                    LogUtil.info(TAG, "CameraActivity.getZoomRationArr zoomSupport:" + params.isZoomSupported() + " smoothZoomSupport:" + params.isSmoothZoomSupported());
                    if (params.isZoomSupported())
                    {
                        LogUtil.info(TAG, "CameraActivity.getZoomRationArr zoom:" + params.getZoom() + " maxZoom:" + params.getMaxZoom() + " zoomRatios:" + params.getZoomRatios());
                        zoomRatio = params.getZoomRatios();
                    }
                }
            } catch (Exception ex)
            {
            }
        }
        return zoomRatio;
    }

    /**
     * 调整变焦
     *
     * @param isZoomin true:zoomin,fasle:zoomout
     * @param isstop   是否立即应用变焦
     * @return
     */
    private boolean adjustZoom(boolean isZoomin, boolean isstop)
    {
        // Moves zoomIndex one visible step in the requested direction and applies it only when
        // isstop is true. Intermediate steps return false and change nothing on the camera.
        if (zoomRatios == null)
        {
            zoomRatios = getZoomRatios();
        }
        if (zoomRatios == null)
        {
            return false;
        }
        if (isZoomin)
        {
            // Skips ratios that round to the current factor. With ratios [100, 104, 112] starting
            // at index 0 (x1.0), index 1 also rounds to 1.0, so the loop goes on to index 2
            // (x1.1). At the last index the loop does not run and the same index is applied again.
            while (zoomIndex < zoomRatios.size() - 1)
            {
                zoomIndex++;
                float newZoom = MathUtil.roundFloat(zoomRatios.get(zoomIndex) / 100.0f, 1, BigDecimal.ROUND_HALF_UP);
                if (currentZoom != newZoom)
                {
                    currentZoom = newZoom;
                    break;
                }
            }
            if (zoomIndex > zoomRatios.size() - 1)
            {
                return false;
            }
            return isstop ? setZoom(zoomIndex) : false;
        }
        while (zoomIndex > 0)
        {
            zoomIndex--;
            float newZoom = MathUtil.roundFloat(zoomRatios.get(zoomIndex) / 100.0f, 1, BigDecimal.ROUND_HALF_UP);
            if (currentZoom != newZoom)
            {
                currentZoom = newZoom;
                break;
            }
        }
        if (zoomIndex < 0)
        {
            return false;
        }
        return isstop ? setZoom(zoomIndex) : false;
    }

    /**
     * Applies a zoom index and shows the rounded factor, for example index 2 with ratio 112 shows
     * "x1.1". It returns false when no camera is open or zoom is unsupported.
     */
    private boolean setZoom(int value)
    {
        LogUtil.info(TAG, "CameraActivity.setZoom value:" + value);
        if (camera == null)
        {
            return false;
        }
        try
        {

            Camera.Parameters params = camera.getParameters();
            if (params == null)
            {
                return false;
            }
            LogUtil.info(TAG, "CameraActivity.setZoom zoomSupport:" + params.isZoomSupported() + " smoothZoomSupport:" + params.isSmoothZoomSupported());
            if (params.isZoomSupported())
            {

                LogUtil.info(TAG, "CameraActivity.setZoom beforeZoom:" + params.getZoom() + " maxZoom:" + params.getMaxZoom() + " zoomRatios:" + params.getZoomRatios());

                // Smooth zoom is used when the device supports it; otherwise the index is written
                // directly into the parameters.
                if (params.isSmoothZoomSupported())
                {
                    camera.startSmoothZoom(value);
                } else
                {
                    params.setZoom(value);
                    camera.setParameters(params);
                }
            } else
            {
                return false;
            }
            if (zoomLayout.getVisibility() != View.VISIBLE)
            {
                zoomLayout.setVisibility(View.VISIBLE);
            }
            uiHandler.removeMessages(0);
            String zoomStr = "x" + MathUtil.roundFloat(zoomRatios.get(value) / 100.0f, 1, BigDecimal.ROUND_HALF_UP);
            zoomText.setText(zoomStr);
            uiHandler.sendEmptyMessageDelayed(0, 2500);
            return true;
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Flash modes the camera reported on the last setCameraFlashMode call.
     */
    List<String> supportedNames;

    /**
     * 设置摄像头是否开启闪光灯
     *
     * @param torch
     * @return
     */
    private String setCameraFlashMode(boolean torch)
    {
        // Returns null when no camera is open or it lists no flash modes. When exceptions occur
        // they are logged and whatever mode was set so far is returned.
        String flashMode = null;
        if (camera == null)
        {
            return flashMode;
        }
        try
        {
            Camera.Parameters params = camera.getParameters();
            //获取相机支持的闪光灯模式列表
            supportedNames = params.getSupportedFlashModes();
            if (supportedNames == null || supportedNames.size() == 0)
            {
                return flashMode;
            }
            // Turning on tries torch, then on, then red-eye. When none is supported it returns
            // flashOffMode and leaves the parameters unchanged.
            if (torch)
            {
                if (supportedNames.contains(Camera.Parameters.FLASH_MODE_TORCH))
                {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    flashMode = Camera.Parameters.FLASH_MODE_TORCH;
                } else if (supportedNames.contains(Camera.Parameters.FLASH_MODE_ON))
                {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    flashMode = Camera.Parameters.FLASH_MODE_ON;
                } else if (supportedNames.contains(Camera.Parameters.FLASH_MODE_RED_EYE))
                {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_RED_EYE);
                    flashMode = Camera.Parameters.FLASH_MODE_RED_EYE;
                } else
                {
                    flashMode = flashOffMode;
                }
            } else
            {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                flashMode = Camera.Parameters.FLASH_MODE_OFF;
            }
            // After writing, the mode is read back from the camera, because the device may not
            // keep the requested value. flashOn is then set from what was actually applied.
            camera.setParameters(params);
            if (!flashMode.equals(flashOffMode))
            {
                params = camera.getParameters();
                flashMode = params.getFlashMode();
            }
            if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)
                    || flashMode.equals(Camera.Parameters.FLASH_MODE_ON)
                    || flashMode.equals(Camera.Parameters.FLASH_MODE_RED_EYE))
            {
                camera.setParameters(params);
                flashOn = true;
            } else
            {
                flashOn = false;
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return flashMode;
    }

    /**
     * Touches that reach the activity itself are only passed to the gesture detector, and its
     * result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Returning false from onDown means the detector does not treat later events of the gesture as
     * handled.
     */
    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    /**
     * Every branch returns false, so a fling is never handled.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if (e1 == null || e2 == null)
        {
            return false;
        }
        if (recording)
        {
            return false;
        }
        return false;
    }


    @Override
    public void onLongPress(MotionEvent e)
    {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }


    /**
     * 开始录音
     */
    private synchronized void startAudioCapture()
    {
        // With a bound service, the audio is prepared straight away. Otherwise the static flags
        // are cleared so the recorder thread waits for the new binding, and the service is bound;
        // onServiceConnected then prepares the audio.
        if (captureAudioService != null)
        {
            captureAudioService.prepareAudio();
        } else
        {
            CaptureAudioService.isPrepared = false;
            CaptureAudioService.isBound = false;
            bindAudioService();
        }
    }

    /**
     * 暂停录音
     */
    private synchronized void pauseAudioService()
    {
        // Clears the static playing flag even when no service is bound, so the flag is off after
        // every stop.
        CaptureAudioService.isPlaying = false;
        LogUtil.info(TAG, "onService =============pauseAudioService 暂停============" + captureAudioService);
        if (null != captureAudioService)
        {
            captureAudioService.pauseAudio();
        }
    }

    /**
     * Binds only while no service is held; BIND_AUTO_CREATE creates the service if needed.
     */
    private void bindAudioService()
    {
        if (null == captureAudioService)
        {
            Intent audioIntent = new Intent(this, CaptureAudioService.class);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Audio is stopped and the reference dropped before unbinding, so onServiceDisconnected has
     * nothing left to clear. Errors while unbinding are logged.
     */
    private void unbindAudioService()
    {
        if (null != captureAudioService)
        {
            try
            {
                captureAudioService.stopAudio();
                captureAudioService = null;
                unbindService(audioConnection);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /*
     *检测当前电池电量是否小于15%
     */
    private boolean isBatteryLow()
    {
        // Reads the last battery broadcast without registering a receiver. The level counts as low
        // at or below 15 % of the scale: level 30 on a scale of 200 is exactly 15 %, so it counts
        // as low.
        Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        boolean result = false;
        if (null != intent)
        {
            int currentLevel = intent.getIntExtra("level", 0);    //获得当前电量
            int total = intent.getIntExtra("scale", 100);         //获得手机总电量
            float currentBattery = currentLevel * 100.0f / total;
            LogUtil.debug(TAG, "currentBattery=" + currentBattery + "%");
            if (currentBattery <= 15)
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Registered in onResume. On each battery change it turns the flash off and shows a toast when
     * the level is at or below 15 % while the flash is on. The low and okay actions are received
     * but ignored.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED))
            {
                int mBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);        //getIntExtra()方法中第一个参数是「标识值」，第二个是「默认值」（当系统没有提供当前值时则会使用默认值）
                int mBatteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                synchronized (this)
                {
                    // Integer percentage: a level of 149 on a scale of 1000 gives 14, which is
                    // treated as low.
                    mBatteryLevel = mBatteryLevel * 100 / mBatteryScale;
                }
                LogUtil.debug(TAG, "mBatteryLevel = " + mBatteryLevel + " %");
                // flashOn is true here, so the call passes false and turns the flash off.
                if (mBatteryLevel <= 15 && flashOn == true)
                {
                    applyFlashMode(flashOn == true ? false : true);
                    uiHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            TimedToast.show(R.string.camera_low_battery_tip);
                        }
                    });
                }

            } else if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_LOW))
            {
            } else if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_OKAY))
            {
            }
        }
    };

    /**
     * 个各种电量信息绑定相应的Action
     *
     * @return
     */
    private IntentFilter createBatteryFilter()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        return filter;
    }


    /**
     * Request code 1 comes from the shutter button in video mode. Once it is granted, recording is
     * started or stopped as if the shutter had been tapped again; a refusal only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.info(null, "onRequestPermissionsResult requestCode:" + requestCode + " permissions:" + LogUtil.joinObjects(permissions) + " grantResults:" + LogUtil.joinInts(grantResults));
        switch (requestCode)
        {
            case 1:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    //权限已经被获取
                    startOrStopRecord(!recording ? true : false);
                } else
                {
                    //权限被禁止后的提示
                    TimedToast.show(R.string.user_refuse_permission_audio_recorder_tip);
                }
                return;
            }
        }
    }
}
