/*
 * Gives a single built-ins instance with its own lock-based storage manager, which builds its
 * built-ins module as soon as it is constructed.
 */
package app.builtins

import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager
import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import kotlin.reflect.jvm.internal.impl.descriptors.deserialization.PlatformDependentDeclarationFilter

/**
 * The private constructor leaves INSTANCE as the only way to reach this class.
 */
internal class FallbackBuiltIns private constructor() : KotlinBuiltIns(LockBasedStorageManager("FallbackBuiltIns")) {
    override fun getPlatformDependentDeclarationFilter(): PlatformDependentDeclarationFilter.All {
        // All keeps every platform-dependent declaration and filters none out.
        return PlatformDependentDeclarationFilter.All.INSTANCE
    }

    companion object {
        val INSTANCE: KotlinBuiltIns = FallbackBuiltIns()
    }

    init {
        createBuiltInsModule(true)
    }
}
