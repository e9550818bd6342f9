/*
 * Lets the user draw a sticker on a PaintPadView sized from a captured frame, then saves it as a
 * PNG and returns its path and size to the caller. onCreate decodes the capture file to fix the
 * canvas size, and initAllViews then builds the views in a fixed order. The bottom RadioGroup
 * switches between the color, pen and eraser panels and slides an indicator under the chosen tab,
 * while the undo and redo buttons follow the paint view's history. Saving posts a message from a
 * worker thread to saveHandler, which snapshots the canvas over a transparent background, writes
 * the file and finishes with RESULT_OK. Confirming exit stores the three slider positions in the
 * "drawsticker_info" preferences and finishes with result code 100.
 */
package media.video.music.slideshow.effect.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.drawing.ShapeCallback;
import media.video.music.slideshow.effect.common.BitmapUtils;
import media.video.music.slideshow.effect.common.ColorPalette;
import media.video.music.slideshow.effect.common.DateUtils;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.paintviews.ColorPickerOvalView;
import media.video.music.slideshow.effect.paintviews.ColorPickerSeekBar;
import media.video.music.slideshow.effect.paintviews.PaintPadView;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.DialogUtils;

public class DrawStickerActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Created in createPaintView, so it stays null until initAllViews reaches that step; every
	 * later init method and listener dereferences it.
	 */
	private PaintPadView paintView = null;
	private LinearLayout paintContainer = null; // 画布View的容器
	/**
	 * Painter type restored when leaving the eraser (type 2) and set whenever the pen panel is
	 * shown.
	 */
	private int defaultPainterType = 1;
	private ImageView indicatorView;
	/**
	 * Left x of the last selected tab, used as the start of the next indicator animation; starts
	 * at 0, the first tab's position.
	 */
	private int sliderOffset = 0;

	// 当前背景色
	private String backgroundColorName = "transparent";
	// 当前支持的画图模式
	private int penMode = 1;
	// 曲线当前画笔大小
	private int penSize = 10;
	// 橡皮擦当前大小
	private int eraserSize = 40;
	// 当前画笔颜色
	private int penColor = ColorPalette.colorTeal;
	// 当前背景颜色
	private int backgroundColor = ColorPalette.colorTeal;

	/**
	 * Square preview resized to the current pen or eraser size in pixels; shown only while a size
	 * slider is being dragged.
	 */
	private View sizePreview;

	private Toolbar toolbar;
	private RadioGroup buttonGroup;
	private RadioButton colorButton;
	private RadioButton penSizeButton;
	private RadioButton eraserSizeButton;
	private RadioButton undoButton;
	private RadioButton redoButton;

	// widget
	private SeekBar penSizeSeekBar, eraserSizeSeekBar;
	private RelativeLayout colorPickerLayout;
	private ColorPickerSeekBar colorSeekBar;
	private ColorPickerOvalView colorPanel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawsticker);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;
		// decodeFile yields null when the file is missing or can't be decoded, which makes the
		// canvas fall back to a square as wide as the screen below.
		Bitmap slideShowBackgroundBitmap = BitmapFactory.decodeFile(StoragePaths.getCaptureVideoSaveFilePath());
		// The existence check only reports an analytics event; the null bitmap is already handled
		// by the branch below.
		if (!new File(StoragePaths.getCaptureVideoSaveFilePath()).exists()) {
			MobclickAgent.onEvent(this, "DRAW_STICKER_CAPTURE_FAILED");
		}
		// The bitmap size must be known before initAllViews, because setupLayoutSize derives the
		// canvas size from it.
		if (slideShowBackgroundBitmap != null) {
			bitmapWidth = slideShowBackgroundBitmap.getWidth();
			bitmapHeight = slideShowBackgroundBitmap.getHeight();
		} else {
			bitmapWidth = screenWidth;
			bitmapHeight = screenWidth;
		}
		initAllViews();
		LogUtil.debug("DrawSticker", "FileManager.getCaptureVideoSaveFilePath()==" + StoragePaths.getCaptureVideoSaveFilePath());
		if (slideShowBackgroundBitmap != null) {
			// Runs after initAllViews because paintView does not exist before createPaintView; the
			// frame is applied at canvas size, not bitmap size.
			paintView.setBackgroundBitmap(slideShowBackgroundBitmap, canvasWidth, canvasHeight);
		}
		// Clears the shared application flag once the captured frame has been read.
		VideoEditorApplication.captureFlag = false;
	}

	/**
	 * Size of the captured frame, or screenWidth by screenWidth when no frame could be decoded.
	 */
	private int bitmapWidth;
	private int bitmapHeight;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private int screenWidth;
	/**
	 * Canvas size in pixels; it equals the bitmap size unless the bitmap is a square wider than
	 * the screen.
	 */
	private int canvasWidth;
	private int canvasHeight;

	/**
	 * Order matters: setupLayoutSize fixes the canvas size and finds paintContainer and
	 * sizePreview for createPaintView, and the last four steps all call paintView, so they must
	 * follow createPaintView.
	 */
	private void initAllViews() {
		this.setupLayoutSize();
		this.initHeaderAndButtons();
		this.createPaintView();
		this.initPaintCallback();
		this.initColorPicker();
		this.initPenLayout();
		this.initEraserLayout();
	}

	public void initColorPicker() {
		this.colorPickerLayout = (RelativeLayout) this.findViewById(media.video.music.slideshow.effect.R.id.rl_color_picker_drawsticker);
		this.colorPanel = (ColorPickerOvalView) this.findViewById(media.video.music.slideshow.effect.R.id.color_panel);
		this.colorSeekBar = (ColorPickerSeekBar) this.findViewById(media.video.music.slideshow.effect.R.id.cpsb_color_picker_seekbar);
		// The listener keeps the penColor field, the paint view and the oval preview in step on
		// every color change.
		this.colorSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {

			@Override
			public void onStopTracking(SeekBar seekBar) {

			}

			@Override
			public void onStartTracking(SeekBar seekBar) {

			}

			@Override
			public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
				penColor = color;
				paintView.setPenColor(penColor);
				colorPanel.setColor(color);
				LogUtil.info("pencolor", paintView.getPenColor() + "onColorChanged");
			}
		});
		SharedPreferences settings = getSharedPreferences("drawsticker_info", Context.MODE_PRIVATE);
		int colorseekbarProgress = settings.getInt("penColorProgress", 1386);
		// The listener is attached before the saved progress is restored; the oval is then painted
		// with whatever pen color paintView holds afterwards.
		this.colorSeekBar.setProgress(colorseekbarProgress);
		this.colorPanel.setColor(paintView.getPenColor());
	}

	private LinearLayout penLayout1;

	/**
	 * The pen size is always progress + 6, so progress 0 still gives a 6 px pen and the default
	 * progress 12 gives 18 px.
	 */
	public void initPenLayout() {
		this.penLayout1 = (LinearLayout) this.findViewById(media.video.music.slideshow.effect.R.id.ll_setpenlayout_drawsticker);
		this.penSizeSeekBar = (SeekBar) this.findViewById(media.video.music.slideshow.effect.R.id.sb_penSizeSeekBar_drawsticker);
		SharedPreferences settings = getSharedPreferences("drawsticker_info", Context.MODE_PRIVATE);
		int penSizeProgress = settings.getInt("penSizeProgress", 12);
		// 设置Progress为之前的长度
		this.penSize = penSizeProgress + 6;
		this.penSizeSeekBar.setProgress(penSizeProgress);
		// 设置监听
		this.penSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// 设置大小预览View消失
				sizePreview.setVisibility(View.GONE);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// 设置大小预览View出现
				sizePreview.setVisibility(View.VISIBLE);

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// 设置画笔大小
				penSize = progress + 6;
				refreshPenSize();
				// 控制预览View
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(penSize, penSize);
				layoutParams.gravity = Gravity.CENTER;
				sizePreview.setLayoutParams(layoutParams);
			}

		});
		this.paintView.setPenSize(this.penSize);
	}

	/**
	 * Also re-reads penColor from the paint view, so the field matches the color the view is
	 * really using.
	 */
	private void refreshPenSize() {
		this.penColor = paintView.getPenColor();
		this.paintView.setPenSize(this.penSize);
	}

	private LinearLayout eraserLayout1;

	/**
	 * Unlike the pen, the eraser size equals the progress with no offset, so progress 0 gives size
	 * 0; the default is 40.
	 */
	public void initEraserLayout() {
		this.eraserLayout1 = (LinearLayout) this.findViewById(media.video.music.slideshow.effect.R.id.ll_seteraserlayout_drawsticker);
		this.eraserSizeSeekBar = (SeekBar) this.findViewById(media.video.music.slideshow.effect.R.id.sb_eraserSizeSeekBar_drawsticker);
		SharedPreferences settings = getSharedPreferences("drawsticker_info", Context.MODE_PRIVATE);
		int eraserSizeProgress = settings.getInt("eraserSizeProgress", 40);
		// 设置Progress为之前的长度
		this.eraserSize = eraserSizeProgress;
		this.eraserSizeSeekBar.setProgress(this.eraserSize);
		// 设置监听
		this.eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// 设置大小预览View消失
				sizePreview.setVisibility(View.GONE);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// 设置大小预览View出现
				sizePreview.setVisibility(View.VISIBLE);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// 设置橡皮擦大小
				eraserSize = progress;
				refreshEraserSize();
				// 控制预览View
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(eraserSize, eraserSize);
				layoutParams.gravity = Gravity.CENTER;
				sizePreview.setLayoutParams(layoutParams);
			}

		});
		this.paintView.setEraserSize(eraserSize);
	}

	private void refreshEraserSize() {
		this.paintView.setEraserSize(eraserSize);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu); // 与actionBar对应
		return true;
	}

	/**
	 * 点击返回事件
	 */
	@Override
	public void onBackPressed() {
		// Back never finishes directly; it always goes through the exit confirmation dialog.
		this.confirmExit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		int id = item.getItemId();

		// The toolbar's home (cross) icon behaves like back, and the tick item starts a save; both
		// return true as handled.
		if (id == android.R.id.home) {
			this.onBackPressed();
		} else if (id == media.video.music.slideshow.effect.R.id.action_next_tick) {
			saveDrawing();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	// 将画布以透明背景保存为贴纸图片，并把路径和尺寸返回给调用方
	@SuppressLint("HandlerLeak")
	public Handler saveHandler = new Handler() {
		private long curTimeMills;
		private String curTime;
		private String tempFilePath;

		// Runs on the main looper, since the handler is created with the activity; only what == 1
		// saves, other values just ensure the directory exists.
		@Override
		public void handleMessage(Message msg) {
			backgroundColor = paintView.getBackGroundColor();
			curTimeMills = DateUtils.getCurrentTimeMillis();
			// The file name is "sticker" plus the formatted current time plus ".png" inside the
			// UserSticker folder of the app directory.
			curTime = DateUtils.formatTime(curTimeMills, false);
			String tempFileDirectory = StoragePaths.getAppDirPath() + File.separator + "UserSticker" + File.separator;
			// Storage is checked again because it can be unmounted between saveDrawing's check and
			// this delayed message.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File fileDirectory = new File(tempFileDirectory);
				if (!fileDirectory.exists()) {
					fileDirectory.mkdirs();
				}
				tempFilePath = tempFileDirectory + "sticker" + curTime + ".png";
				switch (msg.what) {
				case 1:
					MobclickAgent.onEvent(DrawStickerActivity.this, "DRAW_STICKER_SAVE_SUCCESS");
					// The canvas background color is made transparent and the transparent
					// drawable, scaled to the canvas size, is set as the background bitmap before
					// the snapshot is taken.
					paintView.setBackGroundColor(getResources().getColor(R.color.transparent));
					Bitmap transparentBgBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.paintpad_bg_transparent)).getBitmap();
					transparentBgBitmap = Bitmap.createScaledBitmap(transparentBgBitmap, canvasWidth, canvasHeight, false);
					paintView.setBackgroundBitmap(transparentBgBitmap, canvasWidth, canvasHeight);
					// The snapshot is taken after the background swap, so the written PNG reflects
					// the transparent background.
					Bitmap bitmap = paintView.getSnapShoot();
					BitmapUtils.saveBitmap(tempFilePath, bitmap);
					Intent intent = new Intent();
					intent.putExtra("draw_sticker_path", tempFilePath);
					// Width and height are the canvas size in pixels, not the size of the captured
					// frame.
					intent.putExtra("draw_sticker_width", canvasWidth);
					intent.putExtra("draw_sticker_height", canvasHeight);
					setResult(RESULT_OK, intent);
					DrawStickerActivity.this.finish();
					break;
				}
			} else {
				TimedToast.show(getResources().getString(R.string.error_sd));
			}
		}
	};

	/**
	 * 初始化所有回调
	 */
	private void initPaintCallback() {
		// Each new stroke enables undo and disables redo, so the buttons reflect a fresh action
		// without querying the paint view.
		this.paintView.setCallBack(new ShapeCallback() {

			@Override
			public void onBegin() {
				enableUndoButton();
				disableRedoButton();
			}

			@Override
			public void onEnd() {
			}
		});
	}

	/**
	 * 创建画布
	 */
	private void createPaintView() {
		// Needs canvasWidth, canvasHeight and paintContainer, which setupLayoutSize must already
		// have set.
		this.paintView = new PaintPadView(this, canvasWidth, canvasHeight);
		this.paintContainer.addView(paintView);
		this.paintView.setBackGroundColor(this.getResources().getColor(R.color.paintpad_view_bg));
	}

	/**
	 * 设置画布宽高
	 */
	private void setupLayoutSize() {
		// Example: a 1080 by 1080 frame on a 720 px wide screen gives a 720 by 720 canvas, while
		// 1920 by 1080 is kept as is, because only squares are shrunk.
		this.canvasWidth = this.bitmapWidth;
		this.canvasHeight = this.bitmapHeight;
		if (this.bitmapWidth == this.bitmapHeight && this.bitmapWidth > this.screenWidth) {
			this.canvasWidth = this.screenWidth;
			this.canvasHeight = this.screenWidth;
		}
		this.paintContainer = (LinearLayout) this.findViewById(media.video.music.slideshow.effect.R.id.paintViewLayout_drawsticker);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.canvasWidth, this.canvasHeight);
		layoutParams.gravity = Gravity.CENTER;
		this.paintContainer.setLayoutParams(layoutParams);
		// indicator动画初始化
		indicatorView = (ImageView) this.findViewById(media.video.music.slideshow.effect.R.id.editor_nav_indicator);
		// This local shadows the screenWidth field and is read again from the resources' display
		// metrics.
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Each tab's indicator is 10/45 of the screen width with integer division, for example 720
		// px gives 160 px.
		int itemWidth = 10 * screenWidth / 45;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
		params.width = itemWidth;
		indicatorView.setLayoutParams(params);
		// Looked up here because both size slider listeners show, hide and resize this view.
		this.sizePreview = this.findViewById(media.video.music.slideshow.effect.R.id.view_size);
	}

	/**
	 * 恢复当前画笔模式
	 */
	private void restorePainterType() {
		// 当前为橡皮擦时切回默认画笔
		if (this.paintView.getCurrentPainter() == 2) {
			this.paintView.setCurrentPainterType(this.defaultPainterType);
		}
	}

	/**
	 * 创建头部和下方按钮
	 */
	private void initHeaderAndButtons() {
		// 初始化toolbar
		this.initToolbar();
		// 初始化底部按钮
		this.initButtonListeners();
	}

	/**
	 * 初始化toolbar
	 */
	private void initToolbar() {
		this.toolbar = (Toolbar) this.findViewById(media.video.music.slideshow.effect.R.id.toolbar);
		this.toolbar.setTitle(this.getResources().getText(R.string.editor_draw));
		// Registering the toolbar as the action bar routes its menu items and home icon to
		// onOptionsItemSelected.
		this.setSupportActionBar(this.toolbar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.toolbar.setNavigationIcon(R.drawable.ic_cross_white);
		// 补充TabButton
		this.buttonGroup = (RadioGroup) findViewById(media.video.music.slideshow.effect.R.id.rg_btnlist_drawsticker);
		this.buttonGroup.setOnCheckedChangeListener(this);
		// 获取组件
		this.colorButton = (RadioButton) this.findViewById(media.video.music.slideshow.effect.R.id.rb_color_select_drawsticker);
		this.penSizeButton = (RadioButton) this.findViewById(media.video.music.slideshow.effect.R.id.rb_pen_size_drawsticker);
		this.eraserSizeButton = (RadioButton) this.findViewById(media.video.music.slideshow.effect.R.id.rb_eraser_size_drawsticker);
		this.undoButton = (RadioButton) this.findViewById(media.video.music.slideshow.effect.R.id.rb_undo_drawsticker);
		this.redoButton = (RadioButton) this.findViewById(media.video.music.slideshow.effect.R.id.rb_redo_drawsticker);
	}

	/**
	 * 初始化底部按钮监听器
	 */
	private void initButtonListeners() {
		// Both start disabled because nothing has been drawn yet; they are enabled by the paint
		// callback or updateUndoRedoButtons.
		this.undoButton.setEnabled(false);
		this.redoButton.setEnabled(false);
		this.undoButton.setOnClickListener(this);
		this.redoButton.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Position is the child index of the checked tab in buttonGroup; any id other than the
		// three panel tabs maps to 3, which skips the animation.
		int position = -1;
		switch (checkedId) {
		case media.video.music.slideshow.effect.R.id.rb_color_select_drawsticker:
			position = 0;
			MobclickAgent.onEvent(this, "CLICK_DRAW_STICKER_COLORLAYOUT");
			this.showColorPicker();
			break;
		case media.video.music.slideshow.effect.R.id.rb_pen_size_drawsticker:
			position = 1;
			MobclickAgent.onEvent(this, "CLICK_DRAW_STICKER_PEN");
			this.showPenPanel();
			break;
		case media.video.music.slideshow.effect.R.id.rb_eraser_size_drawsticker:
			position = 2;
			MobclickAgent.onEvent(this, "CLICK_DRAW_STICKER_ERASER");
			this.showEraserPanel();
			break;
		default:
			position = 3;
			break;
		}
		if (position != -1 && position != 3) {
			// Moves the indicator from the previous tab's left edge to the new one; setFillAfter
			// keeps it there and sliderOffset records it as the next starting point.
			TranslateAnimation animation = new TranslateAnimation(sliderOffset, buttonGroup.getChildAt(position).getLeft(), 0, 0);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			animation.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
			animation.setFillAfter(true);
			indicatorView.startAnimation(animation);
			sliderOffset = buttonGroup.getChildAt(position).getLeft();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the undo and redo buttons register this activity as their click listener.
		int id = v.getId();
		switch (id) {
		case media.video.music.slideshow.effect.R.id.rb_undo_drawsticker:
			undo();
			break;
		case media.video.music.slideshow.effect.R.id.rb_redo_drawsticker:
			redo();
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back key releases go to the exit dialog and are reported as handled; other keys go to
		// the default handling.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.confirmExit();
			break;
		default:
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	/**
	 * 显示颜色选择器布局
	 */
	private void showColorPicker() {
		MobclickAgent.onEvent(this, "CLICK_PAINTPAD_PEN_COLOR_PICKER");
		// Leaves the eraser first, so a color chosen here applies to the pen; only the color panel
		// stays visible.
		this.restorePainterType();
		colorPickerLayout.setVisibility(View.VISIBLE);
		penLayout1.setVisibility(View.INVISIBLE);
		eraserLayout1.setVisibility(View.INVISIBLE);

	}

	/**
	 * 重做
	 */
	private void redo() {
		// After redo or undo both buttons are re-evaluated from the paint view's history, since
		// either action can change both.
		this.paintView.redo();
		this.updateUndoRedoButtons();
	}

	/**
	 * 撤销
	 */
	private void undo() {
		this.paintView.undo();
		this.updateUndoRedoButtons();
	}

	/**
	 * 更新撤销和恢复按钮的状态
	 */
	private void updateUndoRedoButtons() {
		if (this.paintView.canUndo()) {
			this.enableUndoButton();
		} else {
			this.disableUndoButton();
		}
		if (this.paintView.canRedo()) {
			this.enableRedoButton();
		} else {
			this.disableRedoButton();
		}
	}

	/**
	 * 开启恢复按钮
	 */
	private void enableRedoButton() {
		this.redoButton.setEnabled(true);
	}

	/**
	 * 关闭撤销按钮
	 */
	private void disableUndoButton() {
		this.undoButton.setEnabled(false);
	}

	/**
	 * 显示画笔尺寸布局
	 */
	private void showPenPanel() {
		// Always switches to the default painter, whichever type was active before.
		this.paintView.setCurrentPainterType(this.defaultPainterType);
		colorPickerLayout.setVisibility(View.INVISIBLE);
		penLayout1.setVisibility(View.VISIBLE);
		eraserLayout1.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示橡皮擦尺寸布局
	 */
	private void showEraserPanel() {
		colorPickerLayout.setVisibility(View.INVISIBLE);
		penLayout1.setVisibility(View.INVISIBLE);
		eraserLayout1.setVisibility(View.VISIBLE);
		// Switches the paint view to type 2, the type restorePainterType treats as the eraser.
		this.paintView.setCurrentPainterType(2);
	}

	/**
	 * 保存绘图文件到SD卡
	 */
	private void saveDrawing() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			TimedToast.show(getResources().getString(R.string.error_sd), -1, 1);
			return;
		}
		// Nothing to save when the history is empty; if every stroke was undone, canRedo is still
		// true, so the save goes ahead.
		if (!this.paintView.canUndo() && !this.paintView.canRedo()) {
			TimedToast.show(getResources().getString(R.string.paintpad_no_operation), -1, 0);
			return;
		}
		// 开启线程保存文件
		SharedPreferences settings = getSharedPreferences("drawsticker_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("penColorProgress", this.colorSeekBar.getProgress());
		editor.putInt("penSizeProgress", this.penSizeSeekBar.getProgress());
		editor.putInt("eraserSizeProgress", this.eraserSizeSeekBar.getProgress());
		editor.commit();
		TimedToast.show(getResources().getString(R.string.paintdraft_saving), -1, 0);
		sendSaveMessage(1);
	}

	/**
	 * The thread only posts the message; saveHandler handles it on its looper at least 50 ms
	 * later.
	 */
	private void sendSaveMessage(final int what) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message = Message.obtain();
				message.what = what;
				saveHandler.sendMessageDelayed(message, 50);
			}
		}).start();
	}

	/**
	 * 开启撤销按钮
	 */
	private void enableUndoButton() {
		this.undoButton.setEnabled(true);
	}

	/**
	 * 关闭恢复按钮
	 */
	private void disableRedoButton() {
		this.redoButton.setEnabled(false);
	}

	private void confirmExit() {
		// On confirmation the slider positions are stored, result code 100 is set and the activity
		// finishes; declining leaves the drawing open.
		DialogUtils.showTips(this, getString(R.string.editor_exit_title), getString(R.string.confirm_exit_editor), true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("drawsticker_info", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("penColorProgress", colorSeekBar.getProgress());
				editor.putInt("penSizeProgress", penSizeSeekBar.getProgress());
				editor.putInt("eraserSizeProgress", eraserSizeSeekBar.getProgress());
				editor.commit();
				DrawStickerActivity.this.setResult(100);
				DrawStickerActivity.this.finish();
			}
		});
	}
}
