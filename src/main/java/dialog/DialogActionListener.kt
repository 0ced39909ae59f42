package dialog

import android.content.DialogInterface
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

/** A dialog button of a screen; action 0 (the notice is acknowledged) leaves the screen. */
class DialogActionListener(private val fragment: Fragment, private val action: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        if (action == 0) fragment.findNavController().popBackStack()
    }
}
