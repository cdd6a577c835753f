/*
 * Keeps the pointer icon in step with hovering across nested nodes of this kind. Enter and exit
 * events on the main pass update hovering, then walk ancestors or descendants to decide whose icon
 * applies. A hovering ancestor with iconOverridden set wins, a hovering descendant suppresses a
 * node that does not override, and with nothing else to apply the default icon is set. Icons go to
 * the view of the icon service read from a local, and nothing changes when no service is present.
 */
package app.input

import modifier.ModifierNode
import node.KeyedNode
import node.LocalReaderNode
import node.NodeUtils
import node.PointerInputNode
import platform.IconServiceImpl
import platform.Locals
import platform.PointerIconApi

class HoverIconNode : ModifierNode(), PointerInputNode, LocalReaderNode, KeyedNode {
    /**
     * True from an enter event until an exit or a cancel.
     */
    var hovering: Boolean = false
    var iconOverridden: Boolean = false
    var icon: HoverIcon? = null

    override fun traverseKey(): Any = "androidx.compose.ui.input.pointer.PointerHoverIcon"

    fun applyIcon() {
        var overridingAncestor: HoverIconNode? = null
        // Each overriding, hovering ancestor overwrites the variable, so the last one visited
        // wins.
        NodeUtils.traverseAncestors(this) { node: HoverIconNode ->
            if (node.iconOverridden && node.hovering) {
                overridingAncestor = node
            }
            true
        }
        // Falls back to this node's own icon, and to the default icon when that is null too.
        val icon = overridingAncestor?.icon ?: this.icon
        val service = NodeUtils.currentValueOf(this, Locals.localIconService)
        if (service != null) {
            PointerIconApi.setIcon((service as IconServiceImpl).view, icon ?: PointerDefaults.defaultIcon)
        }
    }

    fun updateIconOnExit() {
        var hoveredAncestor: HoverIconNode? = null
        NodeUtils.traverseAncestors(this) { node: HoverIconNode ->
            if (hoveredAncestor == null && node.hovering) {
                hoveredAncestor = node
            }
            true
        }
        // Let a hovered ancestor pick the icon, otherwise fall back to the default one.
        hoveredAncestor?.applyIcon() ?: run {
            val service = NodeUtils.currentValueOf(this, Locals.localIconService)
            if (service != null) {
                PointerIconApi.setIcon((service as IconServiceImpl).view, PointerDefaults.defaultIcon)
            }
        }
    }

    fun refreshIcon() {
        var applyHere = true
        // A node that does not override yields to any hovering descendant; an overriding node
        // always applies.
        if (!iconOverridden) {
            NodeUtils.traverseDescendants(this) { node: HoverIconNode ->
                if (node.hovering) {
                    applyHere = false
                }
                true
            }
        }
        if (applyHere) {
            applyIcon()
        }
    }

    override fun onReset() {}

    /**
     * Cancellation is handled like the pointer leaving.
     */
    override fun onCancelPointerInput() {
        hovering = false
        updateIconOnExit()
    }

    override fun onPointerEvent(pointerEvent: PointerEventData, pass: PointerPass, bounds: Long) {
        // Events on other passes are ignored, so each event updates hovering at most once.
        if (pass == PointerPass.Main) {
            if (PointerDefaults.isType(pointerEvent.type, 4)) {
                // Pointer entered the node.
                hovering = true
                refreshIcon()
            } else if (PointerDefaults.isType(pointerEvent.type, 5)) {
                // Pointer left the node.
                hovering = false
                updateIconOnExit()
            }
        }
    }
}
