/*
 * Plays one video file in onCreate: the media controller is anchored to the video view and
 * attached before the path is set and playback starts. The path is taken from the starting intent
 * as given, with no check here.
 */
package com.zentemex.acnmobile.common.videos;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zentemex.acnmobile.R;

/**
 * Plays the video file given in the "path" extra, with the standard media controls.
 */
public class VideoPlayerScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);
		VideoView videoView = (VideoView) findViewById(R.id.videoPlayer);
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		// A missing "path" extra gives null here.
		videoView.setVideoPath(getIntent().getStringExtra("path"));
		videoView.start();
	}
}
