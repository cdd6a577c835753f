package app.telemetry

/** The device model that DeviceInfo2 is created with (it keeps none of its members). */
class DeviceModel
