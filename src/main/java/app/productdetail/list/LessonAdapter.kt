/*
 * Supplies the rows of a lesson RecyclerView from a nullable lesson list, using one layout for
 * every row. Each row is drawn by LessonViewHolder, which reads the listener, product, module and
 * access manager back from this adapter. The download state of each row is fetched at bind time
 * from the listener's view model. notifyLessonChanged lets callers redraw one row by lesson id
 * instead of the whole list.
 */
package app.productdetail.list

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.databinding.LessonItemBinding
import app.logging.LogRegistry
import app.managers.AccessManager
import app.managers.SessionManager
import com.garreno.app.R
import com.garreno.app.ui.main.product_detail.ProductDetailFragment
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.Module
import com.garreno.persistence.model.Product

/*
    This class represent an adapter ot the lesson recyclerView
*/
class LessonAdapter(
    context: Context,
    val lessons: ArrayList<Lesson>?,
    val listener: LessonListener?,
    val product: Product?,
    val module: Module,
    private val accessManager: AccessManager,
    sessionManager: SessionManager
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>()
{

    override fun getItemViewType(position: Int): Int = R.layout.lesson_item

    override fun getItemCount(): Int = lessons?.size ?: 0
    override fun getItemId(position: Int): Long {
        val lesson = lessons?.get(position)
        // Stable ids are the lesson id plus 2000, so lesson id 5 gives 2005 and a null lesson
        // gives 2000; ModuleAdapter offsets module ids by 1000 instead.
        val itemId = (lesson?.id ?: 0) + 2000
        return itemId.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = LessonItemBinding.inflate(inflater, parent, false)
        return LessonViewHolder(this, binding)
    }

    fun getAccessManager(): AccessManager = accessManager

    fun getModuleId(): Int? = this.module.id

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val lessonHolder = holder as LessonViewHolder
        val lesson = lessons?.get(position)
        // The listener must be a ProductDetailFragment or null; a null listener or a null lesson
        // yields no download item.
        val downloadItem = (listener as ProductDetailFragment?)?.let {
            if (lesson != null) it.viewModel.findDownloadItem(lesson) else null
        }
        lessonHolder.bindLesson(lesson, downloadItem)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val lessonHolder = holder as LessonViewHolder
        // Logs only when at least one logger is registered.
        if(LogRegistry.getLoggerCount() > 0) LogRegistry.log("lesson recycled")
        super.onViewRecycled(holder)
    }

    /**
     * Scans in order and redraws only the first lesson whose id matches, then stops; a null list
     * or no match does nothing.
     */
    fun notifyLessonChanged(lessonId: Int?) {
        lessons?.forEachIndexed { index, lesson ->
            if (lesson.id == lessonId) {
                notifyItemChanged(index)
                return
            }
        }
    }
}
