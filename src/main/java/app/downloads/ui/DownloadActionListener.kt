package app.downloads.ui

import com.garreno.persistence.model.DownloadItem

/** Taps on a download row: open it, or remove it. */
interface DownloadActionListener {
    fun onDetailsClick(item: DownloadItem)
    fun onRemoveClick(item: DownloadItem)
}
