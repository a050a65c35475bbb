package ads

import android.content.Context
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import pi.logger.LogHelper
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Consent information is obtained once, when the object is constructed from the given context.
 */
class ConsentManager(context: Context) {
    @JvmField
    val tag: String
    val consentInformation: ConsentInformation

    init {
        tag = LogHelper.toLogTag("GoogleMobileAdsConsentManager")
        consentInformation = UserMessagingPlatform.getConsentInformation(context)
    }

    companion object {
        val lock = Any()
        val initStarted = AtomicBoolean(false)
        // Set once the consent form has been asked for, so it is asked at most once per process.
        @JvmField
        val shownConsentFormAlready = AtomicBoolean(false)
        @Volatile
        var instance: ConsentManager? = null

        /** The process-wide manager, made from the application context on first use. */
        fun getInstance(context: Context): ConsentManager =
            instance ?: synchronized(lock) {
                instance ?: ConsentManager(context.applicationContext).also { instance = it }
            }
    }
}
