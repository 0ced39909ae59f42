/*
 * Lists the user's subscriptions on the shared list screen. Each row shows the name and whether it
 * is active, and a tap opens the detail screen.
 */
package com.garreno.app.ui.main.profile.my_subscriptions

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.garreno.app.R
import com.garreno.app.base.ListScreenFragment
import com.garreno.app.base.RowAdapter
import com.garreno.persistence.model.Subscription
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The user's subscriptions; a tap opens one's detail. */
class MySubscriptionsFragment : ListScreenFragment() {

    private val viewModel: MySubscriptionViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The subtitle follows isActive: "Ativa" when it returns true, otherwise "Inativa".
        showList<Subscription>("Minhas assinaturas", viewModel.getResponses(), viewModel::refresh, "Você não tem assinaturas.") { subscriptions ->
            RowAdapter(subscriptions, { it.name to if (it.isActive()) "Ativa" else "Inativa" }) {
                // The whole subscription goes under "subscription", the key
                // SubscriptionDetailFragment reads back.
                findNavController().navigate(R.id.action_mySubscriptionsFragment_to_subscriptionDetailFragment, bundleOf("subscription" to it))
            }
        }
    }
}
