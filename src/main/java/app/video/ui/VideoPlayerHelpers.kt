/*
 * Renders a store screen picked by a state value, and builds the intent that starts video
 * playback. showUiState paints a dark gradient and chooses the body by the state's type: a centred
 * spinner while loading, scrolling content with bottom actions on success, or a message with a
 * Retry button on error. A back button is overlaid on every state. On success, the screen is
 * dimmed under a spinner while a purchase or restore runs. VideoPlayerHelpers stands apart from
 * the UI and turns a video list and a position into an Intent for PlayerActivity.
 */
package app.video.ui

import android.content.Context
import android.content.Intent
import android.os.Parcelable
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
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import components.InfoSection
import app.store.state.StoreState
import app.store.state.StoreStateError
import app.store.state.StoreStateLoading
import app.store.state.StoreStateSuccess
import widgets.BottomActions
import app.media4.VideoUtils.trimQueueAround as createPlaybackWindow

/**
 * Draws the success body. The Box stacks its children in order, so the scrolling column is drawn
 * first, then the fixed bottom actions, and last the optional overlay, which lies over both.
 */
@Composable
fun showVectorContent(
    uiState: StoreStateSuccess,
    onCategoryClick: () -> Unit,
    onTagClick: () -> Unit,
    onDownloadClick: () -> Unit,
    onLoginClick: () -> Unit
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

            // The third argument is true only when ads are not yet removed and no purchase is
            // running. For example, purchased=false and purchasing=true gives false. The final
            // parameter is always passed null here.
            InfoSection(
                uiState.title,
                uiState.formattedPrice,
                !uiState.isRemoveAdsPurchased && !uiState.isPurchasing,
                onCategoryClick,
                onTagClick,
                null
            )
        }

        // This is a sibling of the column rather than a child, so it is aligned by the Box and
        // stays pinned to the bottom while the column scrolls beneath it.
        BottomActions(
            onDownloadClick,
            onLoginClick,
            Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 32.dp)
        )

        // Loading overlay
        if (uiState.isPurchasing || uiState.isRestoring) {
            // Shown while either a purchase or a restore runs. It fills the whole Box with black
            // at half opacity and centres a spinner in the same blue used across this screen.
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

/**
 * The caller passes placement, such as alignment, through the modifier, and the fixed 48dp size is
 * appended after it.
 */
@Composable
fun showLoadingIndicator(modifier: Modifier) {
    CircularProgressIndicator(
        modifier = modifier.size(48.dp),
        color = Color(0xFF3B82F6)
    )
}

/**
 * The error body. The title sits above a button whose label is always "Retry", whatever action is
 * passed in.
 */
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
            Text(text = "Retry")
        }
    }
}

/**
 * Entry point for the store screen. Each callback is forwarded only to the body that uses it, so
 * onRetryClick matters only in the error state, and the download and login callbacks only in the
 * success state.
 */
@Composable
fun showUiState(
    uiState: StoreState,
    onCategoryClick: () -> Unit,
    onTagClick: () -> Unit,
    onRetryClick: () -> Unit,
    onBackClick: () -> Unit,
    onDownloadClick: () -> Unit,
    onLoginClick: () -> Unit,
    modifier: Modifier = Modifier
) {

    // The brush is rebuilt on each recomposition, from a dark blue at the top to a darker one at
    // the bottom.
    val gradientBrush = Brush.verticalGradient(
        colors = listOf(
            Color(0xFF0F172A),
            Color(0xFF020617)
        )
    )

    // Main container with gradient background
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(gradientBrush)
    ) {
        // Content based on UI state
        when (uiState) {
            is StoreStateLoading -> {
                // Modifier.align is available here only because this call sits inside the Box's
                // scope.
                showLoadingIndicator(modifier = Modifier.align(Alignment.Center))
            }

            is StoreStateSuccess -> {
                showVectorContent(
                    uiState = uiState,
                    onCategoryClick = onCategoryClick,
                    onTagClick = onTagClick,
                    onDownloadClick = onDownloadClick,
                    onLoginClick = onLoginClick
                )
            }

            is StoreStateError -> {
                // The error message text is shown verbatim as the title.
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
            // The IconButton around this icon is drawn last in the Box, so the back button stays
            // on top in every state, including the dimming overlay.
            Icon(
                imageVector = Icons.Filled.ArrowBack,
                contentDescription = null,
                tint = Color.White
            )
        }
    }
}

/** The app's player launch, called as VideoPlayerHelpers.createPlayerIntent / createUnsafeLazy. */
object VideoPlayerHelpers {
    /**
     * The list and position are first passed through createPlaybackWindow, which returns a pair.
     * Its first part becomes the queue, and its second part becomes the index passed to the
     * player.
     */
    fun createPlayerIntent(context: Context, videoList: ArrayList<out Parcelable>, position: Int): Intent {
        val (queue, windowIndex) = createPlaybackWindow(videoList, position)
        val intent = Intent(context, PlayerActivity::class.java)
        // The queue is copied into a new ArrayList because this extra accepts only an ArrayList.
        // The string keys are case-sensitive, so the reading side must use exactly "playBackQueue"
        // and "Window".
        intent.putParcelableArrayListExtra("playBackQueue", ArrayList(queue))
        intent.putExtra("Window", windowIndex)
        return intent
    }

    /**
     * With LazyThreadSafetyMode.NONE, the initializer runs on first access with no locking. The
     * value should therefore be read from a single thread only.
     */
    fun <T> createUnsafeLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
}
