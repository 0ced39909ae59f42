package lessondetail

import androidx.recyclerview.widget.DiffUtil
import com.garreno.persistence.model.LessonDetailItem

/** The lesson detail's row is the same row while its lesson is; it changes with the lesson or its download. */
class LessonDetailDiff : DiffUtil.ItemCallback<LessonDetailItem>() {
    override fun areItemsTheSame(oldItem: LessonDetailItem, newItem: LessonDetailItem) = oldItem.lesson?.id == newItem.lesson?.id
    override fun areContentsTheSame(oldItem: LessonDetailItem, newItem: LessonDetailItem) = oldItem == newItem
}
