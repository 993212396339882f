package com.lorvibex.videophotobooks.ffmpeg_utils;

import android.content.Context;

import java.io.IOException;

/**
 * The ffmpeg commands that make a page's video and join the pages into the book. Every page is
 * encoded alike, so that the joined videos need no encoding again.
 */
public class FFmpegCommandUtil {

	public FFmpegCommandUtil(Context context) {
	}

	/**
	 * The still image as a video at width x height (each rounded down to even, as H.264 needs),
	 * lasting as long as the sound: the encoder holds back no frames, and the muxer stops at the
	 * end of the sound.
	 */
	public String[] createIndividualVideoWithAudio(String imagePath, String audioPath, int width,
			int height, String outputPath) throws IOException {
		return new String[] { "ffmpeg", "-y", "-v", "error", "-loop", "1", "-framerate", "25",
				"-i", imagePath, "-i", audioPath, "-vf",
				"scale=" + (width / 2 * 2) + ":" + (height / 2 * 2) + ",setsar=1,format=yuv420p",
				"-c:v", "libx264", "-preset", "ultrafast", "-tune", "stillimage", "-c:a", "aac",
				"-ar", "44100", "-ac", "1", "-shortest", "-fflags", "+shortest",
				"-max_interleave_delta", "100M", outputPath };
	}

	/** Joins the videos listed in ffmpeg's concat list format, with absolute paths allowed. */
	public String[] concatFiles(String listPath, String outputPath) {
		return new String[] { "ffmpeg", "-y", "-v", "error", "-f", "concat", "-safe", "0", "-i",
				listPath, "-c", "copy", outputPath };
	}
}
