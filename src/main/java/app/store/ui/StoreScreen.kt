package app.store.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.store.state.StoreState
import app.store.state.StoreStateError
import app.store.state.StoreStateLoading
import app.store.state.StoreStateSuccess
import com.lantarix.pivideoplayer.R
import components.InfoSection
import widgets.BottomActions

// The store screen's composables (the store part of app/video/ui/VideoPlayerHelpers.kt, which stays
// out of the build for the compose, firebase and work internals it also holds).

@Composable
fun showVectorContent(
    uiState: StoreStateSuccess,
    onBuyClick: () -> Unit,
    onRestoreClick: () -> Unit,
    onTermsClick: () -> Unit,
    onPrivacyClick: () -> Unit
) {
    Box(modifier = Modifier.fillMaxSize()) {
        val scrollState = rememberScrollState()

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(start = 24.dp, top = 24.dp, end = 24.dp, bottom = 80.dp) // Leave room for the bottom actions
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_movienevigation_home),
                contentDescription = null,
                modifier = Modifier
                    .padding(top = 24.dp)
                    .size(320.dp)
            )

            Spacer(modifier = Modifier.height(32.dp))

            InfoSection(
                uiState.title,
                uiState.formattedPrice,
                !uiState.isRemoveAdsPurchased && !uiState.isPurchasing,
                onBuyClick,
                onRestoreClick,
                null
            )
        }

        // Aligned to the bottom of the outer Box, outside the scrolling column, so it stays fixed
        // while the content scrolls.
        BottomActions(
            onTermsClick,
            onPrivacyClick,
            Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 32.dp)
        )

        // Loading overlay
        if (uiState.isPurchasing || uiState.isRestoring) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f)),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp),
                    color = Color(0xFF3B82F6)
                )
            }
        }
    }
}

@Composable
fun showLoadingIndicator(modifier: Modifier) {
    CircularProgressIndicator(
        modifier = modifier.size(48.dp),
        color = Color(0xFF3B82F6)
    )
}

@Composable
fun showTitledAction(title: String, action: () -> Unit, modifier: Modifier) {
    Column(
        modifier = modifier.padding(horizontal = 24.dp)
    ) {
        Text(
            text = title,
            color = Color.White.copy(alpha = 0.7f),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge
        )

        Spacer(modifier = Modifier.height(16.dp))

        Button(
            onClick = action,
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF3B82F6))
        ) {
            // The button label is always "Retry", whatever title is shown above it.
            Text(text = "Retry")
        }
    }
}

@Composable
fun showUiState(
    uiState: StoreState,
    onBuyClick: () -> Unit,
    onRestoreClick: () -> Unit,
    onRetryClick: () -> Unit,
    onBackClick: () -> Unit,
    onTermsClick: () -> Unit,
    onPrivacyClick: () -> Unit,
    modifier: Modifier = Modifier
) {

    // Dark vertical gradient shared by every state.
    val gradientBrush = Brush.verticalGradient(
        colors = listOf(
            Color(0xFF0F172A),
            Color(0xFF020617)
        )
    )

    // Main container with gradient background
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(gradientBrush)
    ) {
        // Content based on UI state
        when (uiState) {
            is StoreStateLoading -> {
                showLoadingIndicator(modifier = Modifier.align(Alignment.Center))
            }

            is StoreStateSuccess -> {
                showVectorContent(
                    uiState = uiState,
                    onBuyClick = onBuyClick,
                    onRestoreClick = onRestoreClick,
                    onTermsClick = onTermsClick,
                    onPrivacyClick = onPrivacyClick
                )
            }

            is StoreStateError -> {
                showTitledAction(
                    title = uiState.message,
                    action = onRetryClick,
                    modifier = Modifier.align(Alignment.Center)
                )
            }

            else -> {
            }
        }

        // Back button overlay
        IconButton(
            onClick = onBackClick,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(8.dp)
                .statusBarsPadding()
        ) {
            Icon(
                imageVector = Icons.Filled.ArrowBack,
                contentDescription = null,
                tint = Color.White
            )
        }
    }
}
