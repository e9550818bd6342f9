package media.video.music.slideshow.effect.tool;

public class TipPopup extends java.lang.Object {
 
}
