package app.dialog;

/**
 * The activity that opens the app's dialogs (MainActivity). The dialogs keep it as their host and
 * cast it back to tell it when they close.
 */
public interface ActivityHost {
}
