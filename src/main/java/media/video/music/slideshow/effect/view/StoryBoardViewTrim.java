package media.video.music.slideshow.effect.view;

public class StoryBoardViewTrim extends android.widget.LinearLayout {
 public StoryBoardViewTrim(android.content.Context c, android.util.AttributeSet a){super(c,a);}
 public interface OnDeleteClipListener {}
}
