package com.garreno.app.api

import com.garreno.persistence.model.LoginRequest
import com.garreno.persistence.model.RegisterRequest
import com.garreno.persistence.model.User
import com.garreno.persistence.model.LoginResponse
import com.garreno.persistence.model.Note
import com.garreno.persistence.model.PostsViewRequest
import com.garreno.persistence.model.Product
import com.garreno.persistence.model.RateLessonRequest
import com.garreno.persistence.model.Rating
import com.garreno.persistence.model.PurchaseContent
import com.garreno.persistence.model.RecoveryPasswordRequest
import com.garreno.persistence.model.RecoveryResponse
import com.garreno.persistence.model.RequestPlayOnTV
import com.garreno.persistence.model.TVConnectionRequest
import com.garreno.persistence.model.TVConnectionResponse
import com.garreno.app.domain.ranking.model.RankingResponse
import com.garreno.app.domain.ranking.model.RankingRules
import com.garreno.persistence.model.AccountStatus
import com.garreno.persistence.model.Certificate
import com.garreno.persistence.model.CommunityTag
import com.garreno.persistence.model.CreatePostRequest
import com.garreno.persistence.model.Post
import com.garreno.persistence.model.Configs
import com.garreno.persistence.model.DownloadLimit
import com.garreno.persistence.model.Flags
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.SearchUpdateRequest
import com.garreno.persistence.model.SeenRequest
import com.garreno.persistence.model.Subscription
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import com.garreno.persistence.model.CommentsPollingData
import com.garreno.persistence.model.PostComment
import com.garreno.persistence.model.Notification
import com.garreno.persistence.model.Home
import com.garreno.app.ui.stories.model.Stories
import com.garreno.persistence.model.QuizAnswer
import retrofit2.http.QueryMap

/** The app's REST backend. The signed-in session's token is added to every call by ApiModule. */
interface Api {

    @POST("auth/login")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    /** Creates the account and signs it in; signed in, completes the user's profile. */
    @POST("auth/register")
    suspend fun register(@Body request: RegisterRequest): Response<LoginResponse>

    /** Saves the signed-in user's name, image and phone; answers the user as saved. */
    @PUT("user")
    suspend fun updateProfile(@Body user: User): Response<User>

    @POST("auth/recover")
    suspend fun resetPassword(@Body request: RecoveryPasswordRequest): Response<RecoveryResponse>

    @GET("search/{collectionId}")
    suspend fun search(@Path("collectionId") collectionId: String): Response<SearchUpdateRequest>

    @GET("user/search/{collectionId}")
    suspend fun searchAuth(@Path("collectionId") collectionId: String): Response<SearchUpdateRequest>

    @PUT("search")
    suspend fun updateSearch(@Body searchUpdate: SearchUpdateRequest): Response<SearchUpdateRequest>

    @PUT("user/search")
    suspend fun updateSearchAuth(@Body searchUpdate: SearchUpdateRequest): Response<SearchUpdateRequest>

    @POST("lessons/{lessonId}/seen")
    suspend fun markLessonSeen(@Path("lessonId") lessonId: Int, @Body request: SeenRequest): Response<SeenRequest>

    /** A content (lesson or product) into the user's list; the answer is the content's id and favourite state. */
    @POST("favorites/{id}")
    suspend fun addFavorite(@Path("id") id: String): Response<Lesson>

    @DELETE("favorites/{id}")
    suspend fun deleteFavorite(@Path("id") id: String): Response<Lesson>

    @GET("products/{id}")
    suspend fun fetchDetails(@Path("id") productId: String): Response<Product>

    @GET("user/purchases")
    suspend fun fetchMyPurchases(): Response<List<PurchaseContent>>

    @GET("user/subscriptions")
    suspend fun fetchMySubscriptions(): Response<List<Subscription>>

    @POST("lessons/{lessonId}/rating")
    suspend fun rateLesson(@Path("lessonId") lessonId: Int, @Body request: RateLessonRequest): Response<Rating>

    @GET("community/tags")
    suspend fun getCommunityTags(): Response<ArrayList<CommunityTag>>

    /** A page of 15 posts of the feed from offset, under a tag (all with none). */
    @GET("posts")
    suspend fun getPosts(@Query("offset") offset: Int, @Query("tag_id") tagId: Int?): Response<ArrayList<Post?>>

    /** A new story of the signed-in user, in their group. */
    @POST("stories")
    suspend fun createStory(@Body request: com.garreno.app.ui.stories.model.CreateStoryRequest): Response<com.garreno.app.ui.stories.model.Story>

    /** The stories row: a group for each user with stories. */
    @GET("stories")
    suspend fun getStories(): Response<ArrayList<Stories>>

    /** Removes the user's own post (or any, for an admin). */
    @DELETE("posts/{id}")
    suspend fun deletePost(@Path("id") postId: Int): Response<Unit>

    /** The user's vote for option of a poll post; the answer is the post with the counts. */
    @POST("posts/{id}/vote/{option}")
    suspend fun votePoll(@Path("id") postId: Int, @Path("option") optionId: Int): Response<Post>

    @POST("posts")
    suspend fun createPost(@Body request: CreatePostRequest): Response<Post>

    @GET("notes")
    suspend fun fetchNotes(): Response<List<Note>>

