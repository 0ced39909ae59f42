/*
 * Fills one download row from a DownloadItem. The item is converted to a lesson for its name,
 * thumbnail, type and duration, and the row's two tap targets are wired to the listener.
 */
package app.downloads.ui

import com.garreno.app.R

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.garreno.persistence.model.DownloadItem
import databinding.DownloadRowBinding
import app.utils.LessonStatusIcons
import extensions.MediaUtils

class DownloadItemViewHolder(
    private val callback: DownloadActionListener?, private val binding: DownloadRowBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: DownloadItem) {

        val lesson = item.toLesson()

        binding.apply {
            // The header shows on every row except the first: position 0 hides it, while position
            // 1 shows it.
            header.isVisible = bindingAdapterPosition > 0
            titleText.text = lesson.name

            // A null or empty thumb hides the thumbnail area and skips the image load.
            val durationVisible = !(lesson.thumb.isNullOrEmpty())
            thumbContainer.isVisible = durationVisible
            if (durationVisible) {
                MediaUtils.loadImage(
                    lessonImg,
                    lesson.thumb.toString(),
                    null,
                    R.drawable.ic_lesson_placeholder,
                    false,
                    250
                )
            }

            typeIcon.setImageResource(
                LessonStatusIcons.getStatusIconRes(
                    lesson, false
                )
            )

            // stats
            var str = lesson.lessonType
            // With lessonType "Video" and durationInMin "12" the subtitle reads "Video - 12",
            // while an empty duration leaves just the type.
            if (lesson.durationInMin.isNotEmpty()) {
                str =
                    "$str - ${lesson.durationInMin}"
            }
            subtitleText.text = str

            // progress
            val progress = item?.lesson_percent_seen ?: 0
            // A progress of 0 hides the bar, while 40 shows it set to 40.
            progressSeen.isVisible = progress > 0
            progressSeen.progress = progress


            // Taps on the root ask for details and taps on the card view ask for removal, and both
            // pass the same item.
            binding.root.setOnClickListener {
                callback?.onDetailsClick(item)
            }
            binding.card.setOnClickListener {
                callback?.onRemoveClick(item)
            }
        }
    }
}
