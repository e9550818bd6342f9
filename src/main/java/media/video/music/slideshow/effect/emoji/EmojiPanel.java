/*
 * Builds a sticker picker in code: a ViewPager stacked over a scrolling strip of tab labels, both
 * rebuilt from scratch by loadTabs. Tab contents come from built-in emoji names, newline-joined
 * lists in SharedPreferences ("recent" and "user_stickers"), and the image files in each
 * downloaded sticker material's folder. Each page is a four-column grid. A tap goes to the
 * listener and, outside the recent tab, onto the stored recent list, which shows only after the
 * next loadTabs. markTab paints the chosen label after tab clicks and swipes alike.
 */
package media.video.music.slideshow.effect.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.imagecache.ImageLoader;
import media.video.music.slideshow.effect.tool.MyViewPagerEmoji;

/**
 * The sticker panel of the sticker screen: pages of stickers, four to a row, over a strip of tabs.
 * Tab 0 holds the stickers used lately, tab 1 the built-in emoji (the drawable "emoji" + name),
 * tab 2 the ways to add a picture (camera, photo, GIF, drawing), tab 3 the user's own stickers,
 * and each downloaded sticker material (type 1) follows as a tab of its files. A tap hands the
 * sticker to the EmojiEventListener with its tab type: 0 a built-in emoji name, 1 a file, 2 a
 * recent one ("t0" + name for an emoji, else a file). The last tab shown is kept in
 * emoji_preferences under last_tab.
 */
public class EmojiPanel extends LinearLayout {

    /**
     * The add tab calls onPermissionDialogResult with true, a request code and status 0. Sticker
     * grids call the other three methods.
     */
    public interface EmojiEventListener {
        void onEmojiClick(String res, int tabType);

        void onEmojiLongClick(AdapterView<?> parent, View view, int position, long id);

        void onTipsTouch(View v, MotionEvent event);

        void onPermissionDialogResult(Boolean isConfirmed, int requestCode, int dontShowAgainStatus);
    }

    /** The built-in emoji, by name. */
    static final String[] EMOJI = {"smile", "laugh", "love", "cool", "wink", "cry", "angry", "surprise"};

    private static final String PREFS = "emoji_preferences";
    /**
     * These are positions fixed by the order in which loadTabs adds the first four tabs. They are
     * not the tabType the listener gets; for example, recent sits at position 0 but has type 2.
     */
    private static final int TAB_RECENT = 0;
    private static final int TAB_EMOJI = 1;
    private static final int TAB_ADD = 2;
    private static final int TAB_USER = 3;
    /**
     * The cap on the recent list. addRecent drops the oldest entries beyond it.
     */
    private static final int MAX_RECENT = 16;
    /** The add tab's cells, with the request codes the listener gets for them. */
    private static final int[] ADD_LABELS = {R.string.emoji_take_picture, R.string.emoji_select_picture,
            R.string.emoji_select_gif, R.string.emoji_draw};

    /**
     * tabType is what the listener receives: 0 for a built-in emoji name, 1 for a file path, 2 for
     * a recent entry. The add tab uses -1 and never reaches onEmojiClick.
     */
    private static class Tab {
        final String label;
        final int tabType;
        final List<String> items;

        Tab(String label, int tabType, List<String> items) {
            this.label = label;
            this.tabType = tabType;
            this.items = items;
        }
    }

    private final SharedPreferences prefs;
    private final MyViewPagerEmoji pager;
    private final LinearLayout tabStrip;
    private final List<Tab> tabs = new ArrayList<Tab>();
    private EmojiEventListener listener;
    /**
     * The side of a square grid cell in pixels. It also sets each tab label's side padding to a
     * sixth of it.
     */
    private int cellSize;