    @PUT("notes/{lessonId}")
    suspend fun saveNote(@Path("lessonId") lessonId: Int, @Body note: Note): Response<Note>

    @GET("user/certificates")
    suspend fun fetchCertificates(): Response<List<Certificate>>

    @GET("ranking")
    suspend fun getRanking(): Response<RankingResponse>

    @GET("ranking/rules")
    suspend fun getRankingRules(): Response<RankingRules>

    @POST("tv/connect")
    suspend fun connectTV(@Body request: TVConnectionRequest): Response<TVConnectionResponse>

    @POST("tv/play")
    suspend fun playOnTV(@Body request: RequestPlayOnTV): Response<TVConnectionResponse>

    @GET("configs")
    suspend fun fetchConfigs(): Response<Configs>

    @GET("flags")
    suspend fun fetchFlags(): Response<Flags>

    @GET("account/status")
    suspend fun fetchAccountStatus(): Response<AccountStatus>

    @POST("posts/views")
    suspend fun sendViewedPosts(@Body request: PostsViewRequest): Response<PostsViewRequest>

    @GET("users/{id}/download-limit")
    suspend fun fetchDownloadLimit(@Path("id") userId: Int): Response<DownloadLimit>

    @GET("posts/{id}")
    suspend fun getPost(@Path("id") postId: Int): Response<Post>

    @POST("posts/{id}/like")
    suspend fun likePost(@Path("id") postId: Int): Response<Post>

    @DELETE("posts/{id}/like")
    suspend fun unlikePost(@Path("id") postId: Int): Response<Post>

    @POST("posts/{id}/share")
    suspend fun registerShare(@Path("id") postId: Int): Response<Post>

    @POST("posts/{id}/view")
    suspend fun registerView(@Path("id") postId: Int): Response<Post>

    /** A live's chat since the comment after (all of it without): the post's polling_url. */
    @GET
    suspend fun pollComments(@Url pollingUrl: String, @Query("after") after: Int?): Response<CommentsPollingData>

    /** A comment into a live's chat: the post's polling_post_url. */
    @POST
    suspend fun sendLiveComment(@Url pollingPostUrl: String, @Body comment: PostComment): Response<PostComment>

    @PUT("live/{postId}/chat/hide")
    suspend fun hideLiveComments(@Path("postId") postId: String): Response<CommentsPollingData>

    @PUT("live/{postId}/chat/show")
    suspend fun showLiveComments(@Path("postId") postId: String): Response<CommentsPollingData>

    /** A page of a post's comments: from offset, after the comment group_comment_id. */
    @GET("posts/{id}/comments")
    suspend fun getComments(@Path("id") postId: Int, @QueryMap page: Map<String, String>): Response<ArrayList<PostComment>>

    /** One comment of a post (with its replies), as a one-item page. */
    @GET("posts/{id}/comments/{commentId}")
    suspend fun getCommentById(@Path("id") postId: Int, @Path("commentId") commentId: Int): Response<ArrayList<PostComment>>

    @POST("posts/{id}/comments")
    suspend fun createComment(@Path("id") postId: Int, @Body comment: PostComment): Response<PostComment>

    @PUT("comments/{id}")
    suspend fun editComment(@Path("id") commentId: Int, @Body comment: PostComment): Response<PostComment>

    @DELETE("comments/{id}")
    suspend fun deleteComment(@Path("id") commentId: Int): Response<PostComment>

    /** A report of a post or a comment by its id, for the moderators. */
    @POST("reports/{id}")
    suspend fun reportContent(@Path("id") contentId: Int): Response<Unit>

    /** A page of a lesson's comments: from offset, after the comment last. */
    @GET("lessons/{id}/comments")
    suspend fun getLessonComments(@Path("id") lessonId: Int, @QueryMap page: Map<String, String>): Response<ArrayList<PostComment>>

    @POST("lessons/{id}/comments")
    suspend fun createLessonComment(@Path("id") lessonId: Int, @Body comment: PostComment): Response<PostComment>

    /** The home tab: header, highlights, tags, category sections and menu. */
    @GET("home")
    suspend fun fetchHome(): Response<Home>

    @GET("notifications")
    suspend fun fetchNotifications(): Response<ArrayList<Notification>>

    /** Marks all the user's notifications read; the answer is true. */
    @PUT("notifications/read")
    suspend fun markAllNotificationsRead(): Response<Boolean>

    /** A lesson with what its screen needs beyond the list's copy: a quiz's questions. */
    @GET("lessons/{id}")
    suspend fun fetchLessonDetails(@Path("id") lessonId: Int): Response<Lesson>

    /** The option chosen for a question of a quiz, checked by the server. */
    @POST("lessons/{lessonId}/questions/{questionId}/answer")
    suspend fun answerQuestion(@Path("lessonId") lessonId: Int, @Path("questionId") questionId: Int, @Body answer: QuizAnswer): Response<QuizAnswer>

    @PUT("lesson-comments/{id}")
    suspend fun editLessonComment(@Path("id") commentId: Int, @Body comment: PostComment): Response<PostComment>

    @DELETE("lesson-comments/{id}")
    suspend fun deleteLessonComment(@Path("id") commentId: Int): Response<PostComment>
}
