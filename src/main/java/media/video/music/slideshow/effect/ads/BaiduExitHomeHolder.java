/*
 * Holds a fixed reference to a BaiduAdExitHome, set in the constructor.
 */
package media.video.music.slideshow.effect.ads;

class BaiduExitHomeHolder{
	final BaiduAdExitHome home;

	BaiduExitHomeHolder(final BaiduAdExitHome instance){
		home = instance;
	}
	
}
