/*
 * Creates per-screen and per-activity injectors; each call returns a new component bound to its
 * module.
 */
package app.di;

import modules.ActivityModule;
import modules.HomeComponentModule;

public interface ComponentFactory {
    ScreenComponent createScreenComponent(final HomeComponentModule screenModule);

    ActivityInjector createActivityComponent(final ActivityModule activityModule);
}
