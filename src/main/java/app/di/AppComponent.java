/*
 * Exposes the Application and UserManager that child components read through providers.
 */
package app.di;

import android.app.Application;

import app.user.UserManager;

public interface AppComponent {

    Application getApplication();

    UserManager getRepository();
}
