/*
 * Posts notifications when a download finishes or fails. Constructing the notifier registers the
 * channel on Android 8.0 and later. Both notifyCompleted and notifyFailed pass a title and a text
 * to notify, which builds an auto-cancelling notification in that channel. Create an instance
 * before posting, so that the channel exists.
 */
package notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.garreno.app.R

/** Tells the user that a lesson download finished or failed, in the "downloads" channel. */
class DownloadNotifier(context: Context) {

    /**
     * Creating a channel whose id already exists only updates its name, so each new instance can
     * safely repeat this step.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(CHANNEL, "Downloads", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
    }

    fun notifyCompleted(context: Context, lessonName: String, id: Int?) =
        notify(context, id, "Download concluído", lessonName)

    /**
     * A null message falls back to the fixed connection-error text.
     */
    fun notifyFailed(context: Context, message: String?, id: Int?) =
        notify(context, id, "Falha no download", message ?: "Erro de conexão")

    @Suppress("MissingPermission")
    private fun notify(context: Context, id: Int?, title: String, text: String) {
        // Nothing is posted while the user has turned off notifications for the app.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return
        // A null id becomes 0, so all downloads without an id share one notification and each one
        // replaces the previous. A given id replaces only the earlier notification for that same
        // id.
        NotificationManagerCompat.from(context).notify(
            id ?: 0,
            NotificationCompat.Builder(context, CHANNEL).setSmallIcon(R.drawable.ic_download)
                .setContentTitle(title).setContentText(text).setAutoCancel(true).build()
        )
    }

    private companion object {
        const val CHANNEL = "downloads"
    }
}
