package app.productdetail.list

import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.Module
import com.garreno.persistence.model.Product

/** Taps on a product's lesson rows: the row, its action icon and its download error icon. */
interface LessonListener {
    fun onLessonClick(lesson: Lesson, downloadItem: DownloadItem?)
    fun openLesson(lesson: Lesson, product: Product?, module: Module)
    fun openLogs(downloadItem: DownloadItem?)
}
