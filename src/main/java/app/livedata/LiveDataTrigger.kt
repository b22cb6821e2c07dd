package app.livedata

import androidx.lifecycle.MutableLiveData

object LiveDataTrigger {
    /** Sets the current value again, so observers are told even when it did not change. */
    @JvmStatic
    fun <T> trigger(data: MutableLiveData<T>) {
        data.value = data.value
    }
}
