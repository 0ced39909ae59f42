/*
 * Routes a click to one of several lesson-detail actions, chosen by actionType, and casts the
 * untyped target to the class that action needs. Types 0 to 3 expect a LessonDetailFragment and
 * every other value expects a LessonDetailViewHolder, so a mismatched pair fails with
 * ClassCastException at click time.
 */
package lessondetail

import android.view.View
import com.garreno.app.ui.lesson.lesson_detail.LessonDetailFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dialogs.DialogCancelListener

class ActionClickListener(val target: Any, val actionType: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (actionType) {
            // The comment is not deleted here; deletion waits for the dialog's positive button.
            0 -> (target as LessonDetailFragment).run {
                MaterialAlertDialogBuilder(requireContext())
                    .setMessage("Tem certeza que deseja excluir este comentário?")
                    .setTitle("Excluir comentário")
                    .setPositiveButton("Excluir",
                        DeleteCommentListener(target)
                    )
                    .setNegativeButton("Cancelar", DialogCancelListener(2))
                    .show()
            }
            1 -> (target as LessonDetailFragment).openDiscussion()
            2 -> (target as LessonDetailFragment).openRating()
            3 -> LessonDetailFragment.hideLoading(target as LessonDetailFragment)
            else -> LessonDetailViewHolder.onNotebookClick(target as LessonDetailViewHolder)
        }
    }
}
