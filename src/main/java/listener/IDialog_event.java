package listener;

/**
 * Alert Dialog 基本控制
 */
public interface IDialog_event {

    /**
     * Implementers handle the two outcomes of an alert dialog: confirm or cancel.
     */
    void confirm();
    void cancel();
}
