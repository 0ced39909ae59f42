/*
 * Stand-in for the ad/analytics service (Facebook's purchase events), which is not rebuilt here:
 * it keeps and logs the purchases and the views it is told of.
 */
package analytics

import app.logging.LogRegistry

class AnalyticsTracker {
    val purchases = mutableListOf<Triple<String, Double, String>>()
    val views = mutableListOf<Pair<String, String>>()

    fun trackPurchase(contentId: String, price: Double, contentType: String) {
        purchases += Triple(contentId, price, contentType)
        if (LogRegistry.getLoggerCount() > 0) LogRegistry.log("purchase $contentId $price $contentType")
    }

    fun trackView(contentId: String, contentType: String) {
        views += contentId to contentType
        if (LogRegistry.getLoggerCount() > 0) LogRegistry.log("view $contentId $contentType")
    }
}
