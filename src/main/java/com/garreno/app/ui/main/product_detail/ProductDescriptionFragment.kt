/*
 * Shows the product's full description, name and short description under a toolbar titled "Sobre",
 * reading the product from navigation arguments. The binding is stored in the base class's
 * viewBinding in onCreateView, so binding can only be read after that.
 */
package com.garreno.app.ui.main.product_detail

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import app.productdetail.list.ProductDescriptionFragmentArgs
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.FragmentProductDescriptionBinding

class ProductDescriptionFragment : BaseFragment() {

    private val navArgs by navArgs<ProductDescriptionFragmentArgs>()
    val binding: FragmentProductDescriptionBinding
        get() = viewBinding as FragmentProductDescriptionBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentProductDescriptionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(binding.appBar.toolbar, "Sobre")
        // The description is rendered as HTML, and null becomes empty text. The flag-taking
        // overload exists only from API 24 (N), so older devices use the single-argument form.
        val descriptionHtml =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                navArgs.product.description ?: "", Html.FROM_HTML_MODE_LEGACY
            ) else Html.fromHtml(
                navArgs.product.description ?: ""
            )
        binding.description.text = descriptionHtml
        binding.name.text = navArgs.product.name
        binding.shortDesc.text = navArgs.product.short_desc
        // A null or empty short description hides the view with GONE, so it takes no space in the
        // layout.
        binding.shortDesc.visibility =
            if (navArgs.product.short_desc.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
