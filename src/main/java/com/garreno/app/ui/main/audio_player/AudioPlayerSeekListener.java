/*
 * Seeks the audio player fragment to the position the user drags the SeekBar to.
 */
package com.garreno.app.ui.main.audio_player;

import android.widget.SeekBar;

public final class AudioPlayerSeekListener implements SeekBar.OnSeekBarChangeListener {
    final AudioPlayerFragment fragment;

    AudioPlayerSeekListener(AudioPlayerFragment audioPlayerFragment) {
        this.fragment = audioPlayerFragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false, so moving the bar to follow playback
        // does not cause a seek in return.
        if (fromUser) {
            this.fragment.seekTo((long) progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
