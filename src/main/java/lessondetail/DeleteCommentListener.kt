package lessondetail

import android.content.DialogInterface
import com.garreno.app.ui.lesson.lesson_detail.LessonDetailFragment

/** "Excluir" of the delete confirmation: the selected comment goes. */
class DeleteCommentListener(private val fragment: LessonDetailFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = fragment.deleteSelectedComment()
}
