/*
 * Serializable record of the metadata and display state of one music item, as public fields with
 * no behaviour.
 */
package media.video.music.slideshow.effect.model;

import java.io.Serializable;

/**
 * 音乐获取的信息
 */
public class MusicInfo implements Serializable {
	public String name;
	public String path;
	public int duration;
	public String artist;
	public long albumId;
	public long songId;
	public String time;
	public boolean type;
	public String express;
	
	public boolean isplay;
	public String musicName;
	public String musicExpress;
	public String musicUser;
	public String albumArtist;
	public long last_time;
	public int fileState;
}
