/*
 * Lets the user pick a stored audio material and hands its path back to the caller as the activity
 * result. onCreate sets a cancelled result, builds the list with an empty adapter and shows a
 * cancelable loading dialog. Each onResume reads the audio materials on a background thread. The
 * callbacks post back to the main thread through the handler, which either dismisses the dialog
 * and fills the adapter or shows an error toast. A pick comes either from the adapter's add
 * callback or from the category screen started for a result, and both end in returnResult.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.AudioPickerAdapter;
import media.video.music.slideshow.effect.control.AppConfigFetcher;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.TimedToast;

/**
 * 音频选择Activity
 * 选中音频后把其路径作为结果返回
 */
public class AudioPickerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AudioPickerAdapter.AudioSelectListener {

    private Activity activity;
    private Toolbar toolbar;
    private View openOtherAppView;
    private ListView audioListView;
    private AudioPickerAdapter adapter;
    private List<Material> materials = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_audio_picker);
        // Set before anything else so that leaving by back or by the toolbar home button reports
        // RESULT_CANCELED; only returnResult replaces it.
        setResult(RESULT_CANCELED);
        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.material_category_audio));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        openOtherAppView = findViewById(R.id.ll_OpenOtherApp_music);
        openOtherAppView.setOnClickListener(this);

        audioListView = (ListView) findViewById(R.id.audio_picker_listview);
        audioListView.setOnItemClickListener(this);
        // The adapter starts with no materials; setMaterials fills it once the background load in
        // onResume succeeds.
        adapter = new AudioPickerAdapter(this, null);
        adapter.setListener(this);
        audioListView.setAdapter(adapter);

        // Shown only here, but dismissed from the load callbacks in onResume; because it is
        // cancelable, the user can close it early with back.
        loadingDialog = LoadingDialog.showProgress(activity);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private LoadingDialog loadingDialog = null;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper; the load callbacks post() onto it to reach the UI thread, and no message codes are
     * handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the category screen reloads the list and
        // replaces the adapter's contents; the loading dialog is not shown again on later resumes.
        loadMaterials(new AppConfigFetcher.ResponseCallback() {
            @Override
            public void onSuccess(final Object result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dismiss happens only while the activity is alive and the dialog is
                        // still up, so a late callback after finish or after the user cancelled
                        // the dialog skips it.
                        if (activity != null && !activity.isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // The cast is unchecked; loadMaterials calls onSuccess only with the
                        // non-null List<Material> it got from storage.
                        materials = (List<Material>) result;
                        if (null != materials && adapter != null) {
                            adapter.setMaterials(materials);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null && !activity.isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Shows the failure text from loadMaterials, which is the fixed string
                        // "error" when storage returns null.
                        TimedToast.show(message, -1, 1);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(adapter != null) {
            // Asks the adapter to stop playback whenever the picker leaves the foreground,
            // including when it opens the category screen.
            adapter.stopPlayback();
        }
    }

    private void loadMaterials(final AppConfigFetcher.ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads from the download controller's storage off the main thread. A null list
                // goes to onFailed, while an empty list still goes through the success path with
                // no items.
                List<Material> resultList = VideoEditorApplication.getInstance().getDownloadController().storage.getMaterialsByType(4);
                if (resultList != null) {
                    callback.onSuccess(resultList);
                } else {
                    callback.onFailed("error");
                }
            }
        }).start();
    }

    @Override
    public void onItemAdd(AudioPickerAdapter adapter, Material audioPickerItem) {
        // Called by the adapter when the user adds an item; the item's audio path is returned
        // straight to the caller.
        returnResult(audioPickerItem.getAudioPath());
    }

    private void returnResult(String path) {
        Intent intent = new Intent();
        // Uses the same "extra_data" key that onActivityResult reads from the category screen, so
        // both ways of picking deliver the result in the same form.
        intent.putExtra("extra_data", path);
        // Result code 1 is the success code here, and onActivityResult checks for the same value
        // from the category screen.
        setResult(1, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_OpenOtherApp_music:
                Bundle args = new Bundle();
                args.putInt("categoryIndex", 6);
                args.putString("categoryTitle", getString(R.string.material_category_audio));
                args.putInt("category_type", 1);
                // Request code 0 starts the category screen for a result, so a pick made there
                // comes back through onActivityResult.
                ActivityLauncher.startMaterialCategoryForResult(AudioPickerActivity.this, args, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code. Code 1 relays the returned path
        // straight to this activity's caller, so the picker closes too, while any other code,
        // including cancel, keeps the picker open.
        switch (resultCode) {
            case 1:
                String audioPath = data.getStringExtra("extra_data");
                returnResult(audioPath);
                break;

            default:
                break;
        }
    }
}
