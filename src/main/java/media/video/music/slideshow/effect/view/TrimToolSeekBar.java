package media.video.music.slideshow.effect.view;

public class TrimToolSeekBar extends android.view.View {
 public TrimToolSeekBar(android.content.Context c, android.util.AttributeSet a){super(c,a);}
 public interface SeekBarListener {}
}
