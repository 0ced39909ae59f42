/*
 * Draws the loading dialog's card as a Column with a white background rounded to 8 dp. The card is
 * at least width by height dp and padded on all sides, with a progress indicator centred above the
 * text.
 */
package br.com.alvebex.stories.ui.views.loading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import app.ui.shape.CornerShapeKt
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The loading dialog's card: a progress indicator over its text, the sizes in dp. */
@Composable
fun LoadingDialogContent(text: String, padding: Float, width: Float, height: Float, indicatorWidth: Float, indicatorHeight: Float, spacing: Float) {
    // defaultMinSize lets the card grow past width and height for a long text but never shrink
    // below them.
    Column(
        Modifier.defaultMinSize(width.dp, height.dp).background(Color.White, CornerShapeKt.ofDp(8f)).padding(padding.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(Modifier.size(indicatorWidth.dp, indicatorHeight.dp))
        // Only half of spacing goes between the indicator and the text: a spacing of 16 leaves an
        // 8 dp gap.
        Spacer(Modifier.height((spacing / 2).dp))
        Text(text, color = Color.Black)
    }
}
