package ads

import android.content.Context
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import sync.SyncLock
import pi.logger.LogHelper
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Consent information is obtained once, when the object is constructed from the given context.
 */
class ConsentManager(context: Context) {
    val tag: String
    val consentInformation: ConsentInformation

    init {
        tag = LogHelper.toLogTag("GoogleMobileAdsConsentManager")
        consentInformation = UserMessagingPlatform.getConsentInformation(context)
    }

    companion object {
        val lock = SyncLock()
        val initStarted = AtomicBoolean(false)
        @Volatile
        var instance: ConsentManager? = null
    }
}
