/*
 * Carries the navigation arguments for a stories screen: a required array of Stories and a start
 * group position that defaults to 0. fromBundle rebuilds them from a Bundle and rejects an absent
 * or null array. equals and hashCode compare the array by content.
 */
package stories

import android.os.Bundle

import com.garreno.app.ui.stories.model.Stories

import androidx.navigation.NavArgs

class StoriesActivityArgs(
    val startGroupPosition: Int,
    val storiesGroup: Array<Stories>
) : NavArgs {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StoriesActivityArgs) return false

        // Arrays compare by identity, so the elements are compared one by one.
        if (!storiesGroup.contentEquals(other.storiesGroup)) return false
        if (startGroupPosition != other.startGroupPosition) return false

        return true
    }

    override fun hashCode(): Int {
        var result = storiesGroup.contentHashCode()
        // The 31 multiplier mixes the position into the content hash, which stays consistent with
        // equals.
        result = 31 * result + startGroupPosition
        return result
    }

    override fun toString(): String {
        return "StoriesActivityArgs(" +
                "storiesGroup=${storiesGroup.contentToString()}, " +
                "startGroupPosition=$startGroupPosition" +
                ")"
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): StoriesActivityArgs {
            // This class loader is needed so the Parcelable Stories entries can be unmarshalled.
            bundle.classLoader = StoriesActivityArgs::class.java.classLoader
            val __storiesGroup: Array<Stories>?
            if (bundle.containsKey("storiesGroup")) {
                val storiesGroup = bundle.getParcelableArray("storiesGroup")
                if (storiesGroup != null) {
                    // getParcelableArray yields Array<Parcelable>, so each element is cast into a
                    // typed copy; an element that is not a Stories throws ClassCastException.
                    __storiesGroup = Array(storiesGroup.size) { storiesGroup[it] as Stories }
                } else {
                    __storiesGroup = null
                }
            } else {
                throw IllegalArgumentException("Required argument \"storiesGroup\" is missing and does not have an android:defaultValue")
            }
            if (__storiesGroup == null) {
                throw IllegalArgumentException("Argument \"storiesGroup\" is marked as non-null but was passed a null value.")
            }
            // A bundle holding only storiesGroup gives a position of 0.
            val __startGroupPosition: Int = if (bundle.containsKey("startGroupPosition")) {
                bundle.getInt("startGroupPosition")
            } else {
                0
            }
            return StoriesActivityArgs(__startGroupPosition, __storiesGroup)
        }
    }
}
