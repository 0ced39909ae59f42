package stories

import androidx.lifecycle.ViewModel

/** The stories camera's state: the tag the new story goes to, as the feed handed it. */
class StoriesViewModel : ViewModel() {
    private var selectedTagId: Int? = null

    fun getSelectedTagId() = selectedTagId

    fun setSelectedTagId(tagId: Int?) {
        selectedTagId = tagId
    }
}
