package cast

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import data.ConnectSource

/** The TV connector of this device: it identifies the device by its Android id. */
class CastConnector(private val context: Context) : ConnectSource {
    @SuppressLint("HardwareIds")
    override fun identifier(): String? = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
