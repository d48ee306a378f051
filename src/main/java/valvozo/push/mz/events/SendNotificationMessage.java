/*
 * Holds one notification message string, set at construction and publicly mutable.
 */
package valvozo.push.mz.events;

public class SendNotificationMessage {
    public String message;

    public SendNotificationMessage(String message) {
        this.message = message;
    }
}
