/* Stand-in for the native ffmpeg library (libffmpeg.so) that MainActivity loads at start: it
 * exports nothing, because the app's media work goes through the Tools stand-in, which runs the
 * machine's ffmpeg and ffprobe. */