    public EmojiPanel(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences(PREFS, 0);
        // This starts from the display width. setScreenWidth can replace it later and rebuild the
        // tabs.
        cellSize = getResources().getDisplayMetrics().widthPixels / 4;

        pager = new MyViewPagerEmoji(context);
        // A fixed id lets the pager save and restore its own state.
        pager.setId(R.id.vp_emoji_panel);
        // Height 0 with weight 1 gives the pager all the height the tab strip leaves.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        HorizontalScrollView tabScroll = new HorizontalScrollView(context);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(HORIZONTAL);
        tabScroll.addView(tabStrip);
        addView(tabScroll, new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.emoji_tab_height)));

        // Swipes land here, and so do tab clicks, since they only change the page.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTab(position);
            }
        });
        // Opens on the saved tab. loadTabs falls back to the emoji tab if the saved index no
        // longer exists, for example a material tab whose material was removed.
        loadTabs(prefs.getInt("last_tab", TAB_EMOJI));
    }

    public void setEventListener(EmojiEventListener listener) {
        this.listener = listener;
    }

    /** Cells are a quarter of the screen wide, so two rows fill a panel half the screen high. */
    public void setScreenWidth(int screenWidth) {
        // Rebuilds every tab so existing cells take the new size.
        cellSize = screenWidth / 4;
        loadTabs(pager.getCurrentItem());
    }

    /** Shows a sticker the user made on its tab, newest first, and turns to that tab. */
    public void addUserSticker(String path, int tab) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Any tab other than TAB_USER writes to the recent list. Unlike addRecent, this adds no
        // "t0" prefix and applies no MAX_RECENT cap, and it turns to the given tab.
        String key = tab == TAB_USER ? "user_stickers" : "recent";
        List<String> list = readList(key);
        // Removing the path first keeps each one listed once, so re-adding a path moves it to the
        // front.
        list.remove(path);
        list.add(0, path);
        writeList(key, list);
        loadTabs(tab);
    }

    /** Reads the sticker materials again and turns to the tab saved as last_tab. */
    public void reloadMaterialTabs() {
        loadTabs(prefs.getInt("last_tab", TAB_EMOJI));
    }

    /** Reads the sticker materials again and stays on the tab shown. */
    public void refreshStickers() {
        loadTabs(pager.getCurrentItem());
    }

    /** Keeps the tab shown for the next panel and lets the pages go. */
    public void release() {
        // commit() writes synchronously. The panel stays empty until setScreenWidth,
        // reloadMaterialTabs or refreshStickers runs loadTabs again.
        prefs.edit().putInt("last_tab", pager.getCurrentItem()).commit();
        pager.setAdapter(null);
        tabStrip.removeAllViews();
        tabs.clear();
    }

    private void loadTabs(int select) {
        Context context = getContext();
        // Cleared and rebuilt on every call. The first four tabs always take positions 0 to 3,
        // matching the TAB_ constants.
        tabs.clear();
        tabs.add(new Tab(context.getString(R.string.emoji_tab_recent), 2, readList("recent")));
        tabs.add(new Tab(context.getString(R.string.emoji_tab_emoji), 0, Arrays.asList(EMOJI)));
        // The add tab's list stays empty because its grid uses AddAdapter and never indexes into
        // items.
        tabs.add(new Tab(context.getString(R.string.emoji_tab_add), -1, new ArrayList<String>()));
        tabs.add(new Tab(context.getString(R.string.emoji_tab_mine), 1, readList("user_stickers")));
        // Each downloaded sticker material becomes one tab from position 4 on, in the order
        // storage returns them.
        for (Material material : VideoEditorApplication.getInstance().getDownloadController().storage
                .getMaterialsByType(1)) {
            tabs.add(new Tab(material.getMaterial_name(), 1, stickerFiles(material.getSave_path())));
        }

        tabStrip.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            TextView label = new TextView(context);
            label.setText(tabs.get(i).label);
            label.setGravity(Gravity.CENTER);
            label.setPadding(cellSize / 6, 0, cellSize / 6, 0);
            // Copied to a final local so each label's listener keeps its own index.
            final int index = i;
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
            tabStrip.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // A new adapter drops every old page, so the grids show the lists just read.
        pager.setAdapter(new PageAdapter());
        // With four fixed tabs and two materials there are six tabs. select 5 is kept, while 7 or
        // -1 falls back to 1.
        int page = select >= 0 && select < tabs.size() ? select : TAB_EMOJI;
        pager.setCurrentItem(page);
        // The labels were just recreated without styling, and setCurrentItem may not fire
        // onPageSelected when the page is unchanged, so the highlight is painted here.
        markTab(page);
    }

    private void markTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView label = (TextView) tabStrip.getChildAt(i);
            label.setSelected(i == position);
            label.setTextColor(i == position ? Color.WHITE : Color.GRAY);
            label.setBackgroundColor(i == position ? Color.DKGRAY : Color.TRANSPARENT);
        }
    }

    private static List<String> stickerFiles(String dir) {
        List<String> files = new ArrayList<String>();
        // File.list returns null for a null, missing or unreadable folder, and such a folder
        // yields an empty list.
        String[] names = dir == null ? null : new File(dir).list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                // matches must cover the whole lowered name, so "a.PNG" is kept and "a.png.tmp" is
                // not.
                if (name.toLowerCase().matches(".*\\.(png|jpg|jpeg|gif|webp)")) {
                    files.add(new File(dir, name).getPath());
                }
            }
        }
        return files;
    }

    private List<String> readList(String key) {
        String value = prefs.getString(key, "");
        // An absent key gives an empty list. The copy into a new ArrayList is needed because the
        // fixed-size list from Arrays.asList would reject the remove and add calls made on it.
        return value.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(value.split("\n")));
    }

    private void writeList(String key, List<String> list) {
        // Entries are joined by newlines, the same separator readList splits on.
        prefs.edit().putString(key, TextUtils.join("\n", list)).commit();
    }

    /** A tapped sticker goes to the front of the recent tab. */
    private void addRecent(String res, int tabType) {
        // Emoji names get the "t0" prefix so that the recent tab can tell them from file paths,
        // and StickerAdapter strips it off again. For example, "smile" is stored as "t0smile".
        String recent = tabType == 0 ? "t0" + res : res;
        List<String> list = readList("recent");
        list.remove(recent);
        list.add(0, recent);
        // Trims from the end, where the oldest entries are. Once 16 are stored, a tap on a new
        // sticker drops the last one.
        while (list.size() > MAX_RECENT) {
            list.remove(list.size() - 1);
        }
        writeList("recent", list);
    }

    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            GridView grid = new GridView(getContext());
            grid.setNumColumns(4);
            final Tab tab = tabs.get(position);
            // The add tab is recognised by its position, not by its tabType.
            grid.setAdapter(position == TAB_ADD ? new AddAdapter() : new StickerAdapter(tab));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    if (listener == null) {
                        return;
                    }
                    if (position == TAB_ADD) {
                        // The request code is the cell position plus one: 1 take picture, 2 select
                        // picture, 3 select GIF, 4 draw.
                        listener.onPermissionDialogResult(true, i + 1, 0);
                        return;
                    }
                    // Reads the list that loadTabs captured, which is the same list the grid's
                    // adapter shows.
                    String res = tab.items.get(i);
                    listener.onEmojiClick(res, tab.tabType);
                    // Taps on the recent tab are not re-added, so using that tab never reorders
                    // it.
                    if (position != TAB_RECENT) {
                        addRecent(res, tab.tabType);
                    }
                }
            });
            if (position != TAB_ADD) {
                grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long id) {
                        if (listener != null) {
                            listener.onEmojiLongClick(parent, view, i, id);
                        }
                        // Returning true consumes the long press so no item click follows it.
                        return true;
                    }
                });
                // The preview shown on a long press follows the finger and closes when it lifts.
                grid.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (listener != null) {
                            listener.onTipsTouch(v, event);
                        }
                        // Returning false leaves the grid free to scroll and handle taps itself.
                        return false;
                    }
                });
            }
            // Pages are built each time the pager asks for one and are removed in destroyItem;
            // none are cached here.
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private class StickerAdapter extends BaseAdapter {
        private final Tab tab;

        StickerAdapter(Tab tab) {
            this.tab = tab;
        }

        @Override
        public int getCount() {
            return tab.items.size();
        }

        @Override
        public Object getItem(int position) {
            return tab.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as it is, then resized and refilled.
            View cell = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.emoji_item, parent, false);
            cell.setLayoutParams(new AdapterView.LayoutParams(cellSize, cellSize));
            ImageView image = (ImageView) cell.findViewById(R.id.iv_emoji_item);
            String res = tab.items.get(position);
            // The sticker screen reads the item back from the cell's tag under the cell's id.
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("emoji", res);
            item.put("type", tab.tabType);
            // The map keeps the raw item text, with any "t0" prefix, together with its tab type.
            cell.setTag(cell.getId(), item);

            // An emoji name comes straight from a type-0 tab, or from a recent entry once "t0" is
            // cut off. Anything else is a file path. For example, "t0smile" shows the drawable
            // "emojismile".
            String emoji = tab.tabType == 0 ? res : res.startsWith("t0") ? res.substring(2) : null;
            if (emoji != null) {
                // getIdentifier returns 0 for a name that has no drawable.
                image.setImageResource(getResources().getIdentifier("emoji" + emoji, "drawable",
                        getContext().getPackageName()));
            } else {
                // Cleared first so a recycled cell does not keep showing its old sticker while the
                // loader works.
                image.setImageDrawable(null);
                ImageLoader.getInstance(getContext()).displayImage(res, image, "sticker_small");
            }
            return cell;
        }
    }

    private class AddAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ADD_LABELS.length;
        }

        @Override
        public Object getItem(int position) {
            return ADD_LABELS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells here are the TextViews this adapter made, so the cast holds.
            TextView cell = convertView != null ? (TextView) convertView : new TextView(getContext());
            cell.setLayoutParams(new AdapterView.LayoutParams(cellSize, cellSize));
            cell.setGravity(Gravity.CENTER);
            // An int argument is read as a string resource id, so the label text is shown.
            cell.setText(ADD_LABELS[position]);
            return cell;
        }
    }
}
