/*
 * Lists video files on storage so the user can pick one to share. loadVideos collects entries from
 * the directory given by StoragePaths.getPath(1). When VideoEditorApplication.unlocked is set, it
 * also collects from getPath(2), then sorts newest first and hands the list to a
 * MyStudioVideosAdapter in ClientShare mode. Each video is a string map with keys icon, name,
 * path, size and lastmodified, built by collectVideos and read by ModifiedTimeComparator.
 * initViews must run before loadVideos, because loadVideos writes to listView and emptyView.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.adapter.MyStudioVideosAdapter;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.util.FileUtil;

public class SelectVideoByShareActivity extends BaseActivity {

    private Activity activity;
    /**
     * Filled by collectVideos, sorted in place, then passed to the adapter.
     */
    private List<HashMap<String, String>> videoList = new ArrayList<HashMap<String, String>>();
    /**
     * Created on the first non-empty load and kept, so a later loadVideos call only re-attaches
     * it.
     */
    MyStudioVideosAdapter adapter = null;
    private Toolbar toolbar;
    private ListView listView;
    private TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        setContentView(R.layout.share_export_activity);

        initViews();

        loadVideos();
    }


    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(activity.getResources().getText(R.string.tv_My_video_selectvideo_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        listView = (ListView) findViewById(R.id.export_listview);
        emptyView = (TextView) findViewById(R.id.tv_no_video_selectVideo);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadVideos() {
        collectVideos(videoList, new File(StoragePaths.getPath(1)));
        // The second directory is scanned only when unlocked. If it is missing it is created
        // instead, so that pass adds nothing. Any exception in this block is caught, and the list
        // keeps what the first directory gave.
        if (VideoEditorApplication.unlocked) {
            try {
                String stitch = StoragePaths.getPath(2);
                if (FileUtil.exists(stitch)) {
                    // Gathered separately and appended after the first directory's entries; the
                    // sort below mixes both.
                    List<HashMap<String, String>> stitchVideoList = new ArrayList<HashMap<String, String>>();
                    collectVideos(stitchVideoList, new File(stitch));
                    if (stitchVideoList != null && stitchVideoList.size() > 0) {
                        videoList.addAll(stitchVideoList);
                    }
                } else {
                    FileUtil.createDirectory(stitch);
                }
            } catch (Exception err) {
            }
        }
        // With no videos, no adapter is set and only the empty-state text becomes visible.
        if (videoList != null && videoList.size() > 0) {
            ModifiedTimeComparator comparator = new ModifiedTimeComparator();
            Collections.sort(videoList, comparator);
            if (adapter == null) adapter = new MyStudioVideosAdapter(activity, videoList, MyStudioVideosAdapter.ViewMode.ClientShare, false);
            listView.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collects through the filter's side effect; the array listFiles returns is not used. A name
     * with a dot is a file candidate: its extension must be mp4, 3gp or m4v in any case, and
     * zero-length files are skipped. A name without a dot is searched recursively if it is a
     * directory, so a directory whose name has a dot is never entered. A missing dir makes
     * listFiles return null and adds nothing.
     */
    private void collectVideos(final List<HashMap<String, String>> videoList, File dir) {
        dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String filename = file.getName();
                if (filename.indexOf('.') != -1) {
                    String extension = FileUtil.getExtension(filename);
                    if (extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("m4v")) {
                        if (file.length() != 0) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("icon", file.getAbsolutePath());
                            map.put("name", file.getName());
                            map.put("path", file.getAbsolutePath());
                            // lastmodified is stored as decimal millisecond text so the comparator
                            // can parse it back.
                            map.put("size", formatFileSize(file.length()));
                            map.put("lastmodified", String.valueOf(file.lastModified()));
                            videoList.add(map);
                        }
                        return true;
                    }
                } else if (file.isDirectory()) {
                    collectVideos(videoList, file);
                }
                return false;
            }
        });
    }

    /**
     * Picks the largest unit the size reaches in steps of 1024 and prints two decimals. Example:
     * 1536 is under 1048576, so 1536 / 1024 = 1.5 gives "1.50K"; 500 gives "500.00B".
     */
    public String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String filesize;
        if (size < 1024) {
            filesize = df.format((double) size) + "B";
        } else if (size < 1048576) {
            filesize = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            filesize = df.format((double) size / 1048576) + "M";
        } else {
            filesize = df.format((double) size / 1073741824) + "G";
        }
        return filesize;
    }


    /**
     * Orders maps by lastmodified, newest first, because f2 is compared to f1: a map holding 2000
     * sorts before one holding 1000. Each map needs a numeric lastmodified, or Long.valueOf
     * throws.
     */
    public class ModifiedTimeComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            HashMap<String, String> map1 = (HashMap<String, String>) o1;
            HashMap<String, String> map2 = (HashMap<String, String>) o2;
            Long f1_modified = Long.valueOf(map1.get("lastmodified"));
            Long f2_modified = Long.valueOf(map2.get("lastmodified"));
            int result = f2_modified.compareTo(f1_modified);
            if (result == 0) result = map1.get("lastmodified").compareTo(map2.get("lastmodified"));
            return result;
        }
    }
}
