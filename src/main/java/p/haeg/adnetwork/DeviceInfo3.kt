package p.haeg.adnetwork

/** Device model and system version. */
internal data class DeviceInfo3(
    val model: String,
    val systemVersion: String
) {
    /**
     * The label reads "DeviceInfo" rather than the class name, so log output keeps that prefix.
     */
    override fun toString(): String = "DeviceInfo(model=$model, systemVersion=$systemVersion)"
}
