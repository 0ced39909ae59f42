package listeners

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import com.garreno.persistence.model.Configs
import com.garreno.persistence.model.User

/**
 * Buttons that send something on, by code: 2 opens a chat with the app's WhatsApp contact
 * (first: the configs, second: the fragment); 3 returns to login with the account the recovery
 * found (first: the fragment, second: the user), whose e-mail comes back as "request_key_recovery";
 * 11 opens a home lesson card's lesson (first: its holder, second: the lesson).
 */
class SendClickListener(private val code: Int, private val first: Any?, private val second: Any?) : View.OnClickListener {
    override fun onClick(view: View) {
        when (code) {
            2 -> {
                val number = (first as Configs).getWhatsapp().orEmpty().filter { it.isDigit() }
                (second as Fragment).startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$number")))
            }
            3 -> {
                val fragment = first as Fragment
                fragment.setFragmentResult("request_key_recovery", bundleOf("email" to (second as User).email))
                fragment.findNavController().popBackStack()
            }
            11 -> home.LessonViewHolder.onItemClick(first as home.LessonViewHolder, second as com.garreno.persistence.model.Lesson)
        }
    }
}
