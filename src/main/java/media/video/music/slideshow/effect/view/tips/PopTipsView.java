/*
 * Shows guide tips over a translucent mask that has holes cut where each tip's drawer paints, plus
 * one bubble view per tip anchored near its target rect. The constructor adds the bubbles through
 * showTips: only the current item in single mode, or every item at once otherwise. addTip computes
 * each bubble's margins from the item's rect, its parent edges and its type, and stores them back
 * into item.position. On every layout pass drawMask rebuilds cacheBitmap and layoutChildren copies
 * item.position back into the margins. onDraw paints cacheBitmap, and the children are drawn after
 * it, so they sit above the mask.
 */
package media.video.music.slideshow.effect.view.tips;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.view.guide.EffectPanel;

/**
 * 蒙板化tips视图：在半透明蒙板上挖出提示区域，并显示提示气泡。
 */
public class PopTipsView extends FrameLayout {

    /**
     * DST_OUT keeps the destination scaled by one minus the source alpha, so wherever maskBitmap
     * is opaque the fill in cacheBitmap becomes transparent, and partly transparent pixels clear
     * it only partly.
     */
    private static final PorterDuffXfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

    /**
     * The finished mask frame, which is maskColor with holes in it; drawMask rebuilds it on each
     * onLayout, and it stays null until the first layout.
     */
    private Bitmap cacheBitmap;
    private Paint paint;
    /**
     * Scratch layer that the tip drawers paint their hole shapes into; it is composited onto
     * cacheBitmap once and replaced on the next drawMask.
     */
    private Bitmap maskBitmap;
    /**
     * The constructor's mask argument overwrites this value before any drawing happens.
     */
    private int maskColor = 0xCC000000;
    private final Context context;
    private EffectPanel host;
    private LayoutInflater inflater;
    /**
     * Index into items of the tip shown in single mode; -1 means none yet, so the first showTips
     * moves it to 0.
     */
    private int currentIndex = -1;
    private List<EffectPanel.TipItem> items;
    private final boolean singleMode;
    /**
     * In single mode, the item whose bubble is child 0 and whose hole is drawn.
     */
    private EffectPanel.TipItem currentItem;

    /*
   singleMode : 单个显示模式或全部显示模式
    */
    public PopTipsView(final Context context, EffectPanel host, int mask, List<EffectPanel.TipItem> items, boolean singleMode) {
        super(context);
        this.context = context;
        this.host = host;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.maskColor = mask;
        this.singleMode = singleMode;

        // ViewGroups skip onDraw by default; without this call the mask bitmap would never be
        // painted.
        setWillNotDraw(false);
        // initPaint ends by calling showTips, so the bubbles become children here, before the
        // first measure; host, items and singleMode must already be assigned because showTips
        // reads all three.
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        showTips();
    }

    private void showTips() {
        // Single mode walks the items one at a time. With three items, currentIndex goes from -1
        // to 0, then to 1, then to 2 on later calls. The call after that finds the last index and
        // dismisses the host instead of adding a view. With an empty list, size minus one is -1,
        // equal to the initial index, so the very first call dismisses.
        if (singleMode) {
            if (currentIndex < -1 || currentIndex > items.size() - 1) {
                currentIndex = 0;
            } else {

                if (currentIndex != items.size() - 1) {
                    currentIndex++;
                } else {
                    host.dismiss();
                    return;
                }
            }

            currentItem = items.get(currentIndex);
            // Removing the old bubble first leaves exactly one child, so layoutChildren can treat
            // child 0 as the current item's view.
            clearViews();
            addTip(currentItem);

        } else {
            // All-tips mode adds one bubble per item in list order; layoutChildren pairs child i
            // with items.get(i).
            for (EffectPanel.TipItem item : items) {
                addTip(item);
            }
        }
    }

    private void clearViews() {
        removeAllViews();
    }

