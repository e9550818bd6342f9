/*
 * Lets the user paint a new still-image clip, pick its background colour, save it as a PNG and add
 * it to the media database passed in by the caller. onCreate reads the screen width, canvas size,
 * database and entry flags from the intent, then builds the views. The tick menu item runs
 * saveDraft, which stores the colour slider position and posts message 1 to messageHandler after
 * 50 ms. The handler snapshots the PaintView, writes the file, adds the clip, and then either
 * returns a result or starts the editor. Back and home go through a confirm dialog, which also
 * saves the slider position under the same "paintpad_info" preference key that initColorPicker
 * reads.
 */
package media.video.music.slideshow.effect.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.common.BitmapUtils;
import media.video.music.slideshow.effect.common.ColorPalette;
import media.video.music.slideshow.effect.common.DateUtils;
import media.video.music.slideshow.effect.control.MediaScanner;
import media.video.music.slideshow.effect.listener.PaintCallback;
import media.video.music.slideshow.effect.paintviews.ColorPickerOvalView;
import media.video.music.slideshow.effect.paintviews.ColorPickerSeekBar;
import media.video.music.slideshow.effect.paintviews.PaintView;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DialogUtils;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.PaintDraftHandler;

/**
 * Fields are filled in onCreate; glWidth and glHeight must be set before initViews because
 * initToolbar and initPaintView size the canvas from them.
 */
public class PaintNewClipActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {


    private Toolbar toolbar;


    private PaintView paintView = null;
    private LinearLayout paintViewLayout = null;

    private boolean fromMainActivity;
    private int clipSaveMode = 1;

    private ColorPickerSeekBar colorPickerSeekBar;

    private ColorPickerOvalView colorPickerOvalView;

    private RelativeLayout colorPickerLayout;

    private int screenWidth;

    /**
     * Updated live by the colour slider and copied back from the PaintView whenever a message is
     * handled; it is applied to the canvas only when the slider is released.
     */
    private int backgroundColor = ColorPalette.colorTeal;

    /**
     * Canvas size in pixels, taken from the intent; both default to the screen width, which gives
     * a square canvas.
     */
    private int glWidth;
    private int glHeight;

    private MediaDatabase mediaDatabase = null;

    /**
     * Index handed to MediaDatabase.addClip when the painted image is added.
     */
    private int clipsNumber = 0;

    /**
     * Set from the "isAddClip" extra; together with fromMainActivity it picks the return target
     * and result code.
     */
    private boolean isAddClip = false;


