package app.analytics

import android.os.Bundle
import android.support.v4.media.session.tinyDB
import app.wrapper.RateUsConfig as RemoteFlags
import com.google.firebase.analytics.FirebaseAnalytics
import com.lantarix.pivideoplayer.helpers.ExceptionLogger
import com.lantarix.pivideoplayer.helpers.PiException
import com.lantarix.pivideoplayer.helpers.getAppContext
import java.util.ArrayList
import java.util.HashSet
import pi.logger.LogHelper

object AnalyticsHelper {

	private const val SLOT_POOL_SIZE = 25
	private const val SLOT_VALUE_MAX_LENGTH = 100
	private const val DEFAULT_MAX_USER_PROPERTIES = 5

	val logTag = LogHelper.toLogTag("FirebaseAnalyticsHelper")

	@Suppress("UNCHECKED_CAST")
	private val slotRegistry get() = EventCatalog.eventSpecs as Map<String, EventSlots>
	/**
	 * This set only grows, so each error key is logged at most once per process.
	 */
	val reportedKeys = HashSet<String>()

	/** Logs a slot-params problem once per key and reports it to [ExceptionLogger] when it has a cause. */
	fun reportSlotError(key: String, message: String, cause: Throwable?) {
		if (!reportedKeys.add(key)) return
		LogHelper.logInfo(logTag, "slot-params :: $message")
		cause?.let {
			try {
				ExceptionLogger.report(PiException("slot-params :: $message", it))
			} catch (ignored: Throwable) {
				// a failing report must not affect the caller
			}
		}
	}

	fun logEvent(string: String) {
		// mFirebaseAnalytics must already be set; unlike logAnalyticsEvent, this does not
		// initialize it.
		if (tinyDB.preferences.getBoolean("privacy_pref", true) && string.isNotEmpty()) {
			mFirebaseAnalytics.logEvent(string, Bundle())
		}
	}

	@Volatile
	lateinit var mFirebaseAnalytics: FirebaseAnalytics

	val isInitialized get() = ::mFirebaseAnalytics.isInitialized

	fun setUserProperty(key: String, value: String) {
		// A missing instance is reported even when privacy_pref is off.
		val isFirebaseInitialized = ::mFirebaseAnalytics.isInitialized
		if (tinyDB.preferences.getBoolean("privacy_pref", true) && isFirebaseInitialized) {
			mFirebaseAnalytics.setUserProperty(key, value)
		}

		if (!isFirebaseInitialized) {
			LogHelper.logInfo(
				logTag,
				"setUserProperty() :: setUserProperty of $key failed.isFirebaseInitialized() : $isFirebaseInitialized "
			)
			ExceptionLogger.report(PiException("Firebase Not Initialized. Trying to setUserProperty."))
		}
	}

	/**
	 * Appends the registered param_N slots of [eventName] to the outgoing event bundle, within the room
	 * the named params leave of [SLOT_POOL_SIZE] params. The named params are never modified. Slot values
	 * are truncated to [SLOT_VALUE_MAX_LENGTH] characters. Unmapped keys and an exhausted budget are
	 * reported through [reportSlotError].
	 */
	fun appendSlotParams(
		eventName: String,
		normalized: Map<String, String?>,
		bundle: Bundle
	) {
		// When the flag is set, no slots are appended and nothing is reported.
		if (RemoteFlags.getBoolean("slot_params_disabled")) return
		//keys of the event that are neither mapped to a slot nor excluded
		val skipped = if (eventName in EventCatalog.ignoredEventNames) {
			emptySet()
		} else {
			when (val registered = slotRegistry[eventName]) {
				null -> normalized.keys
				else -> normalized.keys - registered.slots.map { it.key }.toSet() - registered.excludedKeys
			}
		}
		if (skipped.isNotEmpty()) {
			reportSlotError(
				"keys:$eventName",
				"$eventName has unmapped keys $skipped — extend AnalyticsSlotRegistry",
				null
			)
		}

		// For example, 20 named params leave 5 slots, while 25 or more leave none.
		val remaining = SLOT_POOL_SIZE - normalized.size
		if (remaining <= 0) {
			reportSlotError(
				"budget:$eventName",
				"$eventName already at ${normalized.size} named params; no slots emitted",
				null
			)
		}
		val slotParams: Map<String, String> = when (val registered = slotRegistry[eventName]) {
			null -> emptyMap()
			else -> if (remaining <= 0) {
				emptyMap()
			} else {
				val slots = LinkedHashMap<String, String>()
				// Slots are filled in comparator order until remaining are placed. Disabled specs
				// and keys without a value use none of the budget.
				for (spec in registered.slots.sortedWith(SlotOrderComparator())) {
					if (slots.size == remaining) break
					if (!spec.disabled) {
						//slots without a value in the event are skipped
						val value = normalized[spec.key] ?: continue
						// For example, a spec with index 3 writes param_3, with the value cut to
						// 100 characters.
						slots["param_" + spec.index] = value.take(SLOT_VALUE_MAX_LENGTH)
					}
				}
				slots
			}
		}
		slotParams.forEach { (name, slotValue) -> bundle.putString(name, slotValue) }
	}

