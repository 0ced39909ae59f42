/*
 * Binds one lesson-detail row: name, description, type and duration, status icon, rating, score,
 * and a bar of action buttons. The buttons' visibility depends on login, attachments, download
 * status and the adapter's favourite state. Clicks on the bar go to static companion handlers,
 * which take the holder explicitly and call its fragment cast to LessonDetailFragment, so a null
 * fragment makes each of those actions a no-op. The favourite controls read the state kept in the
 * adapter, and onMarkSeenClick redraws the finish button and status icon itself before telling the
 * fragment.
 */
package lessondetail

import com.garreno.app.R

import android.text.method.LinkMovementMethod
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import lessondetail.LessonDetailAdapter.FavoriteRequestState
import com.garreno.app.ui.lesson.lesson_detail.LessonDetailFragment
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.LessonDetailItem
import app.utils.LessonStatusIcons
import com.garreno.app.databinding.LessonDetailBinding
import strings.StringUtils

class LessonDetailViewHolder(
    private val adapter: LessonDetailAdapter,
    private val fragment: LessonDetailListener?,
    private val binding: LessonDetailBinding
) : RecyclerView.ViewHolder(binding.root) {

    companion object {
        @JvmStatic
        fun onFavoriteClick(item: LessonDetailItem, adapter: LessonDetailAdapter, holder: LessonDetailViewHolder) {
            val lesson = item.lesson
            val id = lesson?.id ?: return
            // Dispatches on the ordinal of the current favorite state
            when (adapter.getFavoriteState().ordinal) {
                1 -> {
                    (holder.fragment as LessonDetailFragment?)?.run {
                        favoriteController().add(id.toString())
                    }
                }
                2, 3 -> {
                    (holder.fragment as LessonDetailFragment?)?.run {
                        favoriteController().remove(id.toString())
                    }
                }
                else -> Unit
            }
        }

        @JvmStatic
        fun onNotebookClick(holder: LessonDetailViewHolder) {
            (holder.fragment as LessonDetailFragment?)?.openNotebook()
        }

        @JvmStatic
        fun onDownloadClick(item: LessonDetailItem, lesson: Lesson?, holder: LessonDetailViewHolder) {
            val downloadStatus = item.downloadItem?.download_status
            // The statuses 0 and 1, which isDownloadActive treats as active, block a second start,
            // while a null status lets the download go ahead.
            if (lesson == null || downloadStatus == 1 || downloadStatus == 0) return
            (holder.fragment as LessonDetailFragment?)?.startDownload(lesson)
        }

        @JvmStatic
        fun onMaterialsClick(lesson: Lesson?, holder: LessonDetailViewHolder) {
            lesson ?: return
            (holder.fragment as LessonDetailFragment?)?.openMaterials(lesson)
        }

        @JvmStatic
        fun onRateClick(lesson: Lesson?, holder: LessonDetailViewHolder) {
            lesson ?: return
            (holder.fragment as LessonDetailFragment?)?.rateLesson(lesson)
        }

        @JvmStatic
        fun onMarkSeenClick(lesson: Lesson?, holder: LessonDetailViewHolder) {
            lesson ?: return
            // A lesson that is already seen returns early, so markSeen is not sent again.
            if (lesson.lesson_seen == true) return

            // A copy with lesson_seen set drives the redraw, and the item's own lesson object is
            // left as it was.
            holder.updateActions(lesson.copy(lesson_seen = true))
            holder.binding.lessonImage.setImageResource(
                LessonStatusIcons.getStatusIconRes(lesson.copy(lesson_seen = true), false)
            )
            (holder.fragment as LessonDetailFragment?)?.markSeen()
        }

        /**
         * Status 0 or 1 counts as active, and no download item gives null and therefore false.
         */
        private fun isDownloadActive(item: LessonDetailItem): Boolean {
            val status = item.downloadItem?.download_status
            return status == 1 || status == 0
        }
    }

    fun bind(item: LessonDetailItem) {
        // A row whose item has no lesson keeps showing whatever it was last bound with.
        val lesson = item.lesson ?: return

        binding.lessonName.text = lesson.name

        binding.lessonDescription.let { descriptionView ->
            descriptionView.movementMethod = LinkMovementMethod.getInstance()
            val hasDescription = !lesson.description.isNullOrEmpty()
            val visibility = if (hasDescription) View.VISIBLE else View.GONE
            descriptionView.visibility = visibility
            // The label and the text are hidden together, so an empty description leaves no
            // heading behind.
            binding.descriptionLabel.visibility = visibility
            if (hasDescription) {
                descriptionView.setText(lesson.description)
            }
        }

        binding.lessonType.text = lesson.run {
            if (durationInMin.isNotEmpty()) {
                // An empty duration shows the type alone, without the separator.
                StringUtils.joinWith(lessonType, " - ", durationInMin)
            } else {
                lessonType
            }
        }

        binding.lessonImage.setImageResource(LessonStatusIcons.getStatusIconRes(lesson, false))

        item.lesson?.ratingAvg?.let { rating ->
            if (adapter.getAccessManager().isRatingEnabled()) {
                binding.ratingLayout.apply {
                    visibility = View.VISIBLE
                    // The average is shown with a comma as the decimal mark, so 4.5 appears as
                    // 4,5.
                    text = rating.toString().replace(".", ",")
                }
            }
        }

        lesson.scoreStr?.let { scoreStr ->
            if (adapter.getAccessManager().isGamificationEnabled()) {
                binding.txtGamificationInfo.apply {
                    text = scoreStr
                    visibility = View.VISIBLE
                }
            }
        }

        val isLoggedIn = adapter.getSessionManager().isLoggedIn()
        val hasAttachments = !item.lesson?.attachments.isNullOrEmpty()

        binding.layActions.apply {
            // The bar shows whenever one of its buttons can apply: logged-in users get add, rate
            // and notebook, and anyone gets materials when attachments exist.
            root.visibility = if (isLoggedIn || hasAttachments) View.VISIBLE else View.GONE
            btMaterials.visibility = if (hasAttachments) View.VISIBLE else View.GONE
            btAddToMyList.visibility = if (isLoggedIn) View.VISIBLE else View.GONE
            btRate.visibility = if (isLoggedIn) View.VISIBLE else View.GONE
            btNotebook.visibility = if (isLoggedIn) View.VISIBLE else View.GONE
            btDownload.visibility = if (adapter.canDownload(item)) View.VISIBLE else View.GONE

            // Sets the finish button from the current lesson before the click handlers are
            // attached below.
            updateActions(item.lesson)

            if (isLoggedIn) {
                item.lesson?.let {
                    if (it.rating == null) {
                        imgRate.setImageResource(R.drawable.ic_star_disable)
                    } else {
                        imgRate.setImageResource(R.drawable.ic_star)
                    }
                }

                // Exactly one favourite indicator shows for each state: LOADING shows the spinner,
                // NORMAL shows the add icon, and FAVORITE or INITIAL_FAVORITE shows the check
                // animation.
                loading.visibility = if (adapter.getFavoriteState() == FavoriteRequestState.LOADING) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                imgAdd.visibility = if (adapter.getFavoriteState() == FavoriteRequestState.NORMAL) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                if (adapter.getFavoriteState() == FavoriteRequestState.FAVORITE ||
                    adapter.getFavoriteState() == FavoriteRequestState.INITIAL_FAVORITE) {
                    checkAnimation.visibility = View.VISIBLE
                    // INITIAL_FAVORITE jumps straight to the last frame without playing, while
                    // FAVORITE plays from frame 0 with a FavoriteAnimatorListener attached.
                    if (adapter.getFavoriteState() == FavoriteRequestState.INITIAL_FAVORITE) {
                        checkAnimation.progress = 1f
                    } else {
                        checkAnimation.progress = 0f
                        checkAnimation.addAnimatorListener(FavoriteAnimatorListener(adapter))
                        checkAnimation.playAnimation()
                    }
                } else {
                    checkAnimation.visibility = View.GONE
                }

                item.lesson?.let {
                    if (it.annotation == null) {
                        imgAnnotation.setImageResource(R.drawable.ic_notebook)
                    } else {
                        imgAnnotation.setImageResource(R.drawable.ic_bookmark)
                    }
                }

                btDownload.visibility = if (adapter.canDownload(item)) View.VISIBLE else View.GONE
                // While the status is 0 or 1, the progress indicator replaces the download icon.
                downloadProgress.visibility = if (isDownloadActive(item)) View.VISIBLE else View.GONE
                imgDownload.visibility = if (isDownloadActive(item)) View.GONE else View.VISIBLE
            }

            // Listeners are set on every bind, so they capture this bind's item and lesson and
            // replace those from the row's earlier binding.
            btDownload.setOnClickListener { onDownloadClick(item, lesson, this@LessonDetailViewHolder) }
            btNotebook.setOnClickListener { onNotebookClick(this@LessonDetailViewHolder) }
            btFinish.setOnClickListener { onMarkSeenClick(lesson, this@LessonDetailViewHolder) }
            btAddToMyList.setOnClickListener { onFavoriteClick(item, adapter, this@LessonDetailViewHolder) }
            btMaterials.setOnClickListener { onMaterialsClick(lesson, this@LessonDetailViewHolder) }
            btRate.setOnClickListener { onRateClick(lesson, this@LessonDetailViewHolder) }
        }
    }

    /**
     * The finish button needs both the access flag and a lesson. Its icon shows the green check
     * only when lesson_seen is true, and a null flag counts as unseen.
     */
    private fun updateActions(lesson: Lesson?) {
        binding.layActions.apply {
            btFinish.visibility = if (adapter.getAccessManager().isLessonFinishEnabled() && lesson != null) {
                View.VISIBLE
            } else {
                View.GONE
            }

            imgFinish.setImageResource(
                if (lesson?.lesson_seen == true) R.drawable.green_check
                else R.drawable.icn_lesson_avancement
            )
        }
    }
}
