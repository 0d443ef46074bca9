package com.im360.video;

import android.media.MediaPlayer;

/**
 * The media player that the native scene creates and drives for a loaded video.
 */
public class AndroidNativeVideo extends MediaPlayer {
}
