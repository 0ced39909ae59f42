/*
 * Wraps the account, lesson, comment, favorite and purchase endpoints of Api, passing each one
 * through BaseRepository's apiCall, so callers get apiCall's result for a single request. On
 * success, login and register also write the token and user into SessionStorage before passing the
 * response on. register differs from login in one way: when the response carries no token, it
 * keeps the previous token. rateLesson is the only method that converts its result, turning it
 * into a flow.
 */
package com.garreno.app.repository

import com.garreno.app.api.Api
import com.garreno.persistence.model.LoginRequest
import com.garreno.persistence.model.RegisterRequest
import com.garreno.persistence.model.User
import com.garreno.persistence.model.Note
import com.garreno.persistence.model.RateLessonRequest
import androidx.lifecycle.asFlow
import com.garreno.persistence.model.PostComment
import com.garreno.persistence.model.PostCommentsRequest
import com.garreno.persistence.model.QuizAnswer
import com.garreno.persistence.model.SeenRequest
import session.SessionStorage

class AccountRepository(
    private val api: Api,
    private val userRepository: UserRepository,
    private val sessionStorage: SessionStorage
) : BaseRepository() {

    /** A successful login keeps the token and the user as the session. */
    fun login(request: LoginRequest) = apiCall(call = { api.login(request) }, onSuccess = {
        sessionStorage.token = it.data?.token
        sessionStorage.user = it.data?.user
        it
    })

    /** A new account is signed in as a login is. */
    fun register(request: RegisterRequest) = apiCall(call = { api.register(request) }, onSuccess = {
        sessionStorage.token = it.data?.token ?: sessionStorage.token
        sessionStorage.user = it.data?.user
        it
    })

    fun updateProfile(user: User) = apiCall(call = { api.updateProfile(user) })

    /**
     * The query map always holds offset, and "last" is added only when group_comment_id is set.
     * Offset 20 with group 5 gives {offset=20, last=5}, while offset 20 with no group gives
     * {offset=20}.
     */
    fun getLessonComments(request: PostCommentsRequest) = apiCall(call = {
        api.getLessonComments(request.post_id, listOfNotNull("offset" to request.offset.toString(), request.group_comment_id?.let { "last" to it.toString() }).toMap())
    })

    fun createLessonComment(lessonId: Int, comment: PostComment) = apiCall(call = { api.createLessonComment(lessonId, comment) })

    /**
     * A comment without an id is sent to id 0 instead of being rejected locally.
     */
    fun editLessonComment(comment: PostComment) = apiCall(call = { api.editLessonComment(comment.id ?: 0, comment) })

    fun deleteLessonComment(commentId: Int) = apiCall(call = { api.deleteLessonComment(commentId) })

    fun fetchLessonDetails(lessonId: Int) = apiCall(call = { api.fetchLessonDetails(lessonId) })

    fun answerQuestion(lessonId: Int, questionId: Int, answer: QuizAnswer) = apiCall(call = { api.answerQuestion(lessonId, questionId, answer) })

    /**
     * The lesson id goes both in the path and inside the request body.
     */
    fun markLessonSeen(request: SeenRequest) = apiCall(call = { api.markLessonSeen(request.lesson_id, request) })

    fun addFavorite(id: String) = apiCall(call = { api.addFavorite(id) })

    fun deleteFavorite(id: String) = apiCall(call = { api.deleteFavorite(id) })

    fun fetchDetails(productId: String) = apiCall(call = { api.fetchDetails(productId) })

    fun fetchMyPurchases() = apiCall(call = { api.fetchMyPurchases() })

    /** The rating as a flow: loading, then the saved rating or the error. */
    fun rateLesson(request: RateLessonRequest) = apiCall(call = { api.rateLesson(request.lessonId ?: 0, request) }).asFlow()

    /**
     * A note without a lesson_id is saved under lesson 0.
     */
    fun saveNote(note: Note) = apiCall(call = { api.saveNote(note.lesson_id ?: 0, note) })
}
