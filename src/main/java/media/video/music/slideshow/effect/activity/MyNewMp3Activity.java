/*
 * Lists audio tracks from the device's external media store whose parent folder path contains the
 * app's mp3 directory name, and shows them through Mp3ListAdapter. onCreate first builds the
 * toolbar, the list and the adapter. It then runs one cursor scan that filters rows by folder,
 * positive duration and FileUtil's exclusion rule, gives the collected list to the adapter, and
 * shows either the list or an empty-state layout. The activity is also the adapter's
 * OnListEmptyListener, so the adapter can switch to the empty view later.
 */
package media.video.music.slideshow.effect.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.Mp3ListAdapter;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.tool.ImageDetailInfo;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.TimeUtil;

public class MyNewMp3Activity extends BaseActivity implements Mp3ListAdapter.OnListEmptyListener {

    private Toolbar toolbar;

    private Mp3ListAdapter adapter;
    /**
     * Filled by queryMusicFiles and handed to the adapter with setItems; its size also decides the
     * list-or-empty visibility.
     */
    private List<ImageDetailInfo> musicList = new ArrayList<>();

    private ListView listView;
    private LinearLayout emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_new_mp3);

        // initViews must run first, because queryMusicFiles uses adapter, listView and
        // emptyLayout, which stay null until it has run.
        initViews();
        loadMusicData();

    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.home_mp3_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);

        listView = (ListView) findViewById(R.id.draftbox_listview);


        emptyLayout = (LinearLayout) findViewById(R.id.layout_my_studio_null);

        // The activity is passed as both context and OnListEmptyListener, which is how onListEmpty
        // below gets called.
        adapter = new Mp3ListAdapter(this, this);
        listView.setAdapter(adapter);

    }


    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r = true;
        // The toolbar's up arrow arrives as android.R.id.home; it is handled like Back and
        // consumed, and every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            r = super.onOptionsItemSelected(item);
        }
        return r;
    }

    private void loadMusicData() {
        queryMusicFiles();
    }

    private void queryMusicFiles() {
        Cursor mCursor = null;
        // Matched against each track's parent directory; the leading separator means the folder
        // name must follow a slash.
        String folderName = File.separator + StoragePaths.mp3Dir;
        ContentResolver mResolver = getContentResolver();
        // All columns, no selection, newest modification first, so musicList keeps that order.
        mCursor = mResolver.query(Media.EXTERNAL_CONTENT_URI, null,
                null, null, "date_modified desc");
        try {
            if (mCursor.moveToFirst()) {
                do {
                    String d = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Audio.Media.DATA));

                    // Parent directory is everything before the last slash, e.g. "/a/b/c.mp3"
                    // gives "/a/b".
                    String path = d.substring(0, d.lastIndexOf("/"));
                    if (path == null || !path.contains(folderName)) {
                        continue;
                    }
                    int type = mCursor.getInt(mCursor
                            .getColumnIndex(Media._ID));
                    String name = mCursor.getString(mCursor
                            .getColumnIndex(Media.DISPLAY_NAME));

                    long date_modified = mCursor
                            .getLong(mCursor
                                    .getColumnIndexOrThrow(Media.DATE_MODIFIED));
                    long time = mCursor
                            .getLong(mCursor
                                    .getColumnIndexOrThrow(Media.DURATION));
                    // ImageDetailInfo fields are reused: dateAdded holds the duration, mimeType
                    // the file name without extension, and displayName the formatted modification
                    // date.
                    ImageDetailInfo ii = new ImageDetailInfo();
                    ii.type = type;
                    ii.path = d;
                    ii.dateModified = date_modified;
                    ii.dateAdded = time;
                    ii.mimeType = FileUtil.getNameWithoutExtension(name);
                    ii.displayName = TimeUtil.formatDate(ii.dateModified);
                    // A row is kept only with a positive duration and when FileUtil.isExcludedFile
                    // rejects its name as not excluded; a row with duration 0 is dropped.
                    if (ii.dateAdded > 0) {
                        if (!FileUtil.isExcludedFile(name)) {
                            musicList.add(ii);
                        }
                    }
                } while (mCursor.moveToNext());
            }
            // Reached only if the whole scan finished without an exception; otherwise the catch
            // runs and the adapter gets no items.
            adapter.setItems(musicList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not the scan threw: the cursor is released and visibility follows
            // whatever musicList holds at that point.
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
            if (musicList == null || musicList.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The application is notified first, then the key still goes on to the default
            // handling.
            VideoEditorApplication.onBackKeyPressed(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onListEmpty() {
        // Same state as the empty branch at the end of queryMusicFiles.
        emptyLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }
}
