/*
 * Matches lessons by id and compares their contents with Lesson's equals, so any field that equals
 * compares triggers a rebind when it differs.
 */
package home

import androidx.recyclerview.widget.DiffUtil
import com.garreno.persistence.model.Lesson

class LessonDiff : DiffUtil.ItemCallback<Lesson>() {
    override fun areItemsTheSame(oldItem: Lesson, newItem: Lesson): Boolean =
        oldItem.id == newItem.id
    
    override fun areContentsTheSame(oldItem: Lesson, newItem: Lesson): Boolean = oldItem == newItem
}
