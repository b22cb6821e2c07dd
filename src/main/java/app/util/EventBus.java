package app.util;

import org.greenrobot.eventbus.EventBusException;

/** The app's wrapper of greenrobot's default EventBus. */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the subscriber once. With required false, a subscriber that has no @Subscribe
     * method is left unregistered instead of failing.
     */
    public void register(Object subscriber, boolean required) {
        org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.getDefault();
        if (bus.isRegistered(subscriber)) return;
        try {
            bus.register(subscriber);
        } catch (EventBusException e) {
            if (required) throw e;
        }
    }

    public void unregister(Object subscriber) {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber);
    }

    public void post(Object event) {
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }
}
