package json

/** JSON key of a constructor parameter read by JsonMapper. */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonName(val value: String)
