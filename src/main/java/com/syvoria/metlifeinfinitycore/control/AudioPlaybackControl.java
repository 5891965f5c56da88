/*
 * Plays one audio asset through a MediaPlayer inside a square frame, with a text button that shows
 * elapsed and total time and a seek bar measured in whole seconds. loadAsset shows a placeholder
 * image for a broken asset; otherwise it rebuilds the player, which prepares asynchronously and
 * only then wires up the button and seek bar. While playing, a Handler reposts a runnable every
 * 500 ms to advance the time text and progress, and pausing clears it. onStop and onFinish release
 * the player and onStart rebuilds it. All views come from onFinishInflate, so loadAsset must not
 * run before inflation.
 */
package com.syvoria.metlifeinfinitycore.control;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.AssetBrief;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.common.interfaces.ILifeCycleAware;

import java.io.IOException;

public class AudioPlaybackControl extends SquareFrameLayout
        implements ILifeCycleAware {

    private TextView mPlayButton = null;
    private SeekBar mSeekbar = null;
    private MediaPlayer mPlayer = null;
    /**
     * True when the next button click should start playback, false when it should pause;
     * startPlaying, pausePlaying and onPlaybackCompleted keep it in step with the button icon.
     */
    private boolean mStartPlaying = true;

    private AssetBrief mAsset;
    private ImageView mUploadingImage;
    private LinearLayout mValidLayout;
    private Handler mHandler;

    public AudioPlaybackControl(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    public AudioPlaybackControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioPlaybackControl(Context context) {
        super(context);
    }

    public void loadAsset(AssetBrief asset) {
        mAsset = asset;
        mUploadingImage.setVisibility(asset.isBroken() ? View.VISIBLE : View.GONE);
        mValidLayout.setVisibility(asset.isBroken() ? View.GONE : View.VISIBLE);
        if (!asset.isBroken()) {
            // Stops the progress loop and resets the icon of any current player before it is
            // replaced.
            pausePlaying();
            prepareAudioSource();
        }
    }

    private void prepareAudioSource() {
        // While preparing, the seek bar is hidden and the button shows loading text with no icon
        // and no click listener, so the user cannot start a player that is not yet prepared.
        mSeekbar.setVisibility(GONE);
        mPlayButton.setText(getResources().getString(
                R.string.loading_list));
        mPlayButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mPlayButton.setOnClickListener(null);

        try {
            // Releases any previous player first, so only one MediaPlayer is held at a time.
            cleanUp();
            createMediaPlayer();

            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    audioSourcePrepared();
                }
            });
            // Preparation runs asynchronously; the button and seek bar become usable only when
            // onPrepared reaches audioSourcePrepared.
            mPlayer.prepareAsync();

            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    onPlaybackCompleted();
                }
            });

            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    showError();
                    return false;
                }
            });
        } catch (IOException e) {
            AutoTagLogger.e("prepare() failed");
            showError();
        }
    }

    private void createMediaPlayer() throws IOException {
        mPlayer = new MediaPlayer();
        // Keeps the screen dimly on while playback runs; the platform requires the WAKE_LOCK
        // permission for this.
        mPlayer.setWakeMode(getContext().getApplicationContext(), PowerManager.SCREEN_DIM_WAKE_LOCK);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setDataSource(mAsset.getUri());
    }

    private void audioSourcePrepared() {
        formatPlayText();
        mSeekbar.setVisibility(VISIBLE);
        // The seek bar counts whole seconds, for example a 125400 ms track gives a maximum of 125.
        mSeekbar.setMax(mPlayer.getDuration() / 1000);
        mPlayButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.play_icon, 0);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled while the toggle runs and enabled again afterwards.
                mPlayButton.setEnabled(false);
                if (mStartPlaying) {
                    startPlaying();
                } else {
                    pausePlaying();
                }
                mPlayButton.setEnabled(true);
            }
        });

        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek the player, so progress set by
                // updatePlaybackProgressView does not feed back into seekTo; progress 42 seeks to
                // 42000 ms.
                if (fromUser) {
                    if (mPlayer != null) {
                        mPlayer.seekTo(progress * 1000);
                        formatPlayText();
                        seekBar.setProgress(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void startPlaying() {
        // The player is null only after cleanUp; it is then rebuilt and prepared synchronously. If
        // that fails, showError releases and nulls it, so the check below skips starting.
        if (mPlayer == null) {
            try {
                createMediaPlayer();
                mPlayer.prepare();
            } catch (IOException e) {
                AutoTagLogger.e("prepare() failed");
                showError();
            }
        }

        if (mPlayer != null) {
            mPlayer.start();
            mPlayButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pause_icon, 0);
            // Starts the self-rescheduling progress loop.
            updatePlaybackProgressView();
            mStartPlaying = false;
        }
    }

    public void pausePlaying() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            // Removing every pending callback stops the progress loop.
            mHandler.removeCallbacksAndMessages(null);
            mPlayButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.play_icon, 0);
            mStartPlaying = true;
        }
    }

    Runnable updatePlayerRunnable = new Runnable() {
        @Override
        public void run() {
            updatePlaybackProgressView();
        }

    };

    /**
     * The loop ends on its own once the player is no longer playing, for example after completion,
     * because no new callback is posted.
     */
    private void updatePlaybackProgressView() {
        if (mPlayer.isPlaying()) {
            formatPlayText();
            mSeekbar.setMax(mPlayer.getDuration() / 1000);
            // Clamps the shown progress to the duration, so a position reported past the end still
            // shows the final second.
            if (mPlayer.getCurrentPosition() <= mPlayer.getDuration()) {
                mSeekbar.setProgress(mPlayer.getCurrentPosition() / 1000);
            } else {
                mSeekbar.setProgress(mPlayer.getDuration() / 1000);
            }
            mHandler.postDelayed(updatePlayerRunnable, 500);
        }
    }

    private void onPlaybackCompleted() {
        // Rewinds so the next start plays from the beginning; the play icon and true flag make the
        // next click start again.
        mPlayer.seekTo(0);
        formatPlayText();
        mSeekbar.setProgress(0);
        mPlayButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.play_icon, 0);
        mStartPlaying = true;
    }

    private void formatPlayText() {
        mPlayButton.setText(String.format("%s / %s",
                formatDuration(mPlayer.getCurrentPosition() / 1000),
                formatDuration(mPlayer.getDuration() / 1000)));
    }

    /**
     * Shows minutes within the hour and seconds, dropping whole hours: 3725 s gives 3725 % 3600 =
     * 125, which shows as 02:05.
     */
    private String formatDuration(int s) {
        return String.format("%02d:%02d", s % 3600 / 60, s % 60);
    }

    private void showError() {
        // Releases the player before showing the error text; the removed click listener means
        // playback cannot be started from this state.
        cleanUp();

        mSeekbar.setVisibility(GONE);
        mPlayButton.setText(getResources().getString(
                R.string.audio_player_error));
        mPlayButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mPlayButton.setOnClickListener(null);
    }

    @Override
    protected void onFinishInflate() {
        // The layout is inflated without a parent and then added to fill this frame.
        View view = inflate(getContext(), R.layout.control_audioplayback, null);
        initView(view);
        addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        super.onFinishInflate();
    }

    private void initView(View view) {
        mUploadingImage = (ImageView) view.findViewById(R.id.vcaa_uploading_image);
        mValidLayout = (LinearLayout) view.findViewById(R.id.vcaa_play_button);

        mPlayButton = (TextView) view.findViewById(R.id.progress_text);
        mSeekbar = (SeekBar) view.findViewById(R.id.progress_seekbar);
        mHandler = new Handler();
    }

    @Override
    public void onStart() {
        // Pairs with onStop, which releases the player: a player is rebuilt only when an asset was
        // loaded earlier.
        if (mAsset != null) {
            prepareAudioSource();
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
        cleanUp();
    }

    @Override
    public void onFinish() {
        cleanUp();

    }

    private void cleanUp() {
        if (mPlayer != null) {
            // pausePlaying runs before release so the progress loop stops and the button returns
            // to its play state; nulling the field lets the other methods see that no player
            // exists.
            pausePlaying();
            mPlayer.release();
            mPlayer = null;
        }
    }
}
