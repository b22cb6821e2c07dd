package dialogs;

/** Posted when the server says the user's power account changed. */
public class PowerAccountNotification {
}
