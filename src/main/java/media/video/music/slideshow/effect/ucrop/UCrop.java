package media.video.music.slideshow.effect.ucrop;

public class UCrop extends java.lang.Object {
 public static class Options{}
}
