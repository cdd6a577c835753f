/*
 * Holds a navigation destination whose equality and hash cover route, label and icon together, and
 * whose toString prints them under the label Primary.
 */
package app.ui.screen

import androidx.compose.ui.graphics.vector.ImageVector

class NavItem(val route: String, val label: String, val icon: ImageVector) {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is NavItem) return false
		if (this.route != other.route) return false
		if (this.label != other.label) return false
		if (this.icon != other.icon) return false
		return true
	}

	override fun hashCode(): Int {
		// Uses the usual 31-multiplier combination over the same three fields as equals, so equal
		// items hash alike.
		return (this.route.hashCode() * 31 + this.label.hashCode()) * 31 + this.icon.hashCode()
	}

	override fun toString(): String {
		val str = this.route
		val str2 = this.label
		val iconSpec = this.icon
		val sb2 = StringBuilder("Primary(route=")
		sb2.append(str)
		sb2.append(", label=")
		sb2.append(str2)
		sb2.append(", icon=")
		sb2.append(iconSpec)
		sb2.append(")")
		return sb2.toString()
	}
}
