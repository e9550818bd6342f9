/*
 * Lets the user choose where output is stored from the entries of R.array.set_path_list. Each row
 * is a map with text, check and ispress. check "true" draws the selected radio, and ispress
 * "false" marks a row disabled, drawn gray with no radio. A tap on an enabled row moves the check,
 * saves the index as output_path_type in the app preferences and calls
 * VideoEditorApplication.initPaths. When VideoEditorApplication.unlocked is false, row 1 is
 * disabled and row 0 is shown selected.
 */
package media.video.music.slideshow.effect.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;

public class SettingPathActivity extends BaseActivity {
    private Context context;
    private ListView listView;
    /**
     * Index of the last row chosen by a tap; it is the value written to output_path_type.
     */
    private int selectedIndex;
    private Toolbar toolbar;
    private List<HashMap<String, String>> pathList = new ArrayList<HashMap<String, String>>();
    PathAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_path_activity);
        context = this;
        initToolbar();
        loadPaths();
    }

    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        listView = (ListView) findViewById(R.id.st_path_listview);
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

    public void loadPaths() {
        String[] strArray = context.getResources().getStringArray(R.array.set_path_list);
        int numPaths  = strArray.length;

        // Cleared first, so a second call rebuilds the rows instead of appending duplicates.
        pathList.clear();
        for (int i = 0; i < numPaths; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("text", String.valueOf(strArray[i]));
            map.put("check", "");
            map.put("ispress", "");
            pathList.add(map);
        }
        adapter = new PathAdapter(context);
        adapter.setItems(pathList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // If the tapped row is disabled the loop ends with return, so neither the refresh
                // nor the preference write happens.
                for (int i = 0; i < pathList.size(); i++) {

                    HashMap<String, String> map = (HashMap<String, String>) adapter.getItemAt(i);

                    if (position == i) {
                        if (map.get("ispress").equals("false")) {
                            return;
                        }
                        map.put("check", "true");
                        selectedIndex = position;
                    } else {
                        map.put("check", "false");
                    }

                }
                adapter.notifyDataSetChanged();
                // commit writes to disk before returning, and only then does initPaths run.
                VideoEditorApplication.getPreferences().edit()
                        .putInt("output_path_type", selectedIndex)
                        .commit();
                VideoEditorApplication.getInstance().initPaths();
            }
        });

        // Defaults to 0 when nothing is stored; the stored value must be a valid row index, or
        // getItemAt throws.
        int position = VideoEditorApplication.getPreferences().getInt("output_path_type", 0);
        adapter.getItemAt(position).put("check", "true");
        // When locked, the array needs at least two entries. Row 1 is disabled and unchecked, and
        // row 0 is checked. Example: a stored 1 with unlocked false ends with only row 0 selected.
        if (!VideoEditorApplication.unlocked) {
            HashMap<String, String> map = (HashMap<String, String>) adapter.getItemAt(1);
            map.put("ispress", "false");
            map.put("check", "");
            adapter.getItemAt(0).put("check", "true");
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Like the language screen's adapter, it returns the row maps themselves, so the click handler
     * edits them in place before notifyDataSetChanged. setItems must run before getCount, as items
     * starts null.
     */
    public class PathAdapter extends BaseAdapter {
        private List<HashMap<String, String>> items;
        private final Context context;

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        public PathAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public Map<String, String> getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setItems(List<HashMap<String, String>> items) {

            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.setting_editor_item, null);

            TextView tx_item = (TextView) convertView
                    .findViewById(R.id.tx_st_item);
            ImageView imageView = (ImageView) convertView
                    .findViewById(R.id.img_st_item);
            Map<String, String> data = getItemAt(position);
            tx_item.setText(data.get("text"));
            // Shown first so that only rows with ispress "false" have the radio hidden below.
            imageView.setVisibility(View.VISIBLE);

            if (data.get("check").equals("true")) {
                imageView.setImageResource(R.drawable.radio_enable);
            } else {
                imageView.setImageResource(R.drawable.radio_disable);
            }

            // A disabled row hides its radio even when its check is "true".
            if (data.get("ispress").equals("false")) {
                tx_item.setTextColor(Color.GRAY);
                imageView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

}
