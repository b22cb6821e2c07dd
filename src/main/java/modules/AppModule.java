package modules;

import android.app.Application;

import app.user.ApiClient;
import app.user.UserManager;
import dagger.Module;
import dagger.Provides;

/** What the app-level component is built from: the application, the API client and the user repository. */
@Module
public class AppModule {
    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides
    Application provideApplication() {
        return application;
    }

    @Provides
    ApiClient provideCache() {
        return ApiClient.getInstance();
    }

    @Provides
    UserManager provideRepository() {
        return new UserManager(application, ApiClient.getInstance());
    }
}
