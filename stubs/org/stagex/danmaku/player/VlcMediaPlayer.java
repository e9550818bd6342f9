// Stand-in for the native (VLC-based) player of org.stagex.danmaku: no native player here, so it
// plays through the same Android player as DefMediaPlayer, under its own class name, which the
// trim screens use to pick the surface.
package org.stagex.danmaku.player;

public class VlcMediaPlayer extends DefMediaPlayer {
}