    /**
     * Created during construction on the main thread, so handleMessage runs on the main thread.
     * Message 1 saves the painting as a clip, message 3 saves it as a thumbnail and closes, and
     * any other value is ignored.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {

            backgroundColor = paintView.getBackGroundColor();
            long timestamp = DateUtils.getCurrentTimeMillis();
            String timeText = DateUtils.formatTime(timestamp, false);
            // The paths are built before the switch for every message, so the PaintClip directory
            // is created even when only a thumbnail is written.
            String clipDir = getPaintClipDir();
            // The file name is the formatted current time plus ".png" inside the clip directory,
            // so two saves in the same formatted time produce the same path.
            String imagePath = clipDir + timeText + ".png";
            String thumbnailPath = PaintDraftHandler.getPaintDraftConstructDirPath() + "thumbnail" + timeText + ".png";
            switch (msg.what) {
                case 1:
                    Bitmap bitmap = paintView.getSnapShoot();
                    BitmapUtils.saveBitmapCompressed(imagePath, bitmap);
                    new MediaScanner(PaintNewClipActivity.this, new File(imagePath));
                    // Once the file is written, the canvas is wiped and given the default colour
                    // and a screen-width square transparent pattern. This also happens when
                    // addClip then rejects the clip and the activity stays open.
                    paintView.clear(true);
                    paintView.reset();
                    paintView.setBackGroundColor(getResources().getColor(R.color.paintpad_view_bg));
                    BitmapDrawable bmpDraw = (BitmapDrawable) getResources().getDrawable(R.drawable.paintpad_bg_transparent);
                    bitmap = Bitmap.createScaledBitmap(bmpDraw.getBitmap(), screenWidth, screenWidth, false);
                    paintView.setBackgroundBitmap(bitmap);
                    // A return code of 1 means the clip is too big, 2 or 3 an unrecognised format,
                    // and 4 the clip limit. Each of these shows a toast and keeps the activity
                    // open. Every other value is treated as success.
                    switch (mediaDatabase.addClip(imagePath, clipsNumber, 1)) {
                        case 1:
                            TimedToast.show(getResources().getString(R.string.too_big_video), -1, 1);
                            break;
                        case 2:
                            TimedToast.show(getResources().getString(R.string.unregnizeformat), -1, 1);
                            break;
                        case 3:
                            TimedToast.show(getResources().getString(R.string.unregnizeformat), -1, 1);
                            break;
                        case 4:
                            TimedToast.show(R.string.exceed_cliplimit, -1, 1);
                            break;
                        default:
                            // EditorClipActivity is chosen only when the caller was not the main
                            // screen and isAddClip is set; every other case goes to
                            // EditorActivity.
                            Intent intent = new Intent();
                            if (!fromMainActivity) {
                                if (isAddClip) {
                                    intent.setClass(PaintNewClipActivity.this, EditorClipActivity.class);
                                } else {
                                    intent.setClass(PaintNewClipActivity.this, EditorActivity.class);
                                }
                            } else {
                                intent.setClass(PaintNewClipActivity.this, EditorActivity.class);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("serializableImgData", mediaDatabase);
                            intent.putExtras(bundle);
                            // Static flag set before leaving, so the editor tab can tell that
                            // control came back from painting.
                            EditorChooseActivityTab.returnedFromPaint = true;
                            // Callers other than the main screen get result 1 for add-clip or 5
                            // otherwise. From the main screen, the editor is started fresh
                            // instead.
                            if (!fromMainActivity) {
                                if (isAddClip) {
                                    setResult(1, intent);
                                } else {
                                    setResult(5, intent);
                                }
                            } else {
                                startActivity(intent);
                            }
                            MobclickAgent.onEvent(PaintNewClipActivity.this, "NEW_CLIP_SUCCESS_SAVE_INTO_EDITOR");
                            finish();
                    }
                    break;
                // Writes the snapshot into the paint-draft directory as a thumbnail, resets the
                // canvas and finishes without touching the media database.
                case 3:
                    bitmap = paintView.getSnapShoot();
                    BitmapUtils.saveBitmapCompressed(thumbnailPath, bitmap);
                    paintView.clear(true);
                    paintView.reset();
                    paintView.setBackGroundColor(getResources().getColor(R.color.paintpad_view_bg));
                    bmpDraw = (BitmapDrawable) getResources().getDrawable(R.drawable.paintpad_bg_transparent);
                    bitmap = Bitmap.createScaledBitmap(bmpDraw.getBitmap(), screenWidth, screenWidth, false);
                    paintView.setBackgroundBitmap(bitmap);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paint_new_clip);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // Both extras fall back to the screen width, so a caller that sends neither gets a
        // screen-width square canvas.
        glWidth = getIntent().getIntExtra("glWidthEditor", screenWidth);
        glHeight = getIntent().getIntExtra("glHeightEditor", screenWidth);
        // May be null; initViews then creates an empty database.
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        // Must run after the size fields above are set and before any save, since the save path
        // uses paintView and mediaDatabase.
        initViews();
        String type = getIntent().getStringExtra("type");
        isAddClip = getIntent().getBooleanExtra("isAddClip", false);
        // Only the exact string "isFromMainActivity" marks a main-screen launch.
        if (type.equals("isFromMainActivity")) {
            fromMainActivity = true;
        } else {
            fromMainActivity = false;
        }
        clipsNumber = getIntent().getIntExtra("clips_number", 0);
    }

    private void initViews() {
        // initToolbar looks up paintViewLayout, which initPaintView adds the canvas to.
        // initColorPicker reads the canvas colour, so this order must hold.
        initToolbar();
        initPaintView();
        initCallback();
        initColorPicker();
        String topPath = StoragePaths.getRootPath(3);
        String savePath = VideoEditorApplication.getSaveDirPath();
        // A new database is built only when none came with the intent, rooted at the storage root
        // path and the app save directory.
        if (mediaDatabase == null) {
            mediaDatabase = new MediaDatabase(topPath, savePath);
        }
    }

    public void initColorPicker() {
        colorPickerLayout = (RelativeLayout) findViewById(media.video.music.slideshow.effect.R.id.rl_color_picker);
        colorPickerSeekBar = (ColorPickerSeekBar) findViewById(media.video.music.slideshow.effect.R.id.cpsb_color_picker_seekbar);
        colorPickerOvalView = (ColorPickerOvalView) findViewById(media.video.music.slideshow.effect.R.id.color_panel);
        colorPickerSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {

            @Override
            public void onStopTracking(SeekBar seekBar) {
                // On release, the transparent pattern is rebuilt as a screen-width square and then
                // the chosen colour is applied on top of it.
                BitmapDrawable bmpDraw = (BitmapDrawable) getResources().getDrawable(R.drawable.paintpad_bg_transparent);
                Bitmap bitmap = Bitmap.createScaledBitmap(bmpDraw.getBitmap(), screenWidth, screenWidth, false);
                paintView.setBackgroundBitmap(bitmap);
                bitmap.recycle();
                paintView.setBackGroundColor(backgroundColor);
            }

            @Override
            public void onStartTracking(SeekBar seekBar) {
            }

            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                // Dragging only updates the field and the preview oval; the canvas itself changes
                // in onStopTracking.
                backgroundColor = color;
                colorPickerOvalView.setColor(color);
            }
        });
        SharedPreferences sp = getSharedPreferences("paintpad_info", MODE_PRIVATE);
        // Restores the last saved slider position, with 1745 used when nothing has been stored
        // yet. The oval then shows the canvas's current background colour.
        colorPickerSeekBar.setProgress(sp.getInt("bgColorProgressForPaintNewClip", 1745));
        colorPickerOvalView.setColor(paintView.getBackGroundColor());
    }

    private void initCallback() {
        paintView.setCallBack(new PaintCallback() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onEnd() {
            }
        });
    }

    private void initPaintView() {
        // The canvas is built at the GL size, matching the centred layout params set in
        // initToolbar.
        paintView = new PaintView(this, glWidth, glHeight);
        paintViewLayout.addView(paintView);
        paintView.setBackGroundColor(getResources().getColor(R.color.paintpad_view_bg));
    }

    private void initToolbar() {
        paintViewLayout = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.paintViewLayout);
        // Sizes the container to the canvas and centres it in its FrameLayout parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(glWidth, glHeight);
        params.gravity = Gravity.CENTER;
        paintViewLayout.setLayoutParams(params);
        toolbar = (Toolbar) findViewById(media.video.music.slideshow.effect.R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor_paint_new_clip));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar back arrow goes through onBackPressed, so it also asks for confirmation.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == media.video.music.slideshow.effect.R.id.action_next_tick) {
            saveDraft();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    private void hideColorPicker() {
        colorPickerLayout.setVisibility(View.INVISIBLE);
    }

    private void saveDraft() {
        // Hides the picker before the snapshot is taken.
        hideColorPicker();
        String state = Environment.getExternalStorageState();
        // Nothing is saved unless external storage is mounted; otherwise an error toast is shown.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            TimedToast.show(getResources().getString(R.string.error_sd), -1, 1);
        } else {
            //save drawing parameters
            SharedPreferences sp = getSharedPreferences("paintpad_info", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("bgColorProgressForPaintNewClip", colorPickerSeekBar.getProgress());
            // commit writes synchronously, so the slider position is stored before the save
            // message is handled.
            editor.commit();
            TimedToast.show(getResources().getString(R.string.paintdraft_saving), -1, 0);
            sendDelayedMessage(1);
        }
    }

    /**
     * The thread exists only to post the message. Handling happens on the main thread no sooner
     * than 50 ms later, after the current UI work has run.
     */
    private void sendDelayedMessage(final int what) {
        (new Thread(new Runnable() {
            public void run() {
                Message msg = Message.obtain();
                msg.what = what;
                messageHandler.sendMessageDelayed(msg, 50L);
            }
        })).start();
    }

