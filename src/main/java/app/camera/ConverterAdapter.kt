/*
 * Implements several unrelated interfaces on one class and picks the behaviour of most methods by
 * the integer kind fixed at construction. Colour transfer, value transformation, selection
 * adjustment and capture-result checks branch on kind. Surface provision, default config, text
 * wrapping and completer attachment ignore it. The selection path is the largest: it reads the
 * request's layout and previous selection and moves the dragged handle through SelectionHelpers.
 * It may then nudge that handle by one character via TextOffsets so the result is not left
 * collapsed. Nothing is kept between calls except kind itself.
 */
package app.camera

import android.graphics.SurfaceTexture
import android.hardware.camera2.TotalCaptureResult
import android.view.Surface
import camera2.ConvergenceChecks
import capture.SurfaceReleaser
import color.TransferFunction
import com.amplifyframework.storage.s3.transfer.worker.RouterWorker
import common.Config
import common.ConfigProvider
import common.Configs
import concurrent.Completer
import concurrent.Resolver
import mapping.Transformer
import model.SelectionLayout
import options.Options
import selection.Anchor
import selection.Boundaries
import selection.CrossStatus
import selection.Selection
import support.SelectionHelpers
import text.StyledText
import text.TextLayoutInfo
import textutil.TextOffsets
import transform.OffsetMappings
import transform.TextTransformation
import transform.TransformedContent
import util.CameraExecutors

/**
 * kind never changes after construction. An unlisted kind takes each method's else branch:
 * identity in applyGamma, false in transform, previous-selection tracking in computeRange and the
 * true flag in checkResult.
 */
