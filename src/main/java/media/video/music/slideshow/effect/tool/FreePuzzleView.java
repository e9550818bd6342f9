package media.video.music.slideshow.effect.tool;

public class FreePuzzleView extends android.view.View {
 public FreePuzzleView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
 public interface CellChangeListener{}
 public interface OnCellDataListener{}
 public interface OnCellDateListener{}
 public interface OnTokenDeleteListener{}
 public interface TokenSelectListener{}
 public static float centerTmpX, centerTmpY;
}
