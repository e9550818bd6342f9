package media.video.music.slideshow.effect.tool;

public class MusicRangeSeekBar extends android.view.View {
 public MusicRangeSeekBar(android.content.Context c, android.util.AttributeSet a){super(c,a);}
 public interface OnRangeSeekBarChangeListener{}
}