    private String getPaintClipDir() {
        // The directory sits under the app directory. If mkdirs fails, a toast is shown but the
        // path is still returned, so the later write may fail.
        String paintClipDirPath = StoragePaths.getAppDirPath() + "PaintClip/";
        File paintClipDir = new File(paintClipDirPath);
        if (!paintClipDir.exists()) {
            if (!paintClipDir.mkdirs()) {
                TimedToast.show(getResources().getString(R.string.error_sd), -1, 1);
            }
        }
        return paintClipDirPath;
    }

    private void confirmExit() {
        // Confirming stores the slider position. Add-clip callers then get result 1 with the
        // unchanged database, and every caller sees the activity finish.
        DialogUtils.showConfirmDialog(this, this.getString(R.string.editor_exit_title), this.getString(R.string.confirm_exit_editor), true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences sp = getSharedPreferences("paintpad_info", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("bgColorProgressForPaintNewClip", colorPickerSeekBar.getProgress());
                        editor.commit();
                        if (isAddClip) {
                            Intent intent = new Intent();
                            intent.setClass(PaintNewClipActivity.this, EditorClipActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("serializableImgData", mediaDatabase);
                            intent.putExtras(bundle);
                            EditorChooseActivityTab.returnedFromPaint = true;
                            setResult(1, intent);
                        }
                        finish();
                    }
                });
    }
}
