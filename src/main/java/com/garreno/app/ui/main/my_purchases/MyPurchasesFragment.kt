package com.garreno.app.ui.main.my_purchases

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garreno.app.api.Resource
import com.garreno.app.base.BaseFragment
import com.garreno.app.base.RowAdapter
import com.garreno.app.base.show
import com.garreno.app.databinding.ListFragmentBinding
import com.garreno.app.ui.main.my_purchases.viewmodel.MyPurchasesViewModel
import com.garreno.persistence.model.PurchaseContent
import java.util.Locale
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The user's purchases, from the server. */
class MyPurchasesFragment : BaseFragment() {

    private val viewModel: MyPurchasesViewModel by viewModel()

    val binding get() = viewBinding as ListFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = ListFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(binding.appBar.toolbar, "Minhas compras")
        binding.errorLayout.retryButton.setOnClickListener { viewModel.refresh() }
        @Suppress("UNCHECKED_CAST")
        viewModel.getResponses().observe(viewLifecycleOwner) { resource ->
            binding.show(resource as Resource<List<PurchaseContent>>, "Você ainda não fez compras.") { purchases ->
                RowAdapter(purchases, { it.name to listOfNotNull(it.content_type, it.price?.let { p -> "R$ %.2f".format(Locale("pt", "BR"), p) }, it.created_at).joinToString(" · ") })
            }
        }
        viewModel.refresh()
    }
}
