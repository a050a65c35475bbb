/*
 * Lays out the store's product block as one column: the title, a dimmer price, two spacers, a
 * full-width buy button and a full-width restore text button. Clicks go straight to the caller's
 * lambdas, and only the buy button depends on isEnabled.
 */
package components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lantarix.pivideoplayer.R

/**
 * The product's title and price with the buy button (enabled while buying is possible) and the
 * restore link.
 */
@Composable
fun InfoSection(
    title: String,
    price: String,
    isEnabled: Boolean,
    onBuyClick: () -> Unit,
    onRestoreClick: () -> Unit,
    modifier: Modifier?
) {
    // A null modifier falls back to the empty Modifier, so the column then applies no size or
    // padding from the caller.
    Column(modifier = modifier ?: Modifier) {
        Text(text = title, color = Color.White, style = MaterialTheme.typography.headlineSmall)
        Spacer(modifier = Modifier.height(8.dp))
        // The price uses white at 70% alpha, lighter than the title above it.
        Text(text = price, color = Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.titleMedium)
        Spacer(modifier = Modifier.height(24.dp))
        // When isEnabled is false the button is drawn disabled and onBuyClick is not called.
        Button(
            onClick = onBuyClick,
            enabled = isEnabled,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF3B82F6))
        ) {
            Text(text = stringResource(R.string.store_buy))
        }
        // The restore link has no enabled flag, so it stays clickable while buying is off.
        TextButton(onClick = onRestoreClick, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.store_restore), color = Color.White)
        }
    }
}
