/*
 * Plays a video or audio URL in a VideoView with a MediaController. Both values come from extras
 * written by createOpeningIntent. A progress view covers the player until preparation finishes.
 * Audio gets a static background and shows the controller automatically. Playback errors show a
 * toast that names the media type.
 */
package com.syvoria.metlifeinfinitycore;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.enums.AssetType;

public class VideoPlayerActivity extends ActionBarActivityBase implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	private View mProgressLayout;

	private String mUrl;

	private MediaController mMediaController;

	private VideoView mVideoView;

	private AssetType mAssetType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoplayer);

		mUrl = getIntent().getStringExtra("AssetUrl");
		// The extra must hold an AssetType name, as written by createOpeningIntent. valueOf throws
		// if the extra is missing or unknown.
		mAssetType = AssetType.valueOf(getIntent().getStringExtra("AssetType"));

		mProgressLayout = findViewById(R.id.progress);
		mVideoView = (VideoView) findViewById(R.id.video_player);

		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnErrorListener(this);

		mMediaController = new MediaController(this);
		mMediaController.setAnchorView(mVideoView);
		mVideoView.setMediaController(mMediaController);
		
		// Audio has no video frames, so a background image fills the player area.
		if(mAssetType == AssetType.Audio)
			mVideoView.setBackgroundResource(R.drawable.ic_speak_background);

		mVideoView.setVideoPath(mUrl);
		mVideoView.start();

	}

	@Override
	protected int getActivityMenu() {
		return -1;
	}

	@Override
	protected boolean showBackButtonInActionBar() {
		return false;
	}

	@Override
	protected boolean showRightButtonInActionBar() {
		return false;
	}

	public static Intent createOpeningIntent(Context ctx, String url, AssetType assetType) {
		Intent intent = new Intent(ctx, VideoPlayerActivity.class);
		intent.putExtra("AssetUrl", url);
		intent.putExtra("AssetType", assetType.toString());
		return intent;
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int type, int extra) {
		if(mAssetType == AssetType.Audio)
			ToastNotification.showNotification(R.string.audio_player_error);
		else
			ToastNotification.showNotification(R.string.video_player_error);
		// Returning false lets VideoView continue its own default error handling after the toast.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		Handler handler = new Handler();
		// After preparation, waits 150 ms before hiding the progress view. For audio it also shows
		// the controller, since there is no picture to tap.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mProgressLayout.setVisibility(View.GONE);
				if(mAssetType == AssetType.Audio)
					mMediaController.show();
			}
		}, 150);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
