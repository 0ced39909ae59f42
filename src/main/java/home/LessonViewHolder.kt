/*
 * Binds one Lesson into the item_lesson views. It sets the row click handler, sizes the card from
 * the adapter's column count, and fills in the title, subtitle, text colours, progress bar, status
 * icon and seen mark. The companion's onItemClick passes the lesson to the optional
 * LessonClickListener and does nothing when no listener was supplied.
 */
package home

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.R
import com.garreno.persistence.model.Lesson
import app.utils.LessonStatusIcons
import com.garreno.app.databinding.ItemLessonBinding
import listeners.SendClickListener

class LessonViewHolder(
  private val adapter: LessonAdapter,
  private val listener: LessonClickListener?,
  private val binding: ItemLessonBinding
) : RecyclerView.ViewHolder(binding.root) {
  fun bind(lesson: Lesson) {
    binding.root.setOnClickListener(SendClickListener(11, this, lesson))

    // Dynamic column width
    val itemWidth = adapter.columnCount /
      ResourcesCompat.getFloat(itemView.context.resources, R.dimen.course_card_padding)
    val itemLayout = binding.card
    val itemLayoutParams = itemLayout.layoutParams
    // Throws if the card has no layout params yet, before they are cast to ConstraintLayout
    // params.
    if (itemLayoutParams == null) {
      throw NullPointerException(
        "null cannot be cast to non-null type androidx.constraintlayout.widget.ConstraintLayout.LayoutParams"
      )
    }
    val params = itemLayoutParams as ConstraintLayout.LayoutParams
    params.width = itemWidth.toInt()
    itemLayout.layoutParams = params
    itemLayout.post(androidx.camera.video.internal.TaggedPairRunnable(22, binding, lesson))
    val name = lesson.name
    val title = binding.title
    title.text = name
    val duration = lesson.durationInMin
    val type = lesson.lessonType
    // For example, type "Video" with duration "12" shows "Video - 12", and an empty duration shows
    // the type alone.
    val text =
      if (duration.length > 0) "$type - $duration" else type
    val description = binding.subtitle
    description.text = text
    // Waiting lessons use section_text_color for both title and subtitle, while other lessons use
    // the two course colours.
    val titleColor = ContextCompat.getColor(
      binding.root.context, if (lesson.isWaiting) R.color.section_text_color else R.color.course_text_color
    )
    val descriptionColor = ContextCompat.getColor(
      binding.root.context, if (!lesson.isWaiting) R.color.course_category_text else R.color.section_text_color
    )
    title.setTextColor(titleColor)
    description.setTextColor(descriptionColor)
    val percentSeen = lesson.percent_seen
    // A null percentage counts as 0, which hides the bar and sets its progress to 0.
    val seenValue = percentSeen ?: 0
    val progress = binding.progressSeen
    progress.visibility = if (seenValue > 0) View.VISIBLE else View.GONE
    progress.progress = seenValue
    val status = binding.statusIcon
    status.visibility = if (LessonStatusIcons.isStatusIconVisible(lesson)) View.VISIBLE else View.GONE
    // The icon is picked by whether the action type is "WAITING", separately from the visibility
    // check above.
    status.setImageResource(
      if ("WAITING" == lesson.action?.type) R.drawable.progression_waiting else R.drawable.icn_lesson_avancement
    )
    val seen = binding.checkIcon
    // Only an explicit true shows the check, while false and null both hide it.
    seen.visibility = if (lesson.lesson_seen == true) View.VISIBLE else View.GONE
  }

  companion object {
    @JvmStatic
    fun onItemClick(holder: LessonViewHolder, lesson: Lesson) {
      val listener = holder.listener
      if (listener != null) {
        holder.bindingAdapterPosition
        listener.onLessonClick(lesson)
      }
    }
  }
}
