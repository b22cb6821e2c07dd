/*
 * Checks the fallback built-ins and the clone scope built for arrays. The first test expects the
 * shared instance's Any type to resolve back to the Any class descriptor and to print as "Any".
 * The second builds the scope with a fresh lock-based storage manager. It expects exactly one
 * declared function, clone, owned by the array class, open, protected and returning the Any type.
 */
package app.builtins;

import static org.junit.Assert.assertEquals;

import java.util.List;
import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns;
import kotlin.reflect.jvm.internal.impl.descriptors.DescriptorVisibilities;
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.Modality;
import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager;
import org.junit.Test;

public class BuiltinsTest {
    private final KotlinBuiltIns builtIns = FallbackBuiltIns.Companion.getINSTANCE();

    @Test
    public void fallbackBuiltInsGiveAnyType() {
        assertEquals(builtIns.getAny(), builtIns.getAnyType().getConstructor().getDeclarationDescriptor());
        assertEquals("Any", builtIns.getAnyType().toString());
    }

    @Test
    public void cloneScopeDeclaresOneOpenProtectedClone() {
        List<FunctionDescriptor> declared =
                new CloneMethodDescriptor(new LockBasedStorageManager("test"), builtIns.getArray()).computeDeclaredFunctions();
        assertEquals(1, declared.size());
        FunctionDescriptor clone = declared.get(0);
        assertEquals("clone", clone.getName().asString());
        assertEquals(builtIns.getArray(), clone.getContainingDeclaration());
        assertEquals(Modality.OPEN, clone.getModality());
        assertEquals(DescriptorVisibilities.PROTECTED, clone.getVisibility());
        assertEquals(builtIns.getAnyType(), clone.getReturnType());
    }
}
