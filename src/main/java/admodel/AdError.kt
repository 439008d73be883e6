package admodel

/** Why an ad failed: [info] for the log (the SDK's message and code), [message] for the user. */
class AdError(val info: String, private val text: String?) {

    fun message(): String? = text

    override fun toString() = "AdError(info=$info, message=$text)"
}
