/*
 * Declares injection for ten screen targets, a mix of fragments and state holders.
 * ScreenComponentImpl implements each method by passing the target a ViewModelProvider built over
 * a fresh factory. Instances come from ComponentFactory.createScreenComponent, one per call.
 */
package app.di;

import config.PushNotificationConfigFragment;
import config.ViewModelSetup;

import app.home.HomeFragment;
import app.home.MainTabsFragment;
import app.home.MeFragment;

import app.feed.ui.PeopleILikedFragment;
import app.feed.ui.SetupState;

import app.media.MessagesState;

import upload.UploadState;

import dialogs.DialogsState;

/**
 * Each method fills in the target's view model store and returns nothing; a target should be
 * injected through the component that owns its module.
 */
public interface ScreenComponent {
    void injectViewModelSetup(final ViewModelSetup fragment);

    void injectDialogs(final DialogsState fragment);

    void injectMessages(final MessagesState fragment);

    void injectHome(final HomeFragment fragment);

    void injectSetup(final SetupState fragment);

    void injectPushNotificationConfig(final PushNotificationConfigFragment fragment);

    void injectPeopleILiked(final PeopleILikedFragment fragment);

    void injectMe(final MeFragment fragment);

    void injectMainTabs(final MainTabsFragment fragment);

    void injectUpload(final UploadState fragment);
}
