/*
 * Compose row of two text buttons that only forward taps to the caller's terms and privacy
 * callbacks; the caller decides placement and size through modifier.
 */
package widgets

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.lantarix.pivideoplayer.R

/** The terms and privacy links at the bottom of the store. */
@Composable
fun BottomActions(onTermsClick: () -> Unit, onPrivacyClick: () -> Unit, modifier: Modifier) {
    Row(modifier = modifier) {
        TextButton(onClick = onTermsClick) {
            // Both labels use white at 70% alpha, overriding the button's default content color.
            Text(text = stringResource(R.string.terms_conditions), color = Color.White.copy(alpha = 0.7f))
        }
        TextButton(onClick = onPrivacyClick) {
            Text(text = stringResource(R.string.privacy_policy), color = Color.White.copy(alpha = 0.7f))
        }
    }
}
