/*
 * Draws one lesson row from a Lesson and its optional DownloadItem. The row's position sets its
 * border and top line, while the lesson's waiting state, the access manager's login, subscription
 * and premium checks, and the download status decide which icons, texts and bars are shown. Clicks
 * go to the adapter's listener, and the action icon goes through openLesson, which ignores taps
 * while a download is in progress.
 */
package app.productdetail.list

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.databinding.LessonItemBinding
import extensions.loadImage
import app.utils.LessonStatusIcons
import com.garreno.app.R
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.model.Lesson

class LessonViewHolder(val adapter: LessonAdapter, private val binding: LessonItemBinding) :
    RecyclerView.ViewHolder(binding.root)
{
    companion object {
        const val DEFAULT_VALUE = 0
        /**
         * Ignores the tap while the progress bar is visible, which bindLesson does for download
         * status 0 or 1.
         */
        fun openLesson(holder: LessonViewHolder, adapter: LessonAdapter, item: Lesson) {
            //prevent click if download progress is visible
            if (holder.binding.downloadProgress.visibility != View.VISIBLE) {
                adapter.listener?.openLesson(item, adapter.product, adapter.module)
            }
        }

    }

    fun bindLesson(lesson: Lesson?, downloadItem: DownloadItem?) {
        if (lesson == null) {
            return
        }
        // The tag holds the row position at bind time.
        binding.root.tag = this.bindingAdapterPosition
        // Every row but the last gets the plain border; with 3 lessons, positions 0 and 1 get
        // custom_lesson_border and position 2 gets custom_lesson_border_last.
        binding.root.setBackgroundResource(if (this.bindingAdapterPosition < (adapter.lessons?.size ?: 0) - 1) R.drawable.custom_lesson_border else R.drawable.custom_lesson_border_last)
        // The first row has no line above it.
        binding.topLine.visibility = if (this.bindingAdapterPosition > 0) View.VISIBLE else View.GONE

        // lesson name
        binding.title.text = lesson.name
        val imageUrl = lesson.thumb
        // A null or empty thumb hides the whole image container rather than leaving an empty slot.
        if (imageUrl.isNullOrEmpty()) {
            binding.thumbContainer.visibility = View.GONE
        } else {
            binding.thumbContainer.visibility = View.VISIBLE
            binding.lessonImg.loadImage(
                lesson.thumb.toString(),
                placeholder = R.drawable.microsoft_loading
            )
        }
        // Waiting lessons get a grey title; the same grey is used below for the rating and type
        // texts.
        binding.title.setTextColor(ContextCompat.getColor(
            binding.root.context,
            if (lesson.isWaiting) R.color.color_gray_2 else R.color.lesson_title))
        //lesson status icon
        binding.statusIcon.setImageResource(if (lesson.action?.type == "WAITING") R.drawable.progression_waiting else R.drawable.icn_lesson_avancement)

        val action = lesson.action
        binding.statusIcon.visibility = if (LessonStatusIcons.isStatusIconVisible(lesson)) View.VISIBLE else View.GONE
        //download icon
        binding.downloadIcon.visibility = if(lesson.hasDownload() && adapter.getAccessManager().loggedIn()) View.VISIBLE else View.GONE
        //action icon
        var actionIconVisible = if (adapter.getAccessManager().getSubscription().isActive() && !lesson.isQuiz())
            // The icon is shown only with an active subscription on a non-quiz lesson. Then no
            // download item or status -1 gives VISIBLE, status 0 or 1 gives INVISIBLE (it keeps
            // its space while the progress bar shows), and any other status, such as 4, gives
            // GONE.
            if(downloadItem != null && downloadItem.download_status != -1)
                if(downloadItem.download_status == 1 || downloadItem.download_status == 0)
                    View.INVISIBLE
                else
                    View.GONE
            else
                View.VISIBLE
        else
            View.GONE
        // The progress bar below shows for the same statuses 0 and 1, and the error icon only for
        // status 4.
        binding.actionIcon.visibility = actionIconVisible

        //progress bar
        binding.downloadProgress.visibility = if (downloadItem?.download_status == 1 || downloadItem?.download_status == 0) View.VISIBLE else View.GONE
        //error icon
        binding.errorIcon.visibility = if(downloadItem?.download_status == 4) View.VISIBLE else View.GONE

        //lesson type icon
        binding.typeIcon.setImageResource(LessonStatusIcons.getStatusIconRes(lesson, (action?.type == "WAITING")))

        // The duration is appended when it is not empty, so type "Video" with duration "12" shows
        // "Video - 12".
        val estimatedTimeMin = lesson.durationInMin
        var lessonType = lesson.lessonType
        if (estimatedTimeMin.isNotEmpty()) {
            lessonType = "$lessonType - $estimatedTimeMin"
        }
        //note
        val avg_rating = lesson.ratingAvg
        // The rating is shown only when it is non-null and the user is premium.
        if (avg_rating != null  && adapter.getAccessManager().isPremium()) {
            binding.txtLessonRatingAvg.visibility = View.VISIBLE
            // The decimal point becomes a comma, so 4.5 shows as "4,5".
            binding.txtLessonRatingAvg.text = avg_rating.toString().replace(".", ",")
            binding.txtLessonRatingAvg.setCompoundDrawablesWithIntrinsicBounds(
                if (lesson.isWaiting) R.drawable.lesson_star_wait_icon else R.drawable.lesson_star_icon,
                0,
                0,
                0
            )
            binding.txtLessonRatingAvg.setTextColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (lesson.isWaiting) R.color.color_gray_2 else R.color.blue
                )
            )
        } else {
            binding.txtLessonRatingAvg.visibility = View.GONE
        }

        //duration
        binding.txtLessonType.text = lessonType
        binding.txtLessonType.setTextColor(ContextCompat.getColor(
            binding.root.context,
            if(lesson.isWaiting) R.color.color_gray_2 else R.color.blue))

        //progress
        val percent_seen = lesson.percent_seen ?: 0
        // A null percentage counts as 0, which hides the bar.
        binding.progressSeen.visibility = if (percent_seen > 0) View.VISIBLE else View.GONE
        binding.progressSeen.progress = percent_seen

        //initListeners
        binding.root.setOnClickListener { adapter.listener?.onLessonClick(lesson, downloadItem) }
        // The lesson and download item are captured at bind time, so a click acts on the last
        // bound values.
        binding.actionIcon.setOnClickListener { openLesson(this, adapter, lesson) }
        // The download item passed on may be null.
        binding.errorIcon.setOnClickListener { adapter.listener?.openLogs(downloadItem) }
    }
}
