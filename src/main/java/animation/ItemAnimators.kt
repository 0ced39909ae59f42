package animation

import androidx.recyclerview.widget.DefaultItemAnimator

/** The home's tag row animator. */
class TagsItemAnimator : DefaultItemAnimator()

/** The home's category sections animator. */
class CategoriesItemAnimator : DefaultItemAnimator()
