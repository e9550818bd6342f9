package media.video.music.slideshow.effect.view.guide;

public class EffectPanel extends android.widget.FrameLayout {
 public EffectPanel(android.content.Context c, android.util.AttributeSet a){super(c,a);}
 public static class TipItem {}
}
