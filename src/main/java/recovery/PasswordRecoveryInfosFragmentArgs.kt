package recovery

import android.os.Bundle
import androidx.navigation.NavArgs

/** The recovery by CPF or phone's arguments: the campaign the user came from, if any. */
data class PasswordRecoveryInfosFragmentArgs(val campaign: String? = null) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = PasswordRecoveryInfosFragmentArgs(bundle.getString("campaign"))
    }
}
