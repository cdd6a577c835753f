package app.selfupdate2

import android.content.IntentSender
import android.content.pm.PackageInstaller
import java.io.ByteArrayOutputStream
import java.io.FilterOutputStream
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPackageInstaller

/**
 * Robolectric's install session, keeping what the app writes into it and the status receiver it
 * commits with (the device's installer would answer through it; tests send the answer).
 */
@Implements(PackageInstaller.Session::class)
class RecordingSession : ShadowPackageInstaller.ShadowSession() {
    @Implementation
    override fun openWrite(name: String, offsetBytes: Long, lengthBytes: Long): OutputStream {
        val bytes = ByteArrayOutputStream().also { written[name] = it }
        return object : FilterOutputStream(super.openWrite(name, offsetBytes, lengthBytes)) {
            override fun write(b: Int) = bytes.write(b)
            override fun write(b: ByteArray, off: Int, len: Int) = bytes.write(b, off, len)
        }
    }

    @Implementation
    override fun commit(statusReceiver: IntentSender) {
        committed = statusReceiver
    }

    companion object {
        val written = HashMap<String, ByteArrayOutputStream>()
        var committed: IntentSender? = null
    }
}
