package com.garreno.app.ui.stories.preview;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.J_2;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.List;

/**
 * Every Player.Listener callback declared here is final and passes this listener and its arguments
 * unchanged to a static method of J_2. Subclasses cannot override these. onPlaybackStateChanged
 * and onPlayerError are not declared here, so a subclass may still override them.
 */
abstract class ForwardingPlayerListener implements Player.Listener {
    /**
     * Player.Listener declares two onCues overloads, one taking a CueGroup and one taking a List.
     * Both are final here, so a subclass can handle neither.
     */
    @Override
    public final void onCues(CueGroup cueGroup) {
        J_2.d(this, cueGroup);
    }

    /**
     * As with onCues, both the single-argument form and the form with old and new positions are
     * final.
     */
    @Override
    public final void onPositionDiscontinuity(int reason) {
        J_2.x(this, reason);
    }

    @Override
    public final void onCues(List list) {
        J_2.e(this, list);
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        J_2.y(this, oldPosition, newPosition, reason);
    }

    public ForwardingPlayerListener() {}

    @Override
    public final void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        J_2.a(this, audioAttributes);
    }

    @Override
    public final void onAudioSessionIdChanged(int audioSessionId) {
        J_2.b(this, audioSessionId);
    }

    @Override
    public final void onAvailableCommandsChanged(Player.Commands commands) {
        J_2.c(this, commands);
    }

    @Override
    public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        J_2.f(this, deviceInfo);
    }

    @Override
    public final void onDeviceVolumeChanged(int volume, boolean muted) {
        J_2.g(this, volume, muted);
    }

    /**
     * The player calls onEvents after the individual callbacks for the same batch. It receives the
     * player itself, which is passed on as given.
     */
    @Override
    public final void onEvents(Player player, Player.Events events) {
        J_2.h(this, player, events);
    }

    @Override
    public final void onIsLoadingChanged(boolean isLoading) {
        J_2.i(this, isLoading);
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        J_2.j(this, isPlaying);
    }

    /**
     * onLoadingChanged and onIsLoadingChanged report the same loading state and are both final.
     */
    @Override
    public final void onLoadingChanged(boolean isLoading) {
        J_2.k(this, isLoading);
    }

    @Override
    public final void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        J_2.l(this, maxSeekToPreviousPositionMs);
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
        J_2.m(this, mediaItem, reason);
    }

    @Override
    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        J_2.n(this, mediaMetadata);
    }

    @Override
    public final void onMetadata(Metadata metadata) {
        J_2.o(this, metadata);
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        J_2.p(this, playWhenReady, reason);
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        J_2.q(this, playbackParameters);
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        J_2.s(this, playbackSuppressionReason);
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackException playbackException) {
        J_2.u(this, playbackException);
    }

    /**
     * onPlayerStateChanged combines playWhenReady with playbackState. Because it is final, a
     * subclass sees playback state changes only through onPlaybackStateChanged.
     */
    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        J_2.v(this, playWhenReady, playbackState);
    }

    @Override
    public final void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        J_2.w(this, mediaMetadata);
    }

    @Override
    public final void onRenderedFirstFrame() {
        J_2.z(this);
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
        J_2.A(this, repeatMode);
    }

    @Override
    public final void onSeekBackIncrementChanged(long seekBackIncrementMs) {
        J_2.B(this, seekBackIncrementMs);
    }

    @Override
    public final void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
        J_2.C(this, seekForwardIncrementMs);
    }

    @Override
    public final void onSeekProcessed() {
        J_2.D(this);
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        J_2.E(this, shuffleModeEnabled);
    }

    @Override
    public final void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        J_2.F(this, skipSilenceEnabled);
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {
        J_2.G(this, width, height);
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, int reason) {
        J_2.H(this, timeline, reason);
    }

    @Override
    public final void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionParameters) {
        J_2.I(this, trackSelectionParameters);
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
        J_2.J(this, tracks);
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
        J_2.K(this, videoSize);
    }

    @Override
    public final void onVolumeChanged(float volume) {
        J_2.L(this, volume);
    }
}
