package rx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class RxTransformersTest {

    @Test
    public void backgroundToMainWorksOffTheMainThreadAndAnswersOnIt() throws Exception {
        TestObserver<Boolean> test = Single.fromCallable(() -> Looper.myLooper() == Looper.getMainLooper())
                .compose(RxTransformers.<Boolean>backgroundToMain())
                .map(workedOnMain -> !workedOnMain && Looper.myLooper() == Looper.getMainLooper())
                .test();
        for (int i = 0; i < 200 && test.valueCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        test.assertValue(true);
    }
}
