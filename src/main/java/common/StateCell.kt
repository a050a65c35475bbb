package common

/** Holds one state value, readable from any thread. */
class StateCell<T>(initial: T) {
    @Volatile
    var value: T = initial
}
