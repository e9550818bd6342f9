package media.video.music.slideshow.effect.tool;

public class MeipaiHelper extends java.lang.Object {
 public interface ShareCallback{}
}
