/*
 * Runs the stories viewer. The activity reads its arguments, watches running so that
 * ActivityFinisher can act on it, and sets StoriesScreen as its content. StoriesScreen pages
 * through the groups and gives each page a current flag. StoryGroup walks its stories, timing
 * images and letting videos run to their end, and calls back when its last story is done. The
 * screen then scrolls to the next group or, after the last, calls onEnd, which sets running to
 * false.
 */
package br.com.alvebex.stories

import android.os.Bundle
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.lifecycleScope
import br.com.alvebex.stories.ui.views.PageIndexCollector
import br.com.alvebex.stories.ui.views.loading.LoadingDialogKt
import br.com.alvebex.stories.ui.views.player.StoriesExoPlayer
import coil.load
import com.garreno.app.ui.stories.model.Stories
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import stories.StoriesActivityArgs

/** The band behind the group's name, held once in StoriesActivitySingletons. */
val storiesNameBand: @Composable () -> Unit = { Box(Modifier.fillMaxWidth().height(56.dp).background(Color(0x99000000))) }

/**
 * The stories viewer: the feed's groups from the one tapped (StoriesActivityArgs), each story of a
 * group shown for its seconds (a video to its end) or until a tap, then the next group; after the
 * last one the viewer closes.
 */
class StoriesActivity : ComponentActivity() {

    /** False once the last story is done: ActivityFinisher then closes the viewer. */
    val running = MutableStateFlow(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras fall back to an empty Bundle, so fromBundle is always called with a
        // bundle.
        val args = StoriesActivityArgs.fromBundle(intent.extras ?: Bundle())
        // Collected in lifecycleScope, so the watch stops when the activity's lifecycle ends.
        lifecycleScope.launch { running.collect(ActivityFinisher(this@StoriesActivity)) }
        setContent { StoriesScreen(args.storiesGroup.toList(), args.startGroupPosition) { running.value = false } }
    }
}

@Composable
fun StoriesScreen(groups: List<Stories>, start: Int, onEnd: () -> Unit) {
    val pager = rememberPagerState(initialPage = start) { groups.size }
    val scope = rememberCoroutineScope()
    HorizontalPager(state = pager, modifier = Modifier.fillMaxSize().background(Color.Black)) { page ->
        val current = remember { mutableStateOf(false) }
        // Keyed on page, so each page starts its own watch of the pager's current page and feeds
        // it, with this page's index, through PageIndexCollector into current.
        LaunchedEffect(page) { snapshotFlow { pager.currentPage }.collect(PageIndexCollector(page, current)) }
        StoryGroup(groups[page], current.value) {
            // Example: with 3 groups, the end of page 1 scrolls to page 2, and the end of page 2
            // calls onEnd.
            if (page + 1 < groups.size) scope.launch { pager.animateScrollToPage(page + 1) } else onEnd()
        }
    }
}

/** A group's stories one after the other while its page is the current one; a tap skips to the next. */
@Suppress("UNCHECKED_CAST")
@Composable
fun StoryGroup(group: Stories, current: Boolean, onGroupEnd: () -> Unit) {
    val items = group.stories.orEmpty()
    var index by remember { mutableStateOf(0) }
    // Example: with 3 stories, index 2 is the last, so next calls onGroupEnd instead of moving on;
    // a tap on the box does the same.
    val next: () -> Unit = { if (index + 1 < items.size) index++ else onGroupEnd() }
    Box(Modifier.fillMaxSize().testTag("story").clickable { next() }) {
        val story = items.getOrNull(index)
        if (story?.type == "VIDEO") {
            StoriesExoPlayer(story.url, current, next)
        } else if (story != null) {
            // Keyed on index, so each new image story starts out loading again.
            var loading by remember(index) { mutableStateOf(true) }
            AndroidView({ ImageView(it).apply { scaleType = ImageView.ScaleType.FIT_CENTER } }, Modifier.fillMaxSize()) {
                it.load(story.url) { listener(onSuccess = { _, _ -> loading = false }, onError = { _, _ -> loading = false }) }
            }
            if (loading && current) LoadingDialogKt.LoadingDialog(null, 0f, 0f, 0f, 0f, 0f, 0f, androidx.compose.runtime.currentComposer, 0, 127)
            // Restarts whenever the page becomes current or the story changes, and is cancelled
            // when either changes, so a page scrolled away stops its timer. A duration of 8 waits
            // 8000 ms; a null one waits 5000 ms.
            LaunchedEffect(current, index) {
                if (current) {
                    delay((story.duration ?: 5) * 1000L)
                    next()
                }
            }
        } else {
            // A group with no stories ends as soon as its page is current.
            LaunchedEffect(current) { if (current) onGroupEnd() }
        }
        (StoriesActivitySingletons.storiesNameBand as @Composable () -> Unit)()
        Text(group.name.orEmpty(), color = Color.White, modifier = Modifier.padding(16.dp))
    }
}
