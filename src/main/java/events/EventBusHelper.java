package events;

import android.view.MotionEvent;

import org.greenrobot.eventbus.EventBus;

/** The app's access to greenrobot's default EventBus, the one its screens register on. */
public class EventBusHelper {
    private static final EventBusHelper INSTANCE = new EventBusHelper();

    public static EventBusHelper getDefault() {
        return INSTANCE;
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /** Posts a touch move of the hi button as it is. */
    public void postMove(MotionEvent event) {
        EventBus.getDefault().post(event);
    }

    public void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }
}
