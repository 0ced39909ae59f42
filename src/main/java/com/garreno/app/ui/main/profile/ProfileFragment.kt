/*
 * Fills the profile header from the stored session user and lists the account menu as rows. Each
 * row navigates to its screen in destinations. An offset listener is attached to the header.
 */
package com.garreno.app.ui.main.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.garreno.app.R
import com.garreno.app.base.BaseFragment
import com.garreno.app.base.RowAdapter
import com.garreno.app.databinding.ProfileFragmentBinding
import com.garreno.app.ui.main.profile.model.ProfileMenuItem
import extensions.MediaUtils
import session.SessionStorage
import org.koin.android.ext.android.inject

/** The profile tab: the user's header, and the menu of the account's screens. */
class ProfileFragment : BaseFragment() {

    private val sessionStorage: SessionStorage by inject()

    /** The menu items and the screens they open; the others are offered where the app has their screen. */
    private val destinations = mapOf(
        ProfileMenuItem.MY_SUBSCRIPTIONS to R.id.mySubscriptionsFragment,
        ProfileMenuItem.MY_NOTEBOOK to R.id.notebookFragment,
        ProfileMenuItem.CERTIFICATES to R.id.certificatesFragment,
        ProfileMenuItem.MY_PURCHASES to R.id.myPurchasesFragment,
        ProfileMenuItem.RANKING to R.id.rankingFragment
    )

    fun getBinding() = viewBinding as ProfileFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = ProfileFragmentBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no stored user, name and email are set to null and the header shows them empty.
        val user = sessionStorage.user
        getBinding().header.name.text = user?.name
        getBinding().header.email.text = user?.email
        // The photo is loaded as a circle, with the avatar placeholder as fallback.
        MediaUtils.loadImage(getBinding().header.photo, user?.image.toString(), placeholder = R.drawable.placeholder_avatar, circle = true)
        getBinding().header.root.addOnOffsetChangedListener(ProfileOffsetListener(this))
        // The user's photo opens the profile's editing.
        getBinding().header.photo.setOnClickListener { findNavController().navigate(R.id.editProfileFragment) }
        getBinding().menu.layoutManager = LinearLayoutManager(requireContext())
        // Items keep their declaration order in ProfileMenuItem. Only items with a destination are
        // listed, so getValue on a tap always finds its screen. Each row shows the item's title
        // string and no subtitle.
        getBinding().menu.adapter = RowAdapter(
            // The ranking is offered while the configs enable gamification.
            ProfileMenuItem.values().filter { it in destinations && (it != ProfileMenuItem.RANKING || accessControl.isGamificationEnabled()) },
            { getString(it.title) to null }
        ) { findNavController().navigate(destinations.getValue(it)) }
    }
}
