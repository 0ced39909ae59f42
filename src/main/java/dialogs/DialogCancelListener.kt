package dialogs

import android.content.DialogInterface

/** "No" of a confirmation dialog (kind: which one): closes it. */
class DialogCancelListener(val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
