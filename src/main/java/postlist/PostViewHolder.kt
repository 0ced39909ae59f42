/*
 * Binds one row of a post feed RecyclerView, and the holder serves three row kinds chosen by which
 * binding is passed in: a spacer, an empty-state message or a full post. bindPost branches on
 * itemViewType; for posts it records the id as viewed in local storage, attaches click listeners
 * that all route through the callback cast to BaseCommunityFragment, then sets each view's content
 * and visibility from the post's fields and type. Video playback is coordinated with the adapter
 * through adapter.playingPosition, the highlighted poll through adapter.currentPollId and like
 * totals through adapter.updateLikeCount. A FrameLayout made per holder is the surface handed to
 * playVideo by its view id.
 */
package postlist

import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.R
import com.garreno.app.ui.main.community.BaseCommunityFragment
import com.garreno.persistence.model.PollResult
import com.garreno.persistence.model.Post
import com.garreno.persistence.model.PostsViewRequest
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garreno.app.databinding.EmptyStateBinding
import com.garreno.app.databinding.PostBinding
import com.garreno.app.databinding.SpacerBinding
import dialogs.DialogCancelListener
import extensions.MediaUtils.dpToPx
import extensions.formatCount
import extensions.loadImage
import gallery.ImageGalleryBuilder
import extensions.openUrl
import app.logging.LogRegistry
import poll.PollAdapter

/**
 * Exactly one binding is expected to be non-null, and the root is taken in the order post, spacer,
 * empty state; with all three null the final `!!` throws while the holder is being built. Every
 * use of a non-null callback casts it to BaseCommunityFragment, so any other PostListener causes a
 * ClassCastException on the first bind or click.
 */
