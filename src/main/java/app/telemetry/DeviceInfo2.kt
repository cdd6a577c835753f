package app.telemetry

/**
 * Static device fingerprint: brand, model and creation time.
 */
internal class DeviceInfo2(val brand: String, val model: String?, deviceModel: DeviceModel, val createdAt: Long) {
}
