/*
 * Turns playback positions into progress steps for the video fragment. It saves a step only when
 * it differs from the saved one. Past 80 percent it requests a reload and marks the lesson
 * completed.
 */
package com.garreno.app.ui.main.exoplayer_video;

import lessondetail.VideoPlaybackController;

import listeners.PlaybackProgressListener;

import extensions.MediaUtils;

import kotlin.math.MathKt;

import com.google.android.exoplayer2.Player;

public final class ExoPlayerProgressListener implements PlaybackProgressListener {
    final ExoPlayerVideoFragment fragment;

    ExoPlayerProgressListener(ExoPlayerVideoFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * @param progress current playback position in milliseconds
     */
    @Override
    public final void onProgress(long progress) {
        ExoPlayerVideoFragment exoFragment = fragment;
        if (exoFragment.getLesson() == null) return;
        Player player = exoFragment.getPlayer();
        long duration = player == null ? 0L : player.getDuration();
        // A missing player gives 0, so progress is ignored until a positive duration is known.
        if (duration <= 0L) return;
        float rawProgress = (float) progress / duration * 100f;
        // 48600 ms of 60000 gives 81.0, which rounds to 81.
        int percentage = MathKt.roundToInt(rawProgress);
        int progressStep = MediaUtils.toProgressStep(percentage);
        boolean stepChanged = progressStep != exoFragment.getSavedIndex();
        int progressSeconds = (int) (progress / 1000L);
        // Saving only on a step change keeps frequent ticks within the same step from writing the
        // same progress again.
        if (stepChanged) {
            exoFragment.setSavedIndex(progressStep);
            VideoPlaybackController videoPlaybackController = exoFragment.getMediaInterface();
            if (videoPlaybackController != null) {
                videoPlaybackController.saveProgress(progressStep, progressSeconds, false);
            }
        }
        // 80 itself does not qualify, and the isReloadRequested check skips this block once a
        // reload has been requested.
        if (percentage > 80 && !exoFragment.isReloadRequested()) {
            exoFragment.requestReload();
            VideoPlaybackController videoPlaybackController = exoFragment.getMediaInterface();
            if (videoPlaybackController != null) {
                videoPlaybackController.markCompleted();
            }
        }
    }
}
