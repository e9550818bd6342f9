/*
 * Plain mutable holder for the type, index, count, scale, offsets and enabled flag of one clip.
 */
package media.video.music.slideshow.effect.model;

public class ClipInfo {
  public int type;
  public int index;
  public int count;
  public float scale;
  public float offsetX;
  public float offsetY;
  public boolean enabled;
}
