package app.ui2

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.crm.ClientPhoto
import app.crm.viewmodel.CrmViewModel

/**
 * The client's photos on its page, in the order saved (newest first): each comes through the
 * photo cache (CrmViewModel.fetchFile); one that can't be fetched shows none.
 */
@Composable
fun ClientPhotos(viewModel: CrmViewModel, photos: List<ClientPhoto>) {
    Text(viewModel.getLocaleConfig().fieldAgent.photosTitle)
    Row(Modifier.horizontalScroll(rememberScrollState())) {
        photos.forEach { photo ->
            val image = produceState<ImageBitmap?>(null, photo.key) {
                value = viewModel.fetchFile(photo.key)?.let { BitmapFactory.decodeFile(it.path) }?.asImageBitmap()
            }
            image.value?.let { Image(it, photo.takenAt, Modifier.size(96.dp).padding(2.dp).testTag("client-photo")) }
        }
    }
}
