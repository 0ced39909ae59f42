/*
 * Plays one story's video in an ExoPlayer shown through a StyledPlayerView, drawing a black
 * backdrop first and its other parts from StoriesExoPlayerSingletons. A player is built and
 * prepared for each url, and a listener tracks buffering, the end of playback and errors. The
 * player is released when it leaves composition or the url changes. Whether it plays follows the
 * playing flag.
 */
package br.com.alvebex.stories.ui.views.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import br.com.alvebex.stories.ui.views.loading.LoadingDialogKt
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView

/** The player's parts held once in StoriesExoPlayerSingletons: backdrop, loading, error and missing video. */
val playerBackdrop: @Composable () -> Unit = { Box(Modifier.fillMaxSize().background(Color.Black)) }
val playerLoading: @Composable () -> Unit = { LoadingDialogKt.LoadingDialog(null, 0f, 0f, 0f, 0f, 0f, 0f, androidx.compose.runtime.currentComposer, 0, 127) }
val playerError: @Composable () -> Unit = { Text("Não foi possível reproduzir o vídeo", color = Color.White, modifier = Modifier.padding(16.dp)) }
val playerMissing: @Composable () -> Unit = { Text("Story indisponível", color = Color.White, modifier = Modifier.padding(16.dp)) }

/**
 * A story's video: it plays while its page is the current one, with the loading dialog while it
 * buffers; its end hands on to the next story, an error shows its message.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun StoriesExoPlayer(url: String?, playing: Boolean, onEnded: () -> Unit) {
    fun part(lambda: Any) = lambda as @Composable () -> Unit
    part(StoriesExoPlayerSingletons.playerBackdrop)()
    // A null or empty url shows the missing message and returns before any player is built.
    if (url.isNullOrEmpty()) {
        part(StoriesExoPlayerSingletons.playerMissing)()
        return
    }
    val context = LocalContext.current
    val player = remember(url) { ExoPlayer.Builder(context).build().apply { setMediaItem(MediaItem.fromUri(url)); prepare() } }
    // Starts true so the loading dialog shows before the first state change arrives.
    var buffering by remember(url) { mutableStateOf(true) }
    var failed by remember(url) { mutableStateOf(false) }
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                buffering = state == Player.STATE_BUFFERING
                // The end hands over to the caller's onEnded; in StoryGroup that is its next step.
                if (state == Player.STATE_ENDED) onEnded()
            }

            override fun onPlayerError(error: PlaybackException) {
                // Cleared so the loading dialog doesn't stay up over the error message.
                buffering = false
                failed = true
            }
        }
        player.addListener(listener)
        // Removing the listener and releasing the player here frees each player when its url
        // changes or this composable goes away.
        onDispose {
            player.removeListener(listener)
            player.release()
        }
    }
    // Leaving the page only pauses the player; the effect above releases it.
    LaunchedEffect(playing) { player.playWhenReady = playing }
    AndroidView({ StyledPlayerView(it).apply { useController = false; this.player = player } }, Modifier.fillMaxSize())
    // The loading dialog shows only while this is the page being watched.
    if (buffering && playing) part(StoriesExoPlayerSingletons.playerLoading)()
    if (failed) part(StoriesExoPlayerSingletons.playerError)()
}
