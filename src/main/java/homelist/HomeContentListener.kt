package homelist

import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.Product

/** What a tap on a home section's content does. */
interface HomeContentListener {
    fun onLessonClicked(item: Lesson)

    fun onProductClicked(item: Product)
}

/** The image a content the user can't access shows instead of its own. */
interface NoAccessImageProvider {
    fun getNoAccessImage(): String?
}
