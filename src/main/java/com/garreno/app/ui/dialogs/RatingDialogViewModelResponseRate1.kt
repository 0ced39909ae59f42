/*
 * Maps a RateLessonRequest to the view model's repository flow that rates the lesson.
 */
package com.garreno.app.ui.dialogs

import com.garreno.app.api.Resource
import com.garreno.persistence.model.RateLessonRequest
import com.garreno.persistence.model.Rating
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.flow.Flow

internal class RatingDialogViewModelResponseRate1(private val viewModel: RatingDialogViewModel) :
    Lambda<Flow<Resource<Rating>>>(1), (RateLessonRequest) -> Flow<Resource<Rating>> {

    /**
     * Delegates to accountRepository.rateLesson and returns its flow unchanged.
     */
    override fun invoke(rateLessonRequest: RateLessonRequest): Flow<Resource<Rating>> = viewModel.accountRepository.rateLesson(rateLessonRequest)
}
