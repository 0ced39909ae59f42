/*
 * Declares the app's Koin graph. It holds storage, managers and repositories as singletons, and
 * one OkHttp client that adds the session token and relays server alerts. It also builds the two
 * Retrofit interfaces and declares the view models and the fragments that the fragment factory
 * creates. Each single is built on first request and then shared; each view model is created per
 * owner.
 */
package com.garreno.app.di

import app.managers.AccessManager
import app.managers.SessionManager
import com.garreno.app.R
import com.garreno.app.api.Api
import com.garreno.app.api.TransferApi
import com.garreno.app.repository.UserRepository
import com.garreno.app.ui.lesson.pdf_reader.PDFReaderViewModel
import analytics.AnalyticsTracker
import cast.CastConnector
import com.garreno.app.ui.MainViewModel
import com.garreno.app.ui.lesson.attachments.AttachmentsFragment
import com.garreno.app.ui.stories.success.StoriesSuccessFragment
import com.garreno.app.ui.main.community.create_post.CreatePostViewModel
import com.garreno.app.ui.main.community.post_detail_v2.PostDetailViewModel
import com.garreno.app.ui.lesson.lesson_detail.LessonDetailViewModel
import com.garreno.app.ui.main.notifications.NotificationsFragment
import com.garreno.app.ui.main.notifications.NotificationsViewModel
import com.garreno.app.ui.main.home.HomeFragment
import com.garreno.app.ui.main.community.BaseCommunityFragment
import com.garreno.app.ui.main.community.CommunityFragment
import com.garreno.app.ui.main.community.CommunityViewModel
import com.garreno.app.ui.main.community.create_post.CreatePostFragment
import com.garreno.app.ui.main.community.create_post.select_post_type.SelectPostTypeFragment
import com.garreno.app.ui.main.community.tags.PrivateTagPostsFragment
import com.garreno.app.ui.main.home.HomeViewModel
import com.garreno.app.ui.main.home_menu.HomeMenuFragment
import com.garreno.app.ui.lesson.quiz.QuizViewModel
import com.garreno.app.ui.lesson.quiz.question.QuestionViewModel
import com.garreno.app.ui.dialogs.RatingDialogViewModel
import com.garreno.app.ui.notebook.NotebookFragment
import com.garreno.app.ui.notebook.edit_notebook.EditNotebookFragment
import com.garreno.app.ui.notebook.edit_notebook.EditNotebookViewModel
import com.garreno.app.ui.notebook.read_notebook.ReadNotebookFragment
import com.garreno.app.ui.notebook.read_notebook.ReadNotebookViewModel
import com.garreno.app.ui.main.cast_tv.CastTVViewModel
import com.garreno.app.ui.auth.login.LoginFragment
import com.garreno.app.ui.auth.register.RegisterFragment
import com.garreno.app.ui.auth.register.RegisterViewModel
import com.garreno.app.ui.main.edit_profile.EditProfileViewModel
import com.garreno.app.ui.auth.password_recovery.PasswordRecoveryViewModel
import com.garreno.app.ui.app_disabled.AppDisabledFragment
import com.garreno.persistence.model.NetworkEventData
import downloads.DownloadLimiter
import com.garreno.app.ui.main.MainFragmentViewModel
import com.garreno.app.ui.main.certificates.viewmodel.CertificatesViewModel
import com.garreno.app.ui.main.my_purchases.MyPurchasesFragment
import com.garreno.app.ui.main.profile.my_subscriptions.MySubscriptionsFragment
import com.garreno.app.ui.main.profile.my_subscriptions.subscription_detail.SubscriptionDetailFragment
import com.garreno.app.ui.main.my_purchases.viewmodel.MyPurchasesViewModel
import com.garreno.app.ui.main.profile.my_subscriptions.MySubscriptionViewModel
import com.garreno.app.ui.main.downloads.downloads_by_product.DownloadsByProductViewModel
import com.garreno.app.ui.main.product_detail.ProductDetailViewModel
import com.garreno.app.ui.pspdf.PSPDFViewModel
import com.garreno.app.utils.download.PdfDownloader
import com.garreno.app.ui.main.product_detail.web_videoplayer.WebVideoPlayerViewModel
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.fragment.dsl.fragment
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import java.net.URLDecoder
import retrofit2.converter.gson.GsonConverterFactory
import session.SessionStorage

