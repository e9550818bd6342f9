package media.video.music.slideshow.effect.emoji;

public class EmojiPanel extends android.widget.LinearLayout {
 public EmojiPanel(android.content.Context c, android.util.AttributeSet a){super(c,a);}
 public interface EmojiEventListener{}
}
