package app.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.uber.autodispose.ScopeProvider
import io.reactivex.CompletableSource
import io.reactivex.subjects.CompletableSubject

/** A view model that is a scope for AutoDispose: streams bound to it are disposed when it is cleared. */
open class AutoDisposeViewModel(application: Application) : AndroidViewModel(application), ScopeProvider {
    private val cleared = CompletableSubject.create()

    override fun requestScope(): CompletableSource = cleared

    override fun onCleared() {
        cleared.onComplete()
    }
}
