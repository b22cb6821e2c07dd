package app.firebase;

import static org.junit.Assert.assertSame;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAppTest {
    @Test
    public void givesTheDefaultApp() {
        FirebaseApp app = FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(),
                new FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").setProjectId("p").build());
        assertSame(app, FirebaseAppKtKt.getFirebaseApp(AppScope.INSTANCE));
    }
}
