/*
 * Lists the user's purchases on the shared list screen, passing the title, the view model's
 * responses, its refresh and the empty-list text.
 */
package com.garreno.app.ui.main.my_purchases

import android.os.Bundle
import android.view.View
import com.garreno.app.base.ListScreenFragment
import com.garreno.app.base.RowAdapter
import com.garreno.app.ui.main.my_purchases.viewmodel.MyPurchasesViewModel
import com.garreno.persistence.model.PurchaseContent
import java.util.Locale
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The user's purchases, from the server. */
class MyPurchasesFragment : ListScreenFragment() {

    private val viewModel: MyPurchasesViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showList<PurchaseContent>("Minhas compras", viewModel.getResponses(), viewModel::refresh, "Você ainda não fez compras.") { purchases ->
            RowAdapter(purchases, {
                // Missing parts are dropped before joining. For example, type "curso", price 49.9
                // and a date give "curso · R$ 49,90 · <date>", because the Brazilian locale uses a
                // comma for decimals.
                it.name to listOfNotNull(it.content_type, it.price?.let { p -> "R$ %.2f".format(Locale("pt", "BR"), p) }, it.created_at).joinToString(" · ")
            })
        }
    }
}
