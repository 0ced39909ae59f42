package recovery

import android.view.View
import androidx.navigation.fragment.findNavController
import com.garreno.app.R
import com.garreno.app.ui.auth.password_recovery.PasswordRecoveryInfosFragment

/**
 * The recovery by CPF or phone's buttons: 0 goes back to login, 1 to the recovery by e-mail, and
 * the message's OK (3, 4) closes the message.
 */
class RecoveryInfosClickListener(private val fragment: PasswordRecoveryInfosFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> fragment.findNavController().popBackStack()
            1 -> fragment.findNavController().navigate(R.id.action_passwordRecoveryInfosFragment_to_passwordRecoveryEmailFragment)
            else -> fragment.binding.layoutMsg.visibility = View.GONE
        }
    }
}
