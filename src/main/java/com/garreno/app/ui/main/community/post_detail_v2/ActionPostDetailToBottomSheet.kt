/*
 * Navigation directions from the post detail screen to the bottom sheet dialog, carrying one
 * BottomSheetDialogRequest. Each read of arguments builds a new Bundle and stores the request
 * under the key "request".
 */
package com.garreno.app.ui.main.community.post_detail_v2

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.garreno.app.R
import com.garreno.persistence.model.BottomSheetDialogRequest
import java.io.Serializable

data class ActionPostDetailToBottomSheet(
    val request:BottomSheetDialogRequest
) : NavDirections {

   override val actionId: Int = R.id.action_postDetailFragmentV2_to_bottomSheetDialogFragment2
   override val arguments: Bundle
       get() {
           val result = Bundle()
           // The check is made on the declared class, not on the instance, so Parcelable wins when
           // both interfaces apply. If neither applies, reading arguments throws.
           if (Parcelable::class.java.isAssignableFrom(BottomSheetDialogRequest::class.java)) {
               result.putParcelable("request", this.request as Parcelable)
           } else if (Serializable::class.java.isAssignableFrom(BottomSheetDialogRequest::class.java)) {
               result.putSerializable("request", this.request as Serializable)
           } else {
               throw UnsupportedOperationException(BottomSheetDialogRequest::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
           }
           return result
       }

   override fun toString(): String = "ActionPostDetailFragmentV2ToBottomSheetDialogFragment(request=$request)"
}
