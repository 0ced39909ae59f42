/*
 * Fills the detail view once, in onViewCreated, from the subscription passed as an argument.
 * Fields that are absent leave their text empty.
 */
package com.garreno.app.ui.main.profile.my_subscriptions.subscription_detail

import extensions.parcelable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.SubscriptionDetailFragmentBinding
import com.garreno.persistence.model.Subscription
import java.util.Locale

/** One subscription (argument "subscription"): its plan, state, price and next charge. */
class SubscriptionDetailFragment : BaseFragment() {

    val binding get() = viewBinding as SubscriptionDetailFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = SubscriptionDetailFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without the argument, subscription is null. The status then reads "Inativa", and the
        // price and next charge stay empty.
        val subscription = arguments?.parcelable<Subscription>("subscription")
        setupToolbar(binding.appBar.toolbar, "Assinatura")
        binding.name.text = subscription?.name
        binding.status.text = if (subscription?.isActive() == true) "Ativa" else "Inativa"
        // A null period is shown as "mês". For example, price 29.9 with no period gives "R$ 29,90
        // / mês" in the Brazilian locale.
        binding.price.text = subscription?.price?.let { "R$ %.2f / %s".format(Locale("pt", "BR"), it, subscription.period ?: "mês") }
        // Shown only when a next charge date is present.
        binding.nextCharge.text = subscription?.next_charge?.let { "Próxima cobrança: $it" }
    }
}