/** The base URL is the setting R.string.api_base_url. Api calls carry the session's token. */
val appModule = module {
    single { SessionStorage(androidContext()) }
    single { UserRepository(get()) }
    single { SessionManager(get()) }
    single { AccessManager(get()) }
    single { DownloadLimiter() }
    single { AnalyticsTracker() }
    single {
        // Every call made through Api passes through this interceptor.
        OkHttpClient.Builder().addInterceptor { chain ->
            val users = get<UserRepository>()
            // The token is read again on every request, so a sign-in or sign-out changes the
            // header of the very next call.
            val token = users.token()
            val request = chain.request()
            // A server alert travels URL-encoded in the "Alert-Message" header of any answer.
            chain.proceed(if (token.isEmpty()) request else request.newBuilder().header("Authorization", token).build()).also {
                // Any response can carry the header, error responses included. A value such as
                // "Hi%20there" is decoded to "Hi there" and posted through UserRepository as a
                // network event with code 6.
                it.header("Alert-Message")?.let { message ->
                    users.postNetworkEvent(NetworkEventData(6, URLDecoder.decode(message, "UTF-8")))
                }
            }
        }.build()
    }
    // Api uses the intercepting client declared above, so its calls get the token and the alert
    // handling.
    single<Api> { retrofit(androidContext().getString(R.string.api_base_url), get()).create(Api::class.java) }
    single<TransferApi> {
        // TransferApi is built on a fresh plain OkHttpClient with no interceptor. That is why
        // uploadFile takes the Authorization header as a parameter, and why alerts on transfers
        // are not relayed.
        retrofit(androidContext().getString(R.string.api_base_url), OkHttpClient()).create(TransferApi::class.java)
    }
    single(definition = AccountRepositoryDefinition)
    single(definition = ApiRepositoryDefinition)
    single(definition = ContentRepositoryDefinition)
    single(definition = TransferRepositoryDefinition)
    single { PdfDownloader(androidContext(), get()) }
    viewModel { WebVideoPlayerViewModel() }
    viewModel { PDFReaderViewModel(get(), get()) }
    viewModel { PSPDFViewModel(get(), get()) }
    viewModel { ProductDetailViewModel(get(), get(), get()) }
    viewModel { DownloadsByProductViewModel(get()) }
    viewModel { MyPurchasesViewModel(get()) }
    viewModel { MySubscriptionViewModel(get()) }
    viewModel { CertificatesViewModel(get(), get()) }
    viewModel { MainFragmentViewModel(get()) }
    viewModel { MainViewModel(get(), get(), get()) }
    viewModel { PasswordRecoveryViewModel(get()) }
    viewModel { RegisterViewModel(get(), get(), get()) }
    viewModel { EditProfileViewModel(get(), get()) }
    // Each CastTVViewModel gets its own new CastConnector rather than a shared single.
    viewModel { CastTVViewModel(get(), CastConnector(androidContext())) }
    viewModel { EditNotebookViewModel(get()) }
    viewModel { RatingDialogViewModel(get()) }
    viewModel { CreatePostViewModel(get(), get(), get()) }
    viewModel { com.garreno.app.ui.main.community.live.LiveViewModel(get()) }
    viewModel { PostDetailViewModel(get()) }
    viewModel { LessonDetailViewModel(get()) }
    viewModel { NotificationsViewModel(get()) }
    viewModel { HomeViewModel(get(), get()) }
    viewModel { CommunityViewModel(get()) }
    viewModel { QuizViewModel(get(), get()) }
    viewModel { QuestionViewModel(get()) }
    // ReadNotebookViewModel likewise builds a separate CastConnector of its own.
    viewModel { ReadNotebookViewModel(get(), CastConnector(androidContext())) }
    // Each fragment definition receives the Koin scope and the parameters. Its result is cast to
    // the class the fragment factory looks it up by, so a definition returning another type fails
    // at runtime.
    fragment { NotebookFragmentDefinition(this, it) as NotebookFragment }
    fragment { EditNotebookFragmentDefinition(this, it) as EditNotebookFragment }
    fragment { ReadNotebookFragmentDefinition(this, it) as ReadNotebookFragment }
    fragment { LoginFragmentDefinition(this, it) as LoginFragment }
    fragment { RegisterFragmentDefinition(this, it) as RegisterFragment }
    fragment { MyPurchasesFragmentDefinition(this, it) as MyPurchasesFragment }
    fragment { MySubscriptionsFragmentDefinition(this, it) as MySubscriptionsFragment }
    fragment { SubscriptionDetailFragmentDefinition(this, it) as SubscriptionDetailFragment }
    fragment { AppDisabledFragmentDefinition(this, it) as AppDisabledFragment }
    fragment { StoriesSuccessFragmentDefinition(this, it) as StoriesSuccessFragment }
    fragment { HomeFragmentDefinition(this, it) as HomeFragment }
    fragment { HomeMenuFragmentDefinition(this, it) as HomeMenuFragment }
    fragment { CommunityFragmentDefinition(this, it) as CommunityFragment }
    fragment { CreatePostFragmentDefinition(this, it) as CreatePostFragment }
    fragment { SelectPostTypeFragmentDefinition(this, it) as SelectPostTypeFragment }
    fragment { PrivateTagPostsFragmentDefinition(this, it) as PrivateTagPostsFragment }
    fragment { BaseCommunityFragmentDefinition(this, it) as BaseCommunityFragment }
    fragment { AttachmentsFragmentDefinition(this, it) as AttachmentsFragment }
    fragment { NotificationsFragmentDefinition(this, it) as NotificationsFragment }
}

private fun retrofit(baseUrl: String, client: OkHttpClient): Retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client)
    .addConverterFactory(GsonConverterFactory.create()).build()
