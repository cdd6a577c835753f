package app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.auth3.AvailabilityProbe
import app.auth3.PasskeyOfferCard
import app.auth3.PasskeyText
import app.passkey.PasskeyManager
import aws.smithy.kotlin.runtime.InternalApi
import aws.smithy.kotlin.runtime.serde.DeserializationException
import aws.smithy.kotlin.runtime.serde.xml.XmlTagReader

/**
 * Renders the passkey prompt as a card of at most 480dp width.
 *
 * `onClose` is invoked when the prompt is dismissed.
 */
@Composable
fun showPasskeyPrompt(
	account: PasskeyManager,
	locale: String,
	onClose: () -> Unit,
	modifier: Modifier = Modifier,
) {
	val t = remember(locale) { PasskeyText.textsFor(locale) }
	val ctx = LocalContext.current
	val scope = rememberCoroutineScope()
	// Remembered here so this state survives recomposition of the card.
	val error = remember { mutableStateOf<String?>(null) }
	val loading = remember { mutableStateOf(false) }

	// widthIn comes before fillMaxWidth, so the card fills the available width but never exceeds
	// 480dp.
	ElevatedCard(modifier.widthIn(max = 480.dp).fillMaxWidth().testTag("passkey-prompt")) {
		PasskeyOfferCard(
			onDismiss = onClose,
			manager = account,
			strings = t,
			scope = scope,
			context = ctx,
			label = locale,
			flagState = error,
			textState = loading,
		)
	}
}

@Composable
fun PasskeySheet(
	account: PasskeyManager,
	locale: String,
	modifier: Modifier = Modifier,
	centerModifier: Alignment = Alignment.Center,
	initialContent: PaddingValues,
) {
	// Render nothing until the availability check for this account has succeeded.
	val available = remember(account) { mutableStateOf(false) }
	// Keyed on account, so the check runs again when the account changes.
	LaunchedEffect(account) { AvailabilityProbe(account, available).run() }
	if (!available.value) return

	Box(modifier.fillMaxSize().padding(initialContent), contentAlignment = centerModifier) {
		// Closing resets the shared flag to false, so the early return hides the whole sheet until
		// the check sets it again.
		val onClose = remember(available) { { available.value = false } }
		showPasskeyPrompt(account, locale, onClose)
	}
}

/**
 * Requires the root tag to be the operation name plus "Response" and its first child element to be
 * the operation name plus "Result"; for "Login" that is LoginResponse wrapping LoginResult. Any
 * other shape throws DeserializationException.
 */
@OptIn(InternalApi::class)
fun unwrapResult(root: XmlTagReader, operation: String): XmlTagReader {
	val responseName = operation + "Response"
	val resultName = operation + "Result"
	if (root.tagName != responseName) {
		throw DeserializationException("invalid root, expected $responseName; found `${root.tag}`")
	}
	val result = root.nextTag()
	if (result == null || result.tagName != resultName) {
		throw DeserializationException("invalid result, expected $resultName; found `${result?.tag}`")
	}
	return result
}
