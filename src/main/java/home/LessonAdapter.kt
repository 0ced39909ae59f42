/*
 * Shows Lesson items in a RecyclerView with one item layout, and LessonDiff works out the changes
 * for each submitted list. onCreateViewHolder inflates the layout and checks each required child
 * in a fixed order before building the binding. It passes the binding, this adapter and the
 * optional click listener to LessonViewHolder, which reads columnCount each time it binds.
 * onBindViewHolder passes the item at a position to that holder.
 */
package home

import com.garreno.app.R

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garreno.persistence.model.Lesson
import com.google.android.material.card.MaterialCardView
import androidx.viewbinding.ViewBindings
import com.garreno.app.databinding.ItemLessonBinding

class LessonAdapter(
  private val listener: LessonClickListener?,
  val columnCount: Int
) : ListAdapter<Lesson, RecyclerView.ViewHolder>(
  LessonDiff()
) {
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_lesson, parent, false)
    // missingId always holds the ID being looked up, so a failed lookup produces a message naming
    // that view. For example, if image is absent, card and check_icon have already passed and the
    // message names image.
    var missingId = R.id.card
    val card = ViewBindings.findChildViewById<View>(view, R.id.card) as MaterialCardView?
    if (card != null) {
      missingId = R.id.check_icon
      val checkIcon = ViewBindings.findChildViewById<View>(view, R.id.check_icon) as ImageView?
      if (checkIcon != null) {
        missingId = R.id.image
        val image = ViewBindings.findChildViewById<View>(view, R.id.image) as ImageView?
        if (image != null) {
          missingId = R.id.progress_seen
          val progressSeen = ViewBindings.findChildViewById<View>(view, R.id.progress_seen) as ProgressBar?
          if (progressSeen != null) {
            missingId = R.id.status_icon
            val statusIcon = ViewBindings.findChildViewById<View>(view, R.id.status_icon) as ImageView?
            if (statusIcon != null) {
              missingId = R.id.title
              val firstText = ViewBindings.findChildViewById<View>(view, R.id.title) as TextView?
              if (firstText != null) {
                missingId = R.id.text_container
                val textContainer = ViewBindings.findChildViewById<View>(view, R.id.text_container) as LinearLayoutCompat?
                if (textContainer != null) {
                  missingId = R.id.subtitle
                  val secondText = ViewBindings.findChildViewById<View>(view, R.id.subtitle) as TextView?
                  if (secondText != null) {
                    val binding = ItemLessonBinding.bind(view as ConstraintLayout)
                    return LessonViewHolder(this, listener, binding)
                  }
                }
              }
            }
          }
        }
      }
    }
    // The inflated layout lacks one of its required child views
    val resourceName = view.resources.getResourceName(missingId)
    throw NullPointerException("Missing required view with ID: " + resourceName)
  }

  /**
   * Holders of any other type are left unbound.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is LessonViewHolder) {
      holder.bind(getItem(position))
    }
  }

  override fun getItemId(position: Int): Long {
    val lesson = currentList[position]
    val id = lesson.id ?: 0
    // IDs are offset by 4000, so lesson id 12 becomes 4012, and a null id maps to 4000, the same
    // as id 0.
    return (id + 4000).toLong()
  }

  override fun getItemViewType(position: Int): Int {
    return R.layout.item_lesson
  }
}
