package media.video.music.slideshow.effect.tool;

public class RecordHelper extends java.lang.Object {
 
}