class PostViewHolder(
    val adapter: PostAdapter,
    private val callback: PostListener? = null,
    private val postBinding: PostBinding? = null,
    private val spacerBinding: SpacerBinding? = null,
    private val emptyStateBinding: EmptyStateBinding? = null
) : RecyclerView.ViewHolder(postBinding?.root ?: spacerBinding?.root ?: emptyStateBinding?.root!!) {

    /**
     * Created for every holder, but only attached when there is a post binding. The generated id
     * is what playVideo receives to locate the container, and saving is disabled so this view
     * takes no part in instance-state save and restore.
     */
    private val videoContainer = FrameLayout(itemView.context).apply {
        layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        id = View.generateViewId()
        isSaveEnabled = false
    }

    init {
        // Index 0 puts the container first among mediaContainer's children, so it is drawn before
        // the children already declared in the layout.
        postBinding?.mediaContainer?.addView(videoContainer, 0)
    }

    /**
     * Makes the video cover visible again. The log string is built only when at least one logger
     * is registered.
     */
    fun showCover() {
        if (LogRegistry.getLoggerCount() > 0) LogRegistry.log("cover visible $bindingAdapterPosition")
        postBinding?.cover?.visibility = View.VISIBLE
    }

    /**
     * Force-unwraps postBinding; its only caller is the FILE branch, which runs on a holder whose
     * post binding was non-null.
     */
    private fun loadPlaceholderImage() {
        postBinding!!.postImage.setImageResource(R.drawable.ic_progress_placeholder)
    }

    /**
     * Holders are recycled, so each bind re-sets every listener and sets each view's visibility on
     * both branches; otherwise state from a previously bound post would remain. The post argument
     * is ignored for spacer and empty-state rows.
     */
    fun bindPost(post: Post?) {
        // spacer row
        if (itemViewType == 1) {
            // The spacer at adapter position 0 takes the full height with no margin; every later
            // spacer wraps its content and gets a bottom margin from dpToPx(90). The params are
            // assigned back so the change is applied to the view.
            if (bindingAdapterPosition == 0) {
                spacerBinding?.root?.let {
                    val lp = it.layoutParams as RecyclerView.LayoutParams
                    lp.height = MATCH_PARENT
                    lp.bottomMargin = dpToPx(0)
                    it.layoutParams = lp
                }
            } else {
                spacerBinding?.root?.let {
                    val lp = it.layoutParams as RecyclerView.LayoutParams
                    lp.height = WRAP_CONTENT
                    lp.bottomMargin = dpToPx(90)
                    it.layoutParams = lp
                }
            }
            return
        }

        // empty state row
        if (itemViewType == 2) {
            // The empty-state row always shows these two fixed texts, whatever post is passed.
            emptyStateBinding?.waitText?.text = "Aguarde um pouco mais"
            emptyStateBinding?.emptyText?.text = "Nenhuma postagem ainda."
            return
        }

        // A null post on a post row returns here, leaving whatever the holder showed before.
        post ?: return

        // Blocked posts are hidden with GONE, but binding continues, so their listeners and
        // contents are still set.
        postBinding?.root?.visibility = if (post.blocked == true) View.GONE else View.VISIBLE

        // View tracking only happens when a callback exists and the post has an id and is not
        // already marked viewed. The stored list is read, extended and written back whole; for
        // example, stored ids [4, 7] and post 9 give [4, 7, 9], while binding post 9 again finds
        // it and writes nothing. With nothing stored, a new empty list is used.
        callback?.let {
            val fragment = it as BaseCommunityFragment
            if (post.id != null && post.has_view != true) {
                // store the post id among the viewed posts
                val viewedPostsRequest =
                    fragment.localStorage.get(PostsViewRequest::class.java, "viewed_posts") as PostsViewRequest?
                val viewedPostsList = viewedPostsRequest?.posts ?: ArrayList()
                if (!viewedPostsList.contains(post.id!!)) {
                    viewedPostsList.add(post.id!!)
                    fragment.localStorage.put(PostsViewRequest(viewedPostsList), "viewed_posts")
                }
            }
        }

        // Each listener captures this bind's post, and bindingAdapterPosition is read when the
        // click happens, not at bind time.
        itemView.setOnClickListener {
            if (callback != null) {
                (callback as BaseCommunityFragment).openPostDetail(bindingAdapterPosition, post)
            }
        }
        videoContainer.setOnClickListener {
            if (callback != null) {
                (callback as BaseCommunityFragment).openPostDetail(bindingAdapterPosition, post)
            }
        }
        // With access, any video at adapter.playingPosition is released first, then playback is
        // requested in videoContainer. Only a true result records this row as playing and hides
        // the cover; with no callback, started is null and nothing changes. Without access, the
        // fragment's restricted-post handler runs.
        postBinding?.cover?.setOnClickListener {
            if (post.action?.can_access == true) {
                if (adapter.playingPosition != null && callback != null) {
                    (callback as BaseCommunityFragment).releaseVideoIfPresent(adapter.playingPosition)
                }
                val started = if (callback != null) {
                    (callback as BaseCommunityFragment).playVideo(videoContainer.id, post)
                } else {
                    null
                }
                if (started == true) {
                    adapter.playingPosition = bindingAdapterPosition
                    postBinding?.cover?.visibility = View.GONE
                }
            } else if (callback != null) {
                (callback as BaseCommunityFragment).onRestrictedPost(post)
            }
        }

        // The call-to-action button is shown only when both title and link are non-empty;
        // INVISIBLE keeps the space it takes in the layout.
        if (!post.call_to_action_title.isNullOrEmpty() && !post.call_to_action_link.isNullOrEmpty()) {
            postBinding?.callToActionButton?.visibility = View.VISIBLE
            postBinding?.callToActionButton?.text = post.call_to_action_title
        } else {
            postBinding?.callToActionButton?.visibility = View.INVISIBLE
        }

        // The listener is attached whatever the visibility, so clicks are acted on only while the
        // button is VISIBLE.
        postBinding?.callToActionButton?.setOnClickListener { view ->
            if (view.visibility == View.VISIBLE) {
                if (post.action?.can_access != true) {
                    if (callback != null) {
                        (callback as BaseCommunityFragment).onRestrictedPost(post)
                    }
                } else if (callback != null) {
                    // The position is read on click so it reflects where the row is at that
                    // moment.
                    val position = bindingAdapterPosition
                    val fragment = callback as BaseCommunityFragment
                    if (!post.call_to_action_link.isNullOrEmpty()) {
                        fragment.requireActivity().openUrl("${post.call_to_action_link}")
                    } else {
                        fragment.openPostDetail(position, post)
                    }
                }
            }
        }
        postBinding?.menuButton?.setOnClickListener {
            // Visibility is set by item index, so it depends on the item order in
            // menu_post_options: item 0 is shown to the post's author or an admin, and items 1 to
            // 3 only to users other than the author. Clicks are then matched by item id, not by
            // index.
            val menu = PopupMenu(itemView.context, postBinding!!.menuButton)
            menu.inflate(R.menu.menu_post_options)
            menu.menu.getItem(0).isVisible =
                post.appuser_id == adapter.session.getUserId() || adapter.session.isAdmin()
            menu.menu.getItem(1).isVisible = post.appuser_id != adapter.session.getUserId()
            menu.menu.getItem(2).isVisible = post.appuser_id != adapter.session.getUserId()
            menu.menu.getItem(3).isVisible = post.appuser_id != adapter.session.getUserId()
            menu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    // Each confirmation dialog is non-cancelable, so it closes only through its
                    // buttons. The positive button gets a PostDialogClickListener holding the
                    // fragment, the post and this action's number; the negative gets a
                    // DialogCancelListener with its own number. Returning true marks the click as
                    // handled.
                    R.id.action_report_post -> {
                        if (callback != null) {
                            val fragment = callback as BaseCommunityFragment
                            MaterialAlertDialogBuilder(fragment.requireContext())
                                .setTitle("Tem certeza que deseja denunciar essa publica\u00e7\u00e3o?")
                                .setPositiveButton("Sim", PostDialogClickListener(fragment, post, 3))
                                .setNegativeButton("N\u00e3o", DialogCancelListener(11)).setCancelable(false).create().show()
                        }
                        true
                    }

                    // Same confirmation pattern, with the post passed before the fragment to
                    // PostDialogClickListener.
                    R.id.action_report_user -> {
                        if (callback != null) {
                            val fragment = callback as BaseCommunityFragment
                            MaterialAlertDialogBuilder(fragment.requireContext())
                                .setTitle("Tem certeza que deseja denunciar esse usu\u00e1rio?")
                                .setPositiveButton("Sim", PostDialogClickListener(post, fragment, 0))
                                .setNegativeButton("N\u00e3o", DialogCancelListener(8)).setCancelable(false).create().show()
                        }
                        true
                    }

                    // Same confirmation pattern, with its own numbers for both listeners.
                    R.id.action_block_user -> {
                        if (callback != null) {
                            val fragment = callback as BaseCommunityFragment
                            MaterialAlertDialogBuilder(fragment.requireContext())
                                .setTitle("Tem certeza que deseja bloquear esse usu\u00e1rio?")
                                .setPositiveButton("Sim", PostDialogClickListener(post, fragment, 1))
                                .setNegativeButton("N\u00e3o", DialogCancelListener(9)).setCancelable(false).create().show()
                        }
                        true
                    }

                    // This item is the only one whose visibility also admits admins (if it is at
                    // index 0), and it uses the fragment-first PostDialogClickListener form.
                    R.id.action_remove_post -> {
                        if (callback != null) {
                            val fragment = callback as BaseCommunityFragment
                            MaterialAlertDialogBuilder(fragment.requireContext())
                                .setTitle("Tem certeza que deseja remover essa publica\u00e7\u00e3o?")
                                .setPositiveButton("Sim", PostDialogClickListener(fragment, post, 2))
                                .setNegativeButton("N\u00e3o", DialogCancelListener(10)).setCancelable(false).create().show()
                        }
                        true
                    }

                    else -> false
                }
            }
            menu.show()
        }
        postBinding?.pollOptionsContainer?.setOnClickListener {
            if (callback != null) {
                (callback as BaseCommunityFragment).openPostDetail(bindingAdapterPosition, post)
            }
        }
        // Toggles the like on this post. The server call is made only with a callback and a
        // non-null id, but the adapter's count update and the icon change happen either way. The
        // total shown is the value updateLikeCount returns after applying +1 or -1.
        postBinding?.shareButton?.setOnClickListener {
            if (post.has_like == true) {
                if (callback != null) {
                    val fragment = callback as BaseCommunityFragment
                    post.id?.let { fragment.viewModel.unlikePost(it) }
                }
                val likes = adapter.updateLikeCount(-1, post)
                // The `!!` also smart-casts postBinding, so the next line uses it without a safe
                // call.
                postBinding!!.likesCount.text = formatCount(likes)
                postBinding.likeIcon.setImageResource(R.drawable.ic_heart_grey)
            } else {
                if (callback != null) {
                    val fragment = callback as BaseCommunityFragment
                    post.id?.let { fragment.viewModel.likePost(it) }
                }
                val likes = adapter.updateLikeCount(1, post)
                postBinding!!.likesCount.text = formatCount(likes)
                postBinding.likeIcon.setImageResource(R.drawable.ic_heart_red)
            }
        }
        postBinding?.titleArea?.setOnClickListener {
            if (callback != null) {
                (callback as BaseCommunityFragment).openUserProfile(post)
            }
        }
        postBinding?.postImage?.setOnClickListener {
            // This compares the action's type, not post.type, and is case-sensitive; a null action
            // or type compares unequal, so the tap goes to the restricted-post handler.
            if (post.action?.type.equals("IMAGE", false)) {
                if (callback != null) {
                    (callback as BaseCommunityFragment).openPostDetail(bindingAdapterPosition, post)
                }
            } else if (callback != null) {
                (callback as BaseCommunityFragment).onRestrictedPost(post)
            }
        }
        postBinding?.description?.setOnClickListener {
            if (callback != null) {
                (callback as BaseCommunityFragment).openPostDetail(bindingAdapterPosition, post)
            }
        }
        postBinding?.actionButton?.setOnClickListener {
            if (callback != null) {
                (callback as BaseCommunityFragment).onRestrictedPost(post)
            }
        }

        // Set on every bind so a recycled row never keeps a stamp; with no appuser the icon is
        // GONE.
        postBinding?.authorStampIcon?.visibility = if (post.appuser?.stamp.isNullOrEmpty()) View.GONE else View.VISIBLE
        post.appuser?.let { user ->
            postBinding?.authorName?.text = user.name
            // A null image URL reaches loadImage as the string "null" through the template, so the
            // placeholder is expected to cover it.
            postBinding?.authorAvatar?.loadImage("${user.image}", placeholder = R.drawable.user_placeholder)
            if (!user.stamp.isNullOrEmpty())
                postBinding?.authorStampIcon?.loadImage(user.stamp ?: "", ImageView.ScaleType.FIT_CENTER)
        }

        // A null ago value is shown as the text "null" through the template.
        postBinding?.timeAgo?.text = "${post.ago}"

        val lastComment = post.last_comment
        // The stamp visibility is decided before the null check, so it is GONE when there is no
        // last comment.
        postBinding?.commentStampIcon?.visibility = if (lastComment?.appuser?.stamp.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (lastComment == null) {
            postBinding?.commentBlock?.visibility = View.GONE
        } else {
            // Any null part of the comment's user leaves its field empty, except the image
            // templates, which pass "null".
            val commentUser = lastComment.appuser
            postBinding?.commentBlock?.visibility = View.VISIBLE
            postBinding?.commentAvatar?.loadImage("${commentUser?.image}", placeholder = R.drawable.ic_user_avatar)
            postBinding?.commentText?.text = lastComment.comment
            postBinding?.commentAuthorName?.text = commentUser?.name
            postBinding?.commentAgo?.text = lastComment.ago
            if (!commentUser?.stamp.isNullOrEmpty())
                postBinding?.commentStampIcon?.loadImage(commentUser?.stamp ?: "", ImageView.ScaleType.FIT_CENTER)
            postBinding?.commentLevelIcon?.loadImage("${commentUser?.gamification?.level_image}", ImageView.ScaleType.FIT_CENTER)
        }

        // The label is hidden when its text is null or empty, and its text is set in both cases.
        postBinding?.accessLabel?.visibility = if (post.label_can_access.isNullOrEmpty()) View.GONE else View.VISIBLE
        postBinding?.accessLabel?.text = post.label_can_access

        // For example, a VIDEO post without can_access == true shows the action button, the same
        // post with access hides it, and IMAGE, POLL or TEXT posts never show it.
        val isActionVisible =
            post.action?.can_access != true && (post.type == "FILE" || post.type == "VIDEO")
        postBinding?.actionButton?.visibility = if (isActionVisible) View.VISIBLE else View.GONE

        postBinding?.liveBadge?.visibility = if (post.is_live == true) View.VISIBLE else View.GONE
        // Null counts are shown as 0.
        postBinding?.viewsCount?.text = formatCount(post.views_count ?: 0)
        postBinding?.likesCount?.text = formatCount(post.likes_count ?: 0)

        if (post.has_like == true)
            postBinding?.likeIcon?.setImageResource(R.drawable.ic_heart_red)
        else
            postBinding?.likeIcon?.setImageResource(R.drawable.ic_heart_grey)

        postBinding?.commentsCount?.text = formatCount(post.comments_count ?: 0)

        if (post.has_comment == true)
            postBinding?.commentIcon?.setImageResource(R.drawable.ic_comment_blue)
        else
            postBinding?.commentIcon?.setImageResource(R.drawable.ic_comment)

        // Makes links inside the description clickable. Taps elsewhere on the description reach
        // its click listener, which opens the detail.
        postBinding?.description?.movementMethod = LinkMovementMethod.getInstance()

        if (post.desc.isNullOrEmpty()) {
            postBinding?.description?.visibility = View.GONE
        } else {
            postBinding?.description?.visibility = View.VISIBLE
            postBinding?.description?.text = post.desc
        }

        val gamification = post.appuser?.gamification
        // Text and icon hide independently: a level with no image shows only the text.
        postBinding?.levelText?.visibility = if (gamification?.level.isNullOrEmpty()) View.GONE else View.VISIBLE
        postBinding?.levelText?.text = gamification?.level

        postBinding?.levelIcon?.visibility = if (gamification?.level_image.isNullOrEmpty()) View.GONE else View.VISIBLE
        postBinding?.levelIcon?.loadImage("${gamification?.level_image}", ImageView.ScaleType.FIT_CENTER)

        // Visibility by type: TEXT hides the whole media container; IMAGE and FILE show postImage;
        // VIDEO shows the player, cover and container; POLL shows the poll views and hides
        // timeAgo, pollOptionsContainer and pollSummary. A null or unknown type keeps
        // mediaContainer visible but hides every type-specific view.
        val type = post.type
        postBinding?.mediaContainer?.visibility = if (type != "TEXT") View.VISIBLE else View.GONE
        postBinding?.postImage?.visibility = if (type == "IMAGE" || type == "FILE") View.VISIBLE else View.GONE
        postBinding?.videoPlayer?.visibility = if (type == "VIDEO") View.VISIBLE else View.GONE
        postBinding?.cover?.visibility = if (type == "VIDEO") View.VISIBLE else View.GONE
        postBinding?.pollList?.visibility = if (type == "POLL") View.VISIBLE else View.GONE
        postBinding?.pollVotesText?.visibility = if (type == "POLL") View.VISIBLE else View.GONE
        // Highlighted only when this poll's id equals the adapter's currentPollId; the POLL branch
        // below applies the same rule again.
        postBinding?.pollActive?.visibility = if (type == "POLL" && post.id == adapter.currentPollId) View.VISIBLE else View.GONE
        postBinding?.timeAgo?.visibility = if (type != "POLL") View.VISIBLE else View.GONE
        postBinding?.pollOptionsContainer?.visibility = if (type != "POLL") View.VISIBLE else View.GONE
        postBinding?.pollSummary?.visibility = if (type != "POLL") View.VISIBLE else View.GONE
        videoContainer.visibility = if (type == "VIDEO") View.VISIBLE else View.GONE

        // Types other than these four receive only the visibility setup above.
        when (post.type) {
            "IMAGE" -> {
                postBinding?.postImage?.scaleType = ImageView.ScaleType.FIT_CENTER
                postBinding?.postImage?.let {
                    // IMAGE uses a square ratio and FILE 16:9; both set it on every bind, since a
                    // recycled holder may carry the other ratio.
                    val imageLayoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                    imageLayoutParams.dimensionRatio = "1:1"
                    it.layoutParams = imageLayoutParams
                }
                if (callback != null) {
                    // A new gallery builder is attached on every bind; its listener opens the
                    // detail for the row's position at the time it fires.
                    val builder = ImageGalleryBuilder((callback as BaseCommunityFragment).requireActivity())
                    builder.setListener {
                        (callback as BaseCommunityFragment).openPostDetail(bindingAdapterPosition, post)
                    }
                    builder.setTarget(postBinding?.postImage)
                    builder.attach()
                }
                // Queued on the view's message queue, so the load runs after this bind returns and
                // the new ratio has been applied.
                postBinding?.postImage?.post {
                    postBinding!!.postImage.loadImage(
                        "${post.image}",
                        ImageView.ScaleType.FIT_CENTER,
                        R.drawable.ic_image_placeholder
                    )
                }
            }

            "FILE" -> {
                postBinding?.postImage?.scaleType = ImageView.ScaleType.CENTER_CROP
                postBinding?.postImage?.let {
                    val thumbLayoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                    thumbLayoutParams.dimensionRatio = "16:9"
                    it.layoutParams = thumbLayoutParams
                }
                // Re-asserts values the type rules above already set for FILE.
                postBinding?.mediaContainer?.visibility = View.VISIBLE
                postBinding?.pollActive?.visibility = View.GONE
                // FILE rows show only a progress placeholder; the post's own image is never
                // loaded.
                postBinding?.postImage?.post { loadPlaceholderImage() }
            }

            "POLL" -> {
                postBinding?.pollActive?.visibility = if (adapter.currentPollId == post.id) View.VISIBLE else View.GONE
                // For example, votesCount 0 shows the zero_vote string, and 3 uses the plural form
                // for quantity 3 with 3 as the format argument; a null count hides the text.
                val votes = post.poll?.votesCount
                postBinding?.pollVotesText?.visibility = if (votes != null) View.VISIBLE else View.GONE
                votes?.let {
                    postBinding?.pollVotesText?.text = if (it == 0) {
                        itemView.context.getString(R.string.zero_vote)
                    } else {
                        itemView.context.resources.getQuantityString(R.plurals.text_poll_votes_count, it, it)
                    }
                }

                val poll = post.poll
                if (poll != null) {
                    val pollId = post.id
                    if (pollId != null) {
                        // A new PollAdapter is created on every bind, with a listener holding the
                        // post, this holder and the feed adapter, and post.hasVote as its voted
                        // flag.
                        val listener = PollVoteListener(post, this, adapter)
                        val voted = post.hasVote
                        val pollAdapter = PollAdapter(listener, voted)
                        postBinding?.pollList?.layoutManager =
                            LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
                        postBinding?.pollList?.adapter = pollAdapter
                        // Results are copied into a new list, so the list given to submitList is
                        // not the post's own; with null results nothing is submitted.
                        val results = poll.result
                        if (results != null) {
                            val filtered = ArrayList<PollResult>()
                            filtered.addAll(results)
                            pollAdapter.submitList(filtered)
                        }
                    }
                }
            }

            "VIDEO" -> {
                // Only the thumbnail is loaded here; playback starts when the cover is tapped.
                postBinding?.videoThumbnail?.loadImage("${post.thumb}", placeholder = R.drawable.ic_video_placeholder)
            }
        }
    }

}