	fun logAnalyticsEvent(
		eventName: String,
		namedParameters: Map<String, String?>,
		isAppLaunchOrLogin: Boolean
	) {
		if (tinyDB.preferences.getBoolean("privacy_pref", true) && eventName.isNotEmpty()) {
			if (!::mFirebaseAnalytics.isInitialized) {
				// The instance is created lazily on the first event that passes the privacy check.
				mFirebaseAnalytics = FirebaseAnalytics.getInstance(getAppContext())
			}
			//reserved param_N keys are renamed with an "x_" prefix; if sanitizing fails, the parameters
			//are used as given
			val safeParameters: Map<String, String?> = try {
				namedParameters.sanitize()
			} catch (throwable: Throwable) {
				reportSlotError(
					"sanitize:$eventName",
					"sanitize failed for $eventName: ${throwable.message}",
					throwable
				)
				namedParameters
			}
			// This is a reference comparison, so any map other than the one passed in counts as
			// renamed.
			if (safeParameters !== namedParameters) {
				reportSlotError(
					"reserved:$eventName",
					"$eventName carried reserved param_N keys; renamed with x_ prefix",
					null
				)
			}
			if (isAppLaunchOrLogin) {
				// Order follows the map's iteration order. For example, {source=nav_drawer} sets
				// event_param_1 to "source : nav_drawer" and event_param_2..5 to "-".
				val eventParameters = ArrayList(safeParameters.keys)
				//the first parameters are also set as the user properties event_param_1..5, "-" when missing
				for (index in 0 until DEFAULT_MAX_USER_PROPERTIES) {
					val propertyName = "event_param_${index + 1}"

					val propertyValue = eventParameters.getOrNull(index)?.let { key ->
						key + " : " + safeParameters[key]
					} ?: "-"

					setUserProperty(propertyName, propertyValue)
				}
			}

			try {
				val parameterBundle = Bundle()
				safeParameters.forEach { (key, value) ->
					parameterBundle.putString(key, value)
				}
				//a failure while appending slots must not lose the event; the named params are already
				//in the bundle
				try {
					appendSlotParams(eventName, safeParameters, parameterBundle)
				} catch (throwable: Throwable) {
					reportSlotError(
						"failure:$eventName",
						"slot append failed for $eventName: ${throwable.message}",
						throwable
					)
				}
				// This still runs after a slot failure. The outer catch covers only Exception, so
				// other Throwables propagate.
				mFirebaseAnalytics.logEvent(eventName, parameterBundle)
			} catch (exception: Exception) {
				exception.printStackTrace()
			}
		}
	}
}

private val RESERVED_SLOT_KEY = Regex("param_\\d+")

/** Renames keys that would collide with the param_N slots to x_param_N; returns this map when none do. */
internal fun Map<String, String?>.sanitize(): Map<String, String?> {
	if (keys.none { RESERVED_SLOT_KEY.matches(it) }) return this
	return entries.associate { (key, value) -> (if (RESERVED_SLOT_KEY.matches(key)) "x_$key" else key) to value }
}
