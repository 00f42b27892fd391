package bratatix.utils.view;

import javafx.scene.control.ProgressBar;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Shows progress of total; a total of 0 resets the bar.
     */
    public static void updateProgressBar(ProgressBar bar, int progress, int total) {
        bar.setProgress(total == 0 ? 0 : Math.min(1.0, Math.max(0.0, (double) progress / total)));
    }
}