class ConverterAdapter(@JvmField val kind: Int) :
    Transformer, ConfigProvider, SurfaceSupplier, TransferFunction, Resolver, TextTransformation {

    /**
     * Provides corresponding Surface.
     */
    override fun provideSurface(eventPriority: EventPriority) {
        val mTexture = SurfaceTexture(0)
        mTexture.setDefaultBufferSize(eventPriority.resolution.width, eventPriority.resolution.height)
        // Detaching right after creation leaves the texture with no GL context attached, after its
        // default buffer size has been set to the requested resolution.
        mTexture.detachFromGLContext()
        val surface = Surface(mTexture)
        // The texture is referenced only locally here, so passing it inside the SurfaceReleaser
        // together with the surface is what keeps both reachable after this method returns.
        eventPriority.attachSurface(surface, CameraExecutors.directExecutor(), SurfaceReleaser(surface, 1, mTexture))
    }

    /**
     * Applies gamma correction transform to a color channel value.
     */
    override fun applyGamma(channelValue: Double): Double {
        // Kind 4 maps an encoded value to linear, with a power branch at or above 0.04045 and a
        // linear branch below it. Kind 3 is its exact inverse: it uses threshold 0.0031308
        // (0.04045 × 0.0773994) and exponent 1/2.4, and it undoes the same offset and scale. Both
        // work on the magnitude and restore the sign with copySign, so negative inputs mirror
        // positive ones. Any other kind returns the input unchanged.
        when (kind) {
            3 -> {
                var c = if (channelValue < 0.0) -channelValue else channelValue
                val divisor: Double
                if (c >= 0.0031308049535603718) {
                    // Example for kind 3 with 0.214: 0.214^(1/2.4) ≈ 0.526, minus 0.0521 gives
                    // 0.474, and dividing by 0.9479 gives about 0.5, which undoes kind 4.
                    c = Math.pow(c, 0.4166666666666667) - 0.05213270142180095
                    divisor = 0.9478672985781991
                } else {
                    // Below the threshold only the divisor applies. For example, 0.002 becomes
                    // 0.002 / 0.0773994 ≈ 0.0258, and -0.002 becomes -0.0258.
                    divisor = 0.07739938080495357
                }
                return Math.copySign(c / divisor, channelValue)
            }
            4 -> {
                val c = if (channelValue < 0.0) -channelValue else channelValue
                // Example: 0.5 gives (0.9479 × 0.5 + 0.0521)^2.4 = 0.5261^2.4 ≈ 0.214. -0.02 falls
                // under 0.04045 and gives -0.02 × 0.0774 ≈ -0.00155.
                return Math.copySign(
                    if (c >= 0.04045) Math.pow(0.9478672985781991 * c + 0.05213270142180095, 2.4)
                    else c * 0.07739938080495357,
                    channelValue
                )
            }
            else -> return channelValue
        }
    }

    /**
     * Transforms input data.
     */
    override fun transform(o: Any?): Any? {
        // Kind 0 yields null and kind 12 always yields true. Kind 14 reports whether the input
        // list holds a true element; an input that is not a List fails the cast. Every other kind
        // yields false without reading the input.
        when (kind) {
            0 -> {
                return null
            }
            12 -> {
                return true
            }
            14 -> {
                val values = o as List<*>
                return values.contains(true)
            }
            else -> {
                return false
            }
        }
    }

    /**
     * Returns the default config.
     */
    override fun getDefaultConfig(options: Options): Config {
        // Ignores options and returns the shared empty config on every call.
        val defaultConfig = Configs.EMPTY
        return defaultConfig
    }

    /**
     * Wraps the given text with the default offset mapping.
     */
    override fun wrapConfig(text: StyledText): TransformedContent {
        // The text is passed through as is, paired with OffsetMappings.DEFAULT; no transformation
        // of the text happens here.
        return TransformedContent(text, OffsetMappings.DEFAULT)
    }

    /** Computes the adjusted selection for the given request. */
    fun computeRange(request: SelectionRequest): Selection {
        // Kinds 7, 8 and 9 build a fresh selection from the layout alone. Any other kind tracks
        // the previous selection and moves only the handle being dragged.
        when (kind) {
            7 -> {
                // Kind 7 spans the layout's start and end offsets. It marks the handles crossed
                // only when the layout reports CROSSED.
                val layout = request.layout as SelectionLayout
                return Selection(
                    layout.anchorAt(layout.startOffset),
                    layout.anchorAt(layout.endOffset),
                    layout.crossStatus() == CrossStatus.CROSSED
                )
            }
            8 -> return SelectionHelpers.adjustToBoundaries(request, Boundaries.DEFAULT)
            9 -> return SelectionHelpers.adjustToBoundaries(request, Boundaries.ALTERNATE)
            else -> {
                // Without a previous selection, this falls back to the same boundary adjustment as
                // kind 8.
                var range = request.previousSelection as Selection?
                if (range == null) {
                    range = SelectionHelpers.adjustToBoundaries(request, Boundaries.DEFAULT)
                } else {
                    val layout = request.layout as SelectionLayout
                    val isStartHandle = request.isStartHandle
                    val end = range.end
                    val start = range.start
                    val anchorBorder: Anchor
                    val newStart: Anchor
                    val newEnd: Anchor
                    val previousBorder: Anchor
                    // Only the dragged handle's anchor is recomputed, and the other handle keeps
                    // its previous anchor. previousBorder remembers the dragged handle's old
                    // anchor for the change check below.
                    if (isStartHandle) {
                        anchorBorder = SelectionHelpers.updateAnchor(request, layout, start)
                        newStart = anchorBorder
                        newEnd = end
                        previousBorder = start
                    } else {
                        anchorBorder = SelectionHelpers.updateAnchor(request, layout, end)
                        newStart = start
                        newEnd = anchorBorder
                        previousBorder = end
                    }
                    // If the dragged anchor did not move, the previous selection is returned
                    // unchanged, skipping both the crossed recomputation and the shift.
                    if (anchorBorder != previousBorder) {
                        // A COLLAPSED layout counts as crossed only when the new start lies after
                        // the new end, for example start 5 and end 3.
                        val crossed = layout.crossStatus() == CrossStatus.CROSSED ||
                            layout.crossStatus() == CrossStatus.COLLAPSED && newStart.offset > newEnd.offset
                        range = Selection(newStart, newEnd, crossed)
                        val currentLayout = request.layout as SelectionLayout
                        val startAnchor = range.start
                        val endAnchor = range.end
                        // A collapsed selection, or one spanning the whole text, gets its moving
                        // handle shifted to a neighbouring character offset.
                        val needsShift = if (startAnchor.selectableId == endAnchor.selectableId) {
                            startAnchor.offset == endAnchor.offset
                        } else {
                            // Across two selectables, the first anchor in text order must be at
                            // offset 0 and the other at the current text's length. With uncrossed
                            // handles on a text of length 3, that means end at 0 and start at 3.
                            val handlesCrossed = range.handlesCrossed
                            (if (handlesCrossed) startAnchor else endAnchor).offset == 0 &&
                                (currentLayout.layoutInfo as TextLayoutInfo).input.text.text.length ==
                                (if (handlesCrossed) endAnchor else startAnchor).offset
                        }
                        if (needsShift) {
                            val text = (currentLayout.layoutInfo as TextLayoutInfo).input.text.text
                            val previousSelection = request.previousSelection as Selection?
                            if (previousSelection != null && text.length != 0) {
                                val fullText = (currentLayout.layoutInfo as TextLayoutInfo).input.text.text
                                val length = fullText.length
                                var wasCrossed = false
                                val startHandle = request.isStartHandle
                                val offset = currentLayout.startOffset
                                // The shift depends on the layout's start offset. At 0 the dragged
                                // handle can only move forward, and at the text length only back.
                                // In between, it moves back when exactly one of startHandle and
                                // the previous crossed flag is true.
                                if (offset == 0) {
                                    val next = TextOffsets.nextCharOffset(0, fullText)
                                    range = if (startHandle) {
                                        // At offset 0, handlesCrossed becomes true when the start
                                        // handle moved and false when the end handle moved. The
                                        // offset-equals-length branch below sets the opposite
                                        // values.
                                        range.copy(
                                            start = SelectionHelpers.anchorWithOffset(range.start, currentLayout, next),
                                            handlesCrossed = true
                                        )
                                    } else {
                                        range.copy(
                                            end = SelectionHelpers.anchorWithOffset(range.end, currentLayout, next),
                                            handlesCrossed = false
                                        )
                                    }
                                } else if (offset == length) {
                                    val previous = TextOffsets.previousCharOffset(length, fullText)
                                    range = if (startHandle) {
                                        range.copy(
                                            start = SelectionHelpers.anchorWithOffset(range.start, currentLayout, previous),
                                            handlesCrossed = false
                                        )
                                    } else {
                                        range.copy(
                                            end = SelectionHelpers.anchorWithOffset(range.end, currentLayout, previous),
                                            handlesCrossed = true
                                        )
                                    }
                                } else {
                                    if (previousSelection.handlesCrossed) {
                                        wasCrossed = true
                                    }
                                    // Example: dragging the start handle of an uncrossed selection
                                    // gives true xor false, so it moves to the previous character.
                                    // Dragging the end handle moves it to the next character, and
                                    // a previously crossed selection reverses both.
                                    val newOffset = if (startHandle xor wasCrossed) {
                                        TextOffsets.previousCharOffset(offset, fullText)
                                    } else {
                                        TextOffsets.nextCharOffset(offset, fullText)
                                    }
                                    range = if (startHandle) {
                                        range.copy(
                                            start = SelectionHelpers.anchorWithOffset(range.start, currentLayout, newOffset),
                                            handlesCrossed = wasCrossed
                                        )
                                    } else {
                                        range.copy(
                                            end = SelectionHelpers.anchorWithOffset(range.end, currentLayout, newOffset),
                                            handlesCrossed = wasCrossed
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                return range
            }
        }
    }

    /**
     * Kind 13 calls ConvergenceChecks.isConverged with false as the second argument; every other
     * kind passes true. TaskAdapter builds a ConverterAdapter(13) for its flash path.
     */
    fun checkResult(result: TotalCaptureResult): Boolean {
        when (kind) {
            13 -> return ConvergenceChecks.isConverged(result, false)
            else -> return ConvergenceChecks.isConverged(result, true)
        }
    }

    override fun attachCompleter(completer: Completer): Any? {
        // Ignores kind and returns whatever RouterWorker.a gives for the completer.
        return RouterWorker.a(completer)
    }
}
