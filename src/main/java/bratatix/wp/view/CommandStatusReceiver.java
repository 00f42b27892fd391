/*
 * Callback that receives the latest command status as text.
 */
package bratatix.wp.view;

public interface CommandStatusReceiver {
    void setLastStatus(String status);
}
