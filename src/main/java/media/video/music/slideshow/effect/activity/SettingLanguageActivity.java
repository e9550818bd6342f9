/*
 * Lets the user pick the app language from two rows, automatic and English. Each row is a string
 * map with keys text and check. check is "", "true" or "false", and LanguageAdapter draws a filled
 * radio only for "true". loadLanguages fills the list, marks the row given by
 * LanguageUtils.getLanguageId and installs the click handler. A tap on a new row saves it through
 * LanguageUtils, finishes the screen and sends the SETTING_LANGUAGE_BROADER broadcast.
 */
package media.video.music.slideshow.effect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.tool.LanguageUtils;

public class SettingLanguageActivity extends BaseActivity {
    private Context context;
    private ListView listView;
    private Toolbar toolbar;
    /**
     * Handed to the adapter through setItems, so the check values changed here are what getView
     * reads.
     */
    private List<HashMap<String, String>> languageList = new ArrayList<HashMap<String, String>>();
    LanguageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_language_activity);
        context = this;
        initToolbar();
        loadLanguages();
    }

    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        listView = (ListView) findViewById(R.id.st_editor_listview);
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

    /**
     * Sends the default locale as language_country, for example "en_US", as an analytics event.
     */
    private void reportDefaultLanguage() {
        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();
        MobclickAgent.onEvent(context, "SETTING_LANGUAGE_DEFAULT", language + "_" + country);
    }

    public void loadLanguages() {
        // A row's index is what applyLanguage receives and what getLanguageId must return, so this
        // order has to match LanguageUtils.
        String strArray[] = {
                (getResources().getString(R.string.setting_language_auto)),
                (getResources().getString(R.string.setting_language_english)),
        };

        for (int i = 0; i < strArray.length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("text", String.valueOf(strArray[i]));
            map.put("check", "");
            languageList.add(map);
        }
        adapter = new LanguageAdapter(context);
        adapter.setItems(languageList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A tap on the row already checked does nothing. Rows start with check "", so
                // every row counts as unchecked until one is marked.
                if (!adapter.getItemAt(position).get("check").equalsIgnoreCase("true")) {

                    // Sets "true" on the tapped row and "false" on every other, so exactly one
                    // radio shows as selected.
                    for (int i = 0; i < languageList.size(); i++) {

                        HashMap<String, String> map = (HashMap<String, String>) adapter.getItemAt(i);

                        if (position == i) {
                            map.put("check", "true");
                        } else {
                            map.put("check", "false");
                        }
                    }
                    adapter.notifyDataSetChanged();
                    LanguageUtils.applyLanguage(context, position);
                    LanguageUtils.setLanguageFlag(context, true);
                    // Row 0, automatic, is not reported; any other row reports the default locale.
                    if (position != 0) {
                        reportDefaultLanguage();
                    }
                    ((Activity) context).finish();
                    Intent intent = new Intent("SETTING_LANGUAGE_BROADER");
                    SettingLanguageActivity.this.sendBroadcast(intent);
                }
            }
        });
        // getLanguageId must return 0 or 1 here; any other value makes getItemAt throw
        // IndexOutOfBoundsException.
        int position = LanguageUtils.getLanguageId(context);
        adapter.getItemAt(position).put("check", "true");
        adapter.notifyDataSetChanged();
    }

    /**
     * getItem and getItemAt return the row maps themselves, so callers edit rows in place and then
     * call notifyDataSetChanged. setItems must run before getCount, since items starts null.
     */
    public class LanguageAdapter extends BaseAdapter {
        private List<HashMap<String, String>> items;
        private final Context context;

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        public LanguageAdapter(Context context) {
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

            // Any check value other than "true", including the initial "", shows the empty radio.
            if (data.get("check").equals("true")) {
                imageView.setImageResource(R.drawable.radio_enable);
            } else {
                imageView.setImageResource(R.drawable.radio_disable);
            }

            return convertView;
        }
    }


}
