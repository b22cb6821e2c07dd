/*
 * Builds a class member scope holding one synthetic function, `clone`, for the class passed in.
 * When the scope asks for its declared functions, computeDeclaredFunctions creates a descriptor
 * owned by that class and returns it. The descriptor is protected, takes no parameters and returns
 * `Any`. Its name comes from a single shared companion value.
 */
package app.builtins

import kotlin.reflect.jvm.internal.impl.storage.StorageManager
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.Modality
import kotlin.reflect.jvm.internal.impl.descriptors.DescriptorVisibilities
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.descriptors.impl.SimpleFunctionDescriptorImpl

/**
 * Member scope that declares a `clone` function for the containing class.
 */
class CloneMethodDescriptor(storageManager: StorageManager, containingClass: ClassDescriptor) :
    kotlin.reflect.jvm.internal.impl.resolve.scopes.GivenFunctionsMemberScope(storageManager, containingClass) {
    override fun computeDeclaredFunctions(): List<FunctionDescriptor> {
        val cloneMethod: SimpleFunctionDescriptorImpl
        // The descriptor has no annotations and no source element, so it is not tied to any
        // declaration in a source file; kind DECLARATION marks it as declared here rather than
        // inherited.
        cloneMethod = SimpleFunctionDescriptorImpl.create(containingClass, (Annotations.Companion).getEMPTY(), cloneName, CallableMemberDescriptor.Kind.DECLARATION, SourceElement.NO_SOURCE)
        // Declared OPEN, with all list arguments empty.
        cloneMethod.initialize(
            null,
            containingClass.thisAsReceiverParameter,
            listOf(), listOf(),
            listOf(),
            kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt.getBuiltIns(containingClass).anyType,
            Modality.OPEN,
            DescriptorVisibilities.PROTECTED
        )

        // The list always has exactly one element, so this scope never declares any function other
        // than `clone`.
        return listOf(cloneMethod)
    }

    companion object {
        /**
         * Held in the companion so every scope instance uses the same Name object.
         */
        val cloneName = Name.identifier("clone")
    }
}
