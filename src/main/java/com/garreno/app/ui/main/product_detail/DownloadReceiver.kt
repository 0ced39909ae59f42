/*
 * Listens for broadcasts that carry a DownloadItem and asks the owning ProductDetailFragment to
 * refresh the download state of the lesson that item names.
 */
package com.garreno.app.ui.main.product_detail

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import app.logging.LogRegistry
import com.garreno.persistence.model.DownloadItem

class DownloadReceiver(private val fragment: ProductDetailFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val intentDownloadItem = intent?.let {
            // The extra is looked up under the fully qualified DownloadItem class name, so the
            // sender must use that same key.
            val key = DownloadItem::class.java.name
            // The typed lookup only exists from API 33 on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                it.getParcelableExtra(key, DownloadItem::class.java)
            else
                it.getParcelableExtra<Parcelable>(key) as? DownloadItem
        }
        if (LogRegistry.getLoggerCount() > 0) LogRegistry.log("receiver onReceive")

        val moduleId = intentDownloadItem?.module_id
        val lessonId = intentDownloadItem?.lesson_id
        // A null intent, a missing or non-DownloadItem extra, or an item lacking either id leaves
        // the fragment untouched.
        if (moduleId != null && lessonId != null)
            fragment.updateLessonDownload(moduleId, lessonId)
    }
}
