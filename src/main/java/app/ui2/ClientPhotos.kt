/*
 * Shows a client's photos in a horizontal strip and an add-photo button that opens the camera
 * dialog. Each photo's bitmap loads asynchronously per key and stays hidden until decoding
 * succeeds. Shots submitted from the camera update the local list and are reported through
 * onPhotos, and the saving and failure flags are shared with the submit function.
 */
package app.ui2

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.crm.ClientPhoto
import app.crm.viewmodel.CrmViewModel
import app.ui.screen.SubmitEntryFunction

/**
 * The client's photos on its page, in the order saved (newest first): each comes through the
 * photo cache (CrmViewModel.fetchFile); one that can't be fetched shows none. Add photo opens the
 * camera dialog, whose shots are uploaded (SubmitEntryFunction) and handed to [onPhotos] first in the list.
 */
@Composable
fun ClientPhotos(viewModel: CrmViewModel, clientId: String, photos: List<ClientPhoto>, onPhotos: (List<ClientPhoto>) -> Unit) {
    val strings = viewModel.getLocaleConfig()
    val camera = remember { mutableStateOf(false) }
    val saving = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf(false) }
    // Keyed on photos, so a new list from the caller resets this copy. Otherwise it keeps whatever
    // the submit function last wrote.
    val items = remember(photos) { mutableStateOf(photos) }
    Text(strings.fieldAgent.photosTitle)
    TextButton(onClick = { camera.value = true }, modifier = Modifier.testTag("client-add-photo")) { Text(strings.fieldAgent.addPhoto) }
    if (failed.value) Text(strings.fieldAgent.uploadError)
    if (camera.value) {
        // Rebuilt on every recomposition while the camera is open, each time with the same saving,
        // failed and items states.
        val onSubmit = SubmitEntryFunction(viewModel, clientId, { items.value = it; onPhotos(it) }, saving, failed, items)
        CameraScreen(strings, onSubmit, { camera.value = false })
    }
    Row(Modifier.horizontalScroll(rememberScrollState())) {
        photos.forEach { photo ->
            val image = produceState<ImageBitmap?>(null, photo.key) {
                value = viewModel.fetchFile(photo.key)?.let { BitmapFactory.decodeFile(it.path) }?.asImageBitmap()
            }
            image.value?.let { Image(it, photo.takenAt, Modifier.size(96.dp).padding(2.dp).testTag("client-photo")) }
        }
    }
}
