// Stand-in for the ARMv6 build of the native player of org.stagex.danmaku: the Android player, as
// VlcMediaPlayer.
package org.stagex.danmaku.player;

public class VlcMediaPlayerv6 extends VlcMediaPlayer {
}
