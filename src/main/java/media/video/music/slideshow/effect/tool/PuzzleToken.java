package media.video.music.slideshow.effect.tool;

public class PuzzleToken extends java.lang.Object {
 public interface FreeTextCellListener{}
 public interface OnInitCellListener{}
}
