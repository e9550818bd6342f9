/*
 * Feeds a GBSlideBar with one StateListDrawable, label and level for each index. Drawables that
 * are not already state lists are wrapped with an empty state set, which matches every state.
 * getCount follows the number of drawable ids. Labels default to four entries, and levels stay
 * null until setLevels is called.
 */
package media.video.music.slideshow.effect.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import media.video.music.slideshow.effect.view.GBSlideBar;

public class SpeedSlideBarAdapter implements GBSlideBar.SlideBarAdapter{
    protected int[] levels;
    /**
     * getLabel throws for an index of 4 or more unless setLabels supplies a longer array, so keep
     * this in step with drawableIds.
     */
    protected String[] labels = {"1/4x", "1/2x", "2x", "4x"};
    protected StateListDrawable[] drawables;

    public SpeedSlideBarAdapter(Resources resources, int[] drawableIds){
        int count = drawableIds.length;
        drawables = new StateListDrawable[count];
        for(int i=0;i<count;i++){
            Drawable drawable = resources.getDrawable(drawableIds[i]);
            if(drawable instanceof StateListDrawable){
                drawables[i] = (StateListDrawable) drawable;
            }else{
                drawables[i] = new StateListDrawable();
                // An empty state set matches any state, so the plain drawable shows in every
                // state.
                drawables[i].addState(new int[]{}, drawable);
            }
        }
    }

    @Override
    public int getCount(){
        return drawables.length;
    }

    @Override
    public String getLabel(int index){
        return labels[index];
    }

    @Override
    public StateListDrawable getDrawable(int index){
        return drawables[index];
    }

    @Override
    public int getLevel(int index){
        // Throws NullPointerException if setLevels has not been called.
        return this.levels[index];
    }

    public void setLevels(int[] level) {
        this.levels = level;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }
}
