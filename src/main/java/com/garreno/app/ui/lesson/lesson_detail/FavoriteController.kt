package com.garreno.app.ui.lesson.lesson_detail

/** Adds the lesson to the user's list and takes it out. */
class FavoriteController(private val viewModel: LessonDetailViewModel) {
    fun add(id: String) = viewModel.addFavorite(id)

    fun remove(id: String) = viewModel.removeFavorite(id)
}
