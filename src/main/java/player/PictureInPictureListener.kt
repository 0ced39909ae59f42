package player

/** A screen whose video can go to picture-in-picture; the activity tells it when it does. */
interface PictureInPictureListener {
    fun enterPictureInPicture()
    fun onPipEntered() {}
    fun onPipExited() {}
}
