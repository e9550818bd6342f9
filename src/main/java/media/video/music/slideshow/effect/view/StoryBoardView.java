package media.video.music.slideshow.effect.view;

public class StoryBoardView extends android.widget.LinearLayout {
 public StoryBoardView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
 public interface ClipMoveListener {}
 public interface ClipEventListener {}
}
