/*
 * Serializable holder for one pass-through message string, set at construction.
 */
package valvozo.push.mz.events;

import java.io.Serializable;

public class ThroughMessageEvent implements Serializable {
    public String message;

    public ThroughMessageEvent(String message) {
        this.message = message;
    }
}
