package com.garreno.app.ui.main.profile.my_subscriptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.garreno.app.R
import com.garreno.app.api.Resource
import com.garreno.app.base.BaseFragment
import com.garreno.app.base.RowAdapter
import com.garreno.app.base.show
import com.garreno.app.databinding.ListFragmentBinding
import com.garreno.persistence.model.Subscription
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The user's subscriptions; a tap opens one's detail. */
class MySubscriptionsFragment : BaseFragment() {

    private val viewModel: MySubscriptionViewModel by viewModel()

    val binding get() = viewBinding as ListFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = ListFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(binding.appBar.toolbar, "Minhas assinaturas")
        binding.errorLayout.retryButton.setOnClickListener { viewModel.refresh() }
        @Suppress("UNCHECKED_CAST")
        viewModel.getResponses().observe(viewLifecycleOwner) { resource ->
            binding.show(resource as Resource<List<Subscription>>, "Você não tem assinaturas.") { subscriptions ->
                RowAdapter(subscriptions, { it.name to if (it.isActive()) "Ativa" else "Inativa" }) {
                    findNavController().navigate(R.id.action_mySubscriptionsFragment_to_subscriptionDetailFragment, bundleOf("subscription" to it))
                }
            }
        }
        viewModel.refresh()
    }
}
