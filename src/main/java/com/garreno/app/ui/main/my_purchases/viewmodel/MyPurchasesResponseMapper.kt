/*
 * Function object that ignores its Boolean trigger and returns what the view model's repository
 * gives back from fetchMyPurchases.
 */
package com.garreno.app.ui.main.my_purchases.viewmodel

// Lambda response mapper
class MyPurchasesResponseMapper(private val viewModel: MyPurchasesViewModel) : (Boolean?) -> Any? {
    override fun invoke(trigger: Boolean?): Any? {
        return MyPurchasesViewModel.getRepository(viewModel).fetchMyPurchases()
    }

}
