package com.garreno.app.utils

import android.content.Context
import com.garreno.app.utils.views.countryCodePicker.countries

/** The countries the phone picker offers. */
object CountryUtils {
    internal fun countries() = countries
}

/** The device's country, in lower case ("br"). */
fun Context.defaultCountry(): String = resources.configuration.locales[0].country.lowercase()
