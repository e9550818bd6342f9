package media.video.music.slideshow.effect.tool;

public class mSeekbar extends MSeekbarNew {
 public mSeekbar(android.content.Context c, android.util.AttributeSet a){super(c,a);}
 public interface OnSeekChangeListener{}
 public interface OnSeekBarChangeListener{}
}
