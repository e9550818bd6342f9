/*
 * An AlertDialog that shows GridMenuItem entries in a GridView and reports the user's choice
 * through an IndexCallback. The constructor only stores the items and the callback. The views are
 * looked up and the GridDialogAdapter is attached in onCreate, so the view fields stay null until
 * the dialog is first created. A tap on a grid cell sends onIndexChanged with its position, a tap
 * on the left button sends onIndexSelected(0), and both then close the dialog.
 */
package media.video.music.slideshow.effect.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.adapter.GridDialogAdapter;

/**
 * 实现GridView的Dialog.
 *
 */
public class GridDialog extends AlertDialog implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private Context context;

    private LayoutInflater inflater = null;

    private ArrayList<GridMenuItem> items = null;

    /**
     * Optional: each callback site checks it for null, so a dialog with no listener still closes
     * on taps.
     */
    private IndexCallback listener = null;

    private GridDialogAdapter adapter = null;

    private RelativeLayout contentLayout = null;

    private RelativeLayout bottomLayout = null;

    private TextView titleView = null;

    private GridView gridView = null;

    private Button leftButton = null;

    public GridDialog(Context context, ArrayList<GridMenuItem> items,
                      IndexCallback listener) {
        super(context, R.style.gridview_dialog);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }


    @Override
    public void onClick(View v) {

        // Any click routed here closes the dialog, but only the left button also notifies the
        // listener.
        if (v.equals(leftButton)) {
            if (listener != null) {
                listener.onIndexSelected(0);
            }
            dismiss();
        }
        this.dismiss();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gridview_dialog_grid);

        gridView = (GridView) findViewById(media.video.music.slideshow.effect.R.id.gridview);
        leftButton = (Button) findViewById(media.video.music.slideshow.effect.R.id.com_dialog_btn_left);
        bottomLayout = (RelativeLayout) this
                .findViewById(media.video.music.slideshow.effect.R.id.dialog_bottom_layout);  //共有了gridview及底下操作的layout
        contentLayout = (RelativeLayout) this
                .findViewById(media.video.music.slideshow.effect.R.id.dialog_content);  //显示的title控件内容区域
        titleView = (TextView) this.findViewById(media.video.music.slideshow.effect.R.id.txt_dialog_title);
        // The adapter receives this dialog and the same items list that was passed to the
        // constructor.
        adapter = new GridDialogAdapter(this, items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        leftButton.setOnClickListener(this);
    }

    //当点击gridView 的item 时回调listener 并关闭
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (listener != null) {
            // position indexes items in adapter order, so the listener can map it back to its own
            // list of the same order.
            listener.onIndexChanged(position);
        }
        this.dismiss();
    }
}
