package com.garreno.app.ui.main.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import app.managers.SessionManager
import com.garreno.app.api.Resource
import com.garreno.app.repository.ContentRepository
import com.garreno.persistence.model.Home
import com.garreno.persistence.model.HomeCategory
import com.garreno.persistence.model.HomeTag

/**
 * The home as last bound (getHome, replaced by updateHome once its sections are built), the header
 * layout in use and the selected tag, which outlive the fragment's view.
 */
class HomeViewModel(private val repository: ContentRepository, private val sessionManager: SessionManager) : ViewModel() {

    private val homeTrigger = MutableLiveData<Boolean>()
    private val homeResult: LiveData<Resource<Home>> = homeTrigger.switchMap { repository.fetchHome() }
    private val selectedTag = MutableLiveData<HomeTag?>(null)
    private var home: Home? = null
    private var configView: String? = null

    fun loadHome() {
        homeTrigger.value = true
    }

    fun getHomeLiveData(): LiveData<Resource<Home>> = homeResult

    fun getHome() = home

    fun updateHome(home: Home?) {
        this.home = home
    }

    fun getConfigView() = configView

    fun setConfigView(configView: String) {
        this.configView = configView
    }

    fun getSelectedTagLiveData(): LiveData<HomeTag?> = selectedTag

    fun getSelectedTag() = selectedTag.value

    fun setSelectedTag(tag: HomeTag?) {
        selectedTag.value = tag
    }

    fun isDarkMode() = sessionManager.isDarkTheme()

    /** The tags that show as chips: those with an id and a name. */
    fun filterTags(tags: List<HomeTag>?): List<HomeTag> = tags.orEmpty().filter { it.id != null && !it.name.isNullOrEmpty() }

    /** The stored home's chips, none selected. */
    fun tags() = filterTags(home?.tags)

    /** The home's sections under the selected tag; all of them with no tag selected. */
    fun filterCategoriesByTag(home: Home?): List<HomeCategory> {
        val tag = getSelectedTag() ?: return home?.homeCategories.orEmpty()
        return home?.homeCategories.orEmpty().filter { it.tags?.contains(tag.id) == true }
    }
}
