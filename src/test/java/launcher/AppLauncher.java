package launcher;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import app.user.ApiClient;
import com.mingle.twine.activities.onboarding.SplashScreenActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import server.StubServer;

/**
 * The start command (see README): runs the app under Robolectric as a user starts it, against the
 * stub server, and shows where the launcher goes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        StubServer server = new StubServer();
        ApiClient.setBaseUrl(server.start());
        app.core.AppConfig.realtimeUrl = server.realtimeUrl();
        Activity screen = Screens.follow(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        File png = new File("target/start-screen.png");
        Screens.screenshot(screen, png);
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Texts: " + Screens.texts(screen));
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }
}
