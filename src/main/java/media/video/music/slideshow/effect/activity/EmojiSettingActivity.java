/*
 * Lists the materials of type 1 held in the download controller's storage in a grid and opens
 * MaterialStickerDetailActivity for a tapped item. initViews shows a loading dialog and starts
 * loadMaterials, which reads storage on a new thread and reports through a ResponseCallback. Both
 * callback paths post back through the handler before touching views. The empty view is shown
 * whenever the adapter ends up with no items, after success or failure.
 */
package media.video.music.slideshow.effect.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.MaterialGridAdapter2;
import media.video.music.slideshow.effect.control.ResponseCallback;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.playback.BusMessage;
import media.video.music.slideshow.effect.playback.MessageListener;
import media.video.music.slideshow.effect.tool.LoadingDialog;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;

public class EmojiSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener, MessageListener {

    private Context context;
    private RelativeLayout emptyView;
    private GridView materialGrid;
    private Toolbar toolbar;
    LoadingDialog loadingDialog = null;
    List<Material> materials = new ArrayList<>();
    private MaterialGridAdapter2 materialAdapter;
    Handler handler;

    public EmojiSettingActivity() {
        // Handler() binds to the Looper of the constructing thread, the main thread for an
        // activity, so Runnables posted from the loader thread run on the UI thread.
        handler = new Handler() {

            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                }
            }
        };
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emoji_setting_activity);

        context = this;
        initViews();
    }


    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.manage));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);

        emptyView = findViewById(R.id.rl_nodata_material_setting);

        materialGrid = (GridView) findViewById(R.id.listview_material_setting);
        materialAdapter = new MaterialGridAdapter2(context, materials, 5);
        materialGrid.setAdapter(materialAdapter);
        materialGrid.setOnItemClickListener(this);
        loadingDialog = LoadingDialog.showProgress(context);
        // Back cancels the dialog, while touches outside it do not.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadMaterials(new ResponseCallback() {

            @Override
            public void onSuccess(final Object obj) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Dismiss only while the activity is not finishing, so a late result does
                        // not touch the dialog of a closing window.
                        if (null != context && !isFinishing()) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        // Replaces the initial empty list; a null result leaves the adapter as it
                        // was, and the empty view appears if it holds no items.
                        materials = (List<Material>) obj;
                        if (materials != null && materialAdapter != null) {
                            materialAdapter.setMaterials(materials);
                        }
                        if (materialAdapter == null || materialAdapter.getCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
            }


            @Override
            public void onFailed(final String msg) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (null != context && !isFinishing()) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        if (materialAdapter == null || materialAdapter.getCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        // Shows the failure text, which loadMaterials passes as "error".
                        TimedToast.show(msg, -1, 1);
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void loadMaterials(final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; a null list is the only failure signal, while an empty
                // list still counts as success and leads to the empty view.
                List<Material> materialList = VideoEditorApplication.getInstance().getDownloadController().storage.getMaterialsByType(1);
                if (materialList != null) {
                    callback.onSuccess(materialList);
                } else {
                    callback.onFailed("error");
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (materialAdapter != null) {
            // Releases whatever the adapter cached once the screen is destroyed.
            materialAdapter.clearCache();
        }
    }

    @Override
    public void onMessage(BusMessage msg) {
        // Bus messages are only logged here; none of them changes the screen.
        LogUtil.info("EmojiSettingActivity", "handleMsg:" + msg.getType());
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Rejects negative and out-of-range positions before reading the adapter item.
        if (position < 0) {
            return;
        }
        if (materialAdapter.getCount() > position) {
            Material m = (Material) materialAdapter.getItem(position);
            Intent emojiDetailIntent = new Intent(context, MaterialStickerDetailActivity.class);
            emojiDetailIntent.putExtra("material", m);
            context.startActivity(emojiDetailIntent);
        }
    }
}
