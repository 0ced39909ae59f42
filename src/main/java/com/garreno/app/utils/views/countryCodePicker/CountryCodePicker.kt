package com.garreno.app.utils.views.countryCodePicker

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/** A country the picker offers: its code, dial code, language and the digits of a local number. */
internal class Country(val code: String, val dialCode: String, val language: String, val digits: IntRange)

internal val countries = listOf(
    Country("BR", "55", "pt", 10..11),
    Country("PT", "351", "pt", 9..9),
    Country("US", "1", "en", 10..10),
    Country("AR", "54", "es", 10..10)
)

/**
 * A phone number with its country: the dial code chosen from a list and the local number typed.
 * Each change reports the dial code, the number's digits, the country's language and whether the
 * number has the country's length (an empty number counts as valid: the phone is optional).
 */
@Composable
fun CountryCodePicker(
    countryCode: String = "55",
    country: String = "BR",
    phone: String = "",
    onChanged: (code: String, number: String, language: String, valid: Boolean) -> Unit
) {
    var selected by remember { mutableStateOf(countries.firstOrNull { it.code == country || it.dialCode == countryCode } ?: countries[0]) }
    var number by remember { mutableStateOf(phone.filter { it.isDigit() }) }
    var expanded by remember { mutableStateOf(false) }
    fun report() = onChanged(selected.dialCode, number, selected.language, number.isEmpty() || number.length in selected.digits)

    Row(Modifier.fillMaxWidth()) {
        TextButton(onClick = { expanded = true }, modifier = Modifier.testTag("country")) { Text("${selected.code} +${selected.dialCode}") }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            countries.forEach { option ->
                DropdownMenuItem(onClick = { selected = option; expanded = false; report() }) { Text("${option.code} +${option.dialCode}") }
            }
        }
        OutlinedTextField(
            value = number,
            onValueChange = { typed -> number = typed.filter { it.isDigit() }; report() },
            label = { Text("Telefone") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            modifier = Modifier.padding(start = 8.dp).testTag("phone")
        )
    }
}