    private void addTip(final EffectPanel.TipItem tip) {
        // Inflating with this view as the parent, but without attaching, gives the bubble
        // FrameLayout.LayoutParams, which the margin block at the end fills in.
        View container = inflater.inflate(tip.layoutId, this, false);
        final float density = context.getResources().getDisplayMetrics().density;

        // The type value decides where the bubble sits relative to tip.rect. Each branch sets the
        // text and an OK listener. Types outside 1 to 11 get neither and are placed only by
        // whatever tip.position already holds.
        if (tip.type == 1) {
            TextView tvText = (TextView) container.findViewById(R.id.tv_pop_btn_tips);
            tvText.setText(tip.textRes);
            RelativeLayout ok = ((RelativeLayout) container.findViewById(R.id.rl_ok_pop_tips));
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener on the item replaces the default step; without one, type 1 asks
                    // the host for the next tip, or dismisses it when none is left.
                    if (tip.listener != null) {
                        tip.listener.onClick(v);
                    } else {
                        if (host.isShowing() && host.hasNextTip()) {
                            host.showNextTip();
                        } else if (host.isShowing()) {
                            host.dismiss();
                        }
                    }
                }
            });

            // Puts the bubble's left edge one density-scaled inset left of the rect's center. At
            // density 3 the inset is 32*3/1.5 = 64 px, so a rect spanning 100 to 300 gives left
            // 136.
            tip.position.left = (tip.rect.left + tip.rect.width() / 2f) - 32f * density / 1.5f;

            // parentBottom - rect.bottom + height equals parentBottom - rect.top, so with bottom
            // gravity the bubble ends at the rect's top edge; parentBottom 1920 and rect.top 1500
            // give a 420 px bottom margin.
            tip.position.bottom = tip.parentBottom - tip.rect.bottom + tip.rect.height();
        } else if (tip.type == 2) {
            TextView tvText = (TextView) container.findViewById(R.id.tv_pop_btn_tips);
            tvText.setText(tip.textRes);
            RelativeLayout ok = ((RelativeLayout) container.findViewById(R.id.rl_ok_pop_tips));
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tip.listener != null) {
                        tip.listener.onClick(v);
                    } else {
                        if (host.isShowing() && host.hasNextTip()) {
                            // Types 2 to 8 step through refresh rather than the host, so in
                            // all-tips mode this button does nothing while the host still reports
                            // a next tip.
                            refresh();
                        } else if (host.isShowing()) {
                            host.dismiss();
                        }
                    }
                }
            });

            // The bubble width is the visible text of the HTML string resource, measured with the
            // TextView's paint and capped at pop_tip_max_width, plus a density-scaled 34-unit
            // padding (68 px at density 3).
            int measureWidth = measureTipWidth(loadHtmlText(context, tip.textRes).toString(), tvText);
            measureWidth += (int) (34f * density / 1.5f);

            // Both branches reduce to the rect's center minus half the bubble width, which centers
            // the bubble on the rect. Rect left 100, width 200 and bubble width 300 give left 50.
            // measureWidth / 2 is integer division, and the result can be negative.
            if (measureWidth >= tip.rect.width()) {
                tip.position.left = (tip.rect.left - (measureWidth / 2 - tip.rect.width() / 2f));
            } else {
                tip.position.left = (tip.rect.width() / 2f - measureWidth / 2 + tip.rect.left);
            }

            tip.position.bottom = tip.parentBottom - tip.rect.bottom + tip.rect.height();
        } else if (tip.type == 3) {
            TextView tvText = (TextView) container.findViewById(R.id.tv_pop_btn_tips);
            tvText.setText(tip.textRes);
            RelativeLayout ok = ((RelativeLayout) container.findViewById(R.id.rl_ok_pop_tips));
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tip.listener != null) {
                        tip.listener.onClick(v);
                    } else {
                        if (host.isShowing() && host.hasNextTip()) {
                            refresh();
                        } else if (host.isShowing()) {
                            host.dismiss();
                        }
                    }
                }
            });

            // Mirror of type 1 from the right: the bubble's right edge lands one inset to the
            // right of the rect's center, and the nonzero right margin selects right gravity.
            float f = tip.parentRight - tip.rect.right;
            tip.position.right = (f + tip.rect.width() / 2f - 32f * density / 1.5f);

            tip.position.bottom = tip.parentBottom - tip.rect.bottom + tip.rect.height();
        } else if (tip.type == 4) {
            TextView tvText = (TextView) container.findViewById(R.id.tv_pop_btn_tips);
            tvText.setText(tip.textRes);
            RelativeLayout ok = ((RelativeLayout) container.findViewById(R.id.rl_ok_pop_tips));
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tip.listener != null) {
                        tip.listener.onClick(v);
                    } else {
                        if (host.isShowing() && host.hasNextTip()) {
                            refresh();
                        } else if (host.isShowing()) {
                            host.dismiss();
                        }
                    }
                }
            });

            tip.position.left = (tip.rect.left + tip.rect.width() / 2f - 32f * density / 1.5f);

            // h is half the rect's diagonal, sqrt((height/2)^2 + (width/2)^2); a rect 120 wide and
            // 160 high gives sqrt(6400 + 3600) = 100.
            Float h = tip.rect.height() * tip.rect.height() / 4f;
            h += (tip.rect.width() * tip.rect.width() / 4f);
            h = (float) Math.sqrt(h);

            // top = centerY + 2h - height/2; with centerY 400 this is 400 + 200 - 80 = 520, which
            // is 40 px below the rect's bottom at 480.
            tip.position.top = h + (tip.rect.centerY() + h) - tip.rect.height() / 2f;

            // Type 4 only: a top above 1.6/3.3 of the screen height is moved to half the screen
            // height plus 50. With a 1920 px height the threshold is about 931, so 520 becomes
            // 1010.
            if (tip.position.top < VideoEditorApplication.getScreenHeight(context, false) * 1.6 / 3.3) {
                tip.position.top = VideoEditorApplication.getScreenHeight(context, false) / 2 + 50;
            }
        } else if (tip.type == 5) {
            TextView tvText = (TextView) container.findViewById(R.id.tv_pop_btn_tips);
            tvText.setText(tip.textRes);
            RelativeLayout ok = ((RelativeLayout) container.findViewById(R.id.rl_ok_pop_tips));
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tip.listener != null) {
                        tip.listener.onClick(v);
                    } else {
                        if (host.isShowing() && host.hasNextTip()) {
                            refresh();
                        } else if (host.isShowing()) {
                            host.dismiss();
                        }
                    }
                }
            });

            int measureWidth = measureTipWidth(loadHtmlText(context, tip.textRes).toString(), tvText);
            measureWidth += (int) (34f * density / 1.5f);

            if (measureWidth >= tip.rect.width()) {
                tip.position.left = (tip.rect.left - (measureWidth / 2 - tip.rect.width() / 2f));
            } else {
                tip.position.left = (tip.rect.width() / 2f - measureWidth / 2 + tip.rect.left);
            }

            // Type 5 combines type 2's centered width with type 4's diagonal-based top, without
            // the screen-height floor.
            Float h = tip.rect.height() * tip.rect.height() / 4f;
            h += (tip.rect.width() * tip.rect.width() / 4f);
            h = (float) Math.sqrt(h);

            tip.position.top = h + (tip.rect.centerY() + h) - tip.rect.height() / 2f;
        } else if (tip.type == 6) {
            TextView tvText = (TextView) container.findViewById(R.id.tv_pop_btn_tips);
            tvText.setText(tip.textRes);
            RelativeLayout ok = ((RelativeLayout) container.findViewById(R.id.rl_ok_pop_tips));
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tip.listener != null) {
                        tip.listener.onClick(v);
                    } else {
                        if (host.isShowing() && host.hasNextTip()) {
                            refresh();
                        } else if (host.isShowing()) {
                            host.dismiss();
                        }
                    }
                }
            });

            // Type 6 combines type 3's right-side anchoring with the diagonal-based top, again
            // without the screen-height floor.
            float f = tip.parentRight -tip.rect.right;
            tip.position.right = (f+ tip.rect.width() / 2f - 32f * density / 1.5f);

            Float h = tip.rect.height() * tip.rect.height() / 4f;
            h += (tip.rect.width() * tip.rect.width() / 4f);
            h = (float) Math.sqrt(h);

            tip.position.top = h + (tip.rect.centerY() + h) - tip.rect.height() / 2f;
        } else if (tip.type == 7) {
            TextView tvText = (TextView) container.findViewById(R.id.tv_pop_btn_tips);
            tvText.setText(tip.textRes);
            RelativeLayout ok = ((RelativeLayout) container.findViewById(R.id.rl_ok_pop_tips));
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tip.listener != null) {
                        tip.listener.onClick(v);
                    } else {
                        if (host.isShowing() && host.hasNextTip()) {
                            refresh();
                        } else if (host.isShowing()) {
                            host.dismiss();
                        }
                    }
                }
            });

            // Left edge as in type 1; unlike types 1 to 3, the vertical position comes from the
            // top margin, so top gravity applies.
            tip.position.left = (tip.rect.left + tip.rect.width() / 2f - 32f * density / 1.5f);
            //蒙板的上框, 居上
            tip.position.top = (tip.rect.top);
        } else if (tip.type == 8) {
            TextView tvText = (TextView) container.findViewById(R.id.tv_pop_btn_tips);
            tvText.setText(tip.textRes);
            RelativeLayout ok = ((RelativeLayout) container.findViewById(R.id.rl_ok_pop_tips));
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tip.listener != null) {
                        tip.listener.onClick(v);
                    } else {
                        if (host.isShowing() && host.hasNextTip()) {
                            refresh();
                        } else if (host.isShowing()) {
                            host.dismiss();
                        }
                    }
                }
            });

            // Type 8 pins the bubble one inset from the right edge, whatever the rect's horizontal
            // position.
            tip.position.right = 32f * density / 1.5f;
            //蒙板的上框, 居上
            tip.position.top = (tip.rect.top);
        } else if (tip.type == 9) {
            // Types 9 to 11 compute no position, so the bubble uses tip.position exactly as it
            // already stands.
            TextView tvText = (TextView) container.findViewById(R.id.tv_pop_btn_tips);
            tvText.setText(tip.textRes);

            RelativeLayout ok = ((RelativeLayout) container.findViewById(R.id.rl_ok_pop_tips));
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tip.listener != null) {
                        tip.listener.onClick(v);
                    } else {
                        if (host.isShowing() && host.hasNextTip()) {
                            host.showNextTip();
                        } else if (host.isShowing()) {
                            host.dismiss();
                        }
                    }
                }
            });
        } else if (tip.type == 10) {
            TextView tvText = (TextView) container.findViewById(R.id.tv_pop_btn_tips);
            tvText.setText(tip.textRes);

            RelativeLayout ok = ((RelativeLayout) container.findViewById(R.id.rl_ok_pop_tips));
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tip.listener != null) {
                        tip.listener.onClick(v);
                    } else {
                        if (host.isShowing() && host.hasNextTip()) {
                            host.showNextTip();
                        } else if (host.isShowing()) {
                            host.dismiss();
                        }
                    }
                }
            });
        } else if (tip.type == 11) {
            TextView tvText = (TextView) container.findViewById(R.id.tv_pop_btn_tips);
            tvText.setText(tip.textRes);

            RelativeLayout ok = ((RelativeLayout) container.findViewById(R.id.rl_ok_pop_tips));
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tip.listener != null) {
                        tip.listener.onClick(v);
                    } else {
                        if (host.isShowing() && host.hasNextTip()) {
                            host.showNextTip();
                        } else if (host.isShowing()) {
                            host.dismiss();
                        }
                    }
                }
            });
        }

        {
            // The float positions are truncated toward zero when cast to int margins; a bubble is
            // added only when inflation produced layout params.
            LayoutParams lp = (LayoutParams) container.getLayoutParams();
            if (lp != null) {
                lp.leftMargin = (int) tip.position.left;
                lp.topMargin = (int) tip.position.top;
                lp.rightMargin = (int) tip.position.right;
                lp.bottomMargin = (int) tip.position.bottom;

                // Determine gravity from the margins.
                if (lp.rightMargin != 0) {
                    // A margin computed as 0.7 truncates to 0, counts as unset and flips the
                    // anchor, for example from right to left.
                    lp.gravity = Gravity.RIGHT;
                } else {
                    lp.gravity = Gravity.LEFT;
                }

                if (lp.bottomMargin != 0) {
                    lp.gravity |= Gravity.BOTTOM;
                } else {
                    lp.gravity |= Gravity.TOP;
                }

                addView(container, lp);
            }
        }

    }

    /**
     * In single mode this advances to the next item, and in all-tips mode it does nothing.
     * Removing and adding children requests a new layout, and that onLayout pass redraws the mask
     * for the new currentItem.
     */
    public void refresh() {
        if (singleMode) {
            showTips();
        }
    }

    private void drawMask() {
        // Fresh bitmaps are allocated on every layout pass at the measured size;
        // Bitmap.createBitmap throws if either dimension is 0, so this needs a non-empty measured
        // size.
        cacheBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cacheBitmap);
        canvas.drawColor(maskColor);

        paint.setXfermode(clearXfermode);

        //call host onTipGenerating()
        host.onTipGenerating();

        maskBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // Single mode cuts only the current item's hole; all-tips mode cuts one hole per item into
        // the same layer.
        if (singleMode) {
            drawTip(currentItem);
        } else {
            for (EffectPanel.TipItem tipItem : items) {
                drawTip(tipItem);
            }
        }
        // One DST_OUT pass clears cacheBitmap wherever any drawer painted.
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
    }

    private void drawTip(EffectPanel.TipItem item) {
        // The hole's shape and position come entirely from the item's drawer, which receives the
        // shared maskBitmap.
        item.drawer.draw(maskBitmap, item);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes the full size its parent offers, whatever the spec mode, and measures the
        // children against that size as an exact parent; measureChildren does not subtract child
        // margins, so a wrap-content bubble may grow as wide as this view.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //cacheBitmap要在childView排版完成之后生成
        drawMask();
        // Runs after drawMask so any change to tip.position reaches the margins; new params
        // request another layout, which then places the bubble.
        layoutChildren();
    }

    private void layoutChildren() {
        if (singleMode) {
            View v = getChildAt(0);
            LayoutParams lp = applyLayoutParams(v, currentItem);
            if (lp != null)
                v.setLayoutParams(lp);
        } else {
            // Pairs child i with items.get(i), which assumes showTips added exactly one child per
            // item in list order.
            for (int i = 0, count = getChildCount(); i < count; ++i) {
                View v = getChildAt(i);

                LayoutParams lp = applyLayoutParams(v, items.get(i));
                if (lp != null)
                    v.setLayoutParams(lp);
            }
        }
    }

    private LayoutParams applyLayoutParams(View v, EffectPanel.TipItem tip) {
        // Returns the same params object after updating it, or null when every margin already
        // matches. That way setLayoutParams, which requests layout, runs only on a change; calling
        // it on every onLayout would schedule a new layout pass each time.
        LayoutParams lp = (LayoutParams) v.getLayoutParams();

        if (lp.leftMargin != (int) tip.position.left ||
                lp.topMargin != (int) tip.position.top ||
                lp.rightMargin != (int) tip.position.right ||
                lp.bottomMargin != (int) tip.position.bottom) {
            lp.leftMargin = (int) tip.position.left;
            lp.topMargin = (int) tip.position.top;
            lp.rightMargin = (int) tip.position.right;
            lp.bottomMargin = (int) tip.position.bottom;

            // Determine gravity from the margins.
            if (lp.rightMargin != 0) {
                lp.gravity = Gravity.RIGHT;
            } else {
                lp.gravity = Gravity.LEFT;
            }

            if (lp.bottomMargin != 0) {
                lp.gravity |= Gravity.BOTTOM;
            } else {
                lp.gravity |= Gravity.TOP;
            }

            return lp;
        }

        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //一定要绘制子View, 因为我在cacheBitmap中会挖洞
        canvas.drawBitmap(cacheBitmap, 0, 0, null);

        // dispatchDraw draws the children after this method returns, so the bubbles stay above
        // cacheBitmap.
        super.onDraw(canvas);
    }

    /**
     * Html.fromHtml drops the tags so the measured width matches the visible text; any exception
     * is printed and null is returned.
     */
    private static Spanned loadHtmlText(Context context, int resId) {
        Spanned s = null;

        try {
            s = Html.fromHtml(context.getResources().getString(resId));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * Measures the text as a single line with the TextView's paint and caps it at
     * pop_tip_max_width: text measuring 420.7 px against a 600 px cap yields 420, while 700 yields
     * 600.
     */
    private static int measureTipWidth(String text, TextView tip) {
        int maxWidth = tip.getResources().getDimensionPixelSize(media.video.music.slideshow.effect.R.dimen.pop_tip_max_width);
        Paint paint = tip.getPaint();
        int w = (int) Math.ceil((float) (int) paint.measureText(text));
        if (w >= maxWidth) {
            return maxWidth;
        } else {
            return w;
        }
    }

}
