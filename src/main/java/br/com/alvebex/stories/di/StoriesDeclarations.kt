/*
 * Lists what StoriesDiModule's modules register with Koin. The camera and preview fragments are
 * each built by their definition function from the scope and the call's parameters, then cast to
 * their fragment type. The two stories view models follow, and the preview one takes a dependency
 * resolved by get.
 */
package br.com.alvebex.stories.di

import com.garreno.app.di.StoriesCameraFragmentDefinition
import com.garreno.app.di.StoriesPreviewFragmentDefinition
import com.garreno.app.ui.stories.camera.StoriesCameraFragment
import com.garreno.app.ui.stories.preview.StoriesPreviewFragment
import com.garreno.app.ui.stories.preview.StoriesPreviewViewModel
import org.koin.androidx.fragment.dsl.fragment
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import stories.StoriesViewModel

/** What StoriesDiModule's two modules hold: the camera and preview screens, and their view models. */
val storiesDeclarations: Module.() -> Unit = {
    fragment { StoriesCameraFragmentDefinition(this, it) as StoriesCameraFragment }
    fragment { StoriesPreviewFragmentDefinition(this, it) as StoriesPreviewFragment }
}

val storiesViewModelDeclarations: Module.() -> Unit = {
    viewModel { StoriesViewModel() }
    viewModel { StoriesPreviewViewModel(get()) }
}
