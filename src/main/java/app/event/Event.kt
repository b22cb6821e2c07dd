package app.event

/** A value handed to observers once per change, such as a step of a flow. */
class Event<T>(private val content: T) {
    fun getContent(): T = content
}
