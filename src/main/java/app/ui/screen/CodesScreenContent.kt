/*
 * Draws a full-screen black camera screen whose layout is picked by isLoading. When it is false,
 * the screen shows a placeholder with an icon, a title, a button that calls launcher.launch() and
 * a close button. When it is true, it shows a live preview under a top bar, an error hint and a
 * round shutter button. The pieces are tied together by the MutableState values passed in.
 * PreviewViewFactory gets dataState and showHint, CaptureClickHandler gets isBusy, showHint and
 * count, and the same ImageCapture goes to both. Any value they write to these states recomposes
 * this screen.
 */
package app.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.LifecycleOwner
import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import app.activity.ActivityLauncher
import app.capture.CaptureClickHandler
import app.i18n.FieldAgentStrings
import app.preview.PreviewViewFactory
import app.ui.IconProvider
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps no state of its own: every MutableState is created and owned by the caller, who decides
 * how long each value lives.
 */
internal class CodesScreenContent(
    private val state: FieldAgentStrings,
    private val isLoading: MutableState<Boolean>,
    private val onDismiss: () -> Unit,
    private val launcher: ActivityLauncher,
    private val dataState: MutableState<ProcessCameraProvider?>,
    private val lifecycleOwner: LifecycleOwner,
    private val listState: ImageCapture,
    private val showHint: MutableState<Boolean>,
    private val count: MutableState<Int>,
    private val isBusy: MutableState<Boolean>,
    private val executor: ExecutorService,
    private val exporter: CoroutineScope,
    private val settings: SubmitEntryFunction
){
    
    /**
     * isLoading, count, showHint and isBusy are read through .value during composition, so
     * changing any of them redraws this content.
     */
    @Composable
    fun Content() {
        Box(
            modifier = Modifier.fillMaxSize().background(Color.Black),
            contentAlignment = Alignment.Center
        ) {
            // false selects the placeholder and true selects the camera view; nothing on this
            // screen flips the flag itself.
            if (!isLoading.value) {
                Column(
                    modifier = Modifier.fillMaxSize().padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    Icon(
                        imageVector = IconProvider.get(),
                        contentDescription = null,
                        modifier = Modifier.size(72.dp),
                        tint = Color.White
                    )
                    Spacer(Modifier.height(16.dp))
                    Text(
                        text = state.photosTitle,
                        color = Color.White,
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Spacer(Modifier.height(16.dp))
                    // Only calls the launcher, and no state here changes on the tap.
                    Button(
                        onClick = { launcher.launch() }
                    ) {
                        Text(state.addPhoto)
                    }
                    // This button and the top-bar close button both call onDismiss, and neither
                    // resets any of the shared states.
                    OutlinedButton(
                        onClick = onDismiss
                    ) {
                        Text(state.cameraClose)
                    }
                }
            } else {

                // Camera preview fills the whole screen
                AndroidView(
                    factory = PreviewViewFactory(dataState, lifecycleOwner, listState, showHint, 4),
                    modifier = Modifier.fillMaxSize()
                )
                // Box draws its children in order, so this row, the hint and the shutter button
                // are placed after the preview and sit on top of it.
                Row(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .fillMaxWidth()
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // weight(1f) takes all leftover width, which pushes the shot badge and close
                    // button to the right edge.
                    Text(
                        text = state.cameraTitle,
                        modifier = Modifier.weight(1f),
                        color = Color.White,
                        style = MaterialTheme.typography.titleMedium
                    )


                    // The badge is hidden while count is zero or below. With count 3 it reads the
                    // cameraShots text, a colon and 3.
                    if (count.value > 0) {
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(percent = 50))
                                .background(Color.Black.copy(alpha = 0.5f))
                                .padding(horizontal = 10.dp, vertical = 4.dp)
                        ) {
                            Text(
                                text = "${state.cameraShots}: ${count.value}",
                                color = Color.White,
                                style = MaterialTheme.typography.labelMedium
                            )
                        }
                    }


                    // Dismisses the same way as the placeholder's close button, shown as text
                    // inside an IconButton.
                    IconButton(
                        onClick = onDismiss
                    ) {
                        Text(state.cameraClose)
                    }
                }


                // showHint is shared with both the preview factory and the capture handler, so
                // either may bring up this centred cameraError message; nothing in this screen
                // clears it.
                if (showHint.value) {
                    Text(
                        text = state.cameraError,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color.DarkGray.copy(alpha = 0.6f))
                            .padding(12.dp),
                        color = Color.White
                    )
                }


                // A new CaptureClickHandler is built on each recomposition and used as the click
                // lambda. The button is disabled while isBusy is true, so a second capture cannot
                // start until that state is cleared.
                Button(
                    onClick = CaptureClickHandler(listState, executor, isBusy, showHint, exporter, settings, count),
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 32.dp)
                        .size(72.dp),
                    enabled = !isBusy.value,
                    shape = CircleShape,
                    contentPadding = PaddingValues(0.dp)
                ) {
                    // While busy, the spinner replaces the shoot label; zero content padding keeps
                    // it centred inside the 72 dp circle.
                    if (isBusy.value) {
                        CircularProgressIndicator()
                    } else {
                        Text(state.cameraShoot)
                    }
                }
            }
        }
    }

}
