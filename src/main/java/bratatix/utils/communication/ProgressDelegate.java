package bratatix.utils.communication;

/**
 * Receives the progress of a long running task; called from the task's thread.
 */
public interface ProgressDelegate {

    void updateProgress(int progress, int total);

    /**
     * @param error null when the task finished successfully
     */
    void progressFinished(Exception error);
}
