/*
 * Keeps a list of sent commands and a cursor into it that runs from 0 (the oldest) to
 * history.size(), the blank slot after the newest. The arrow keys move the cursor and copy that
 * entry, or an empty string, into the field. Callers add a command and then call resetPosition, so
 * the next UP starts from the newest entry.
 */
package bratatix.utils.view;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;

/**
 * History of the inputs sent from a text field: UP recalls an older one, DOWN a newer one.
 */
public class InputHistoryHandler {

    private final TextField field;
    private final List<String> history = new ArrayList<>();
    private int position;

    public InputHistoryHandler(TextField field) {
        this.field = field;
        // A filter rather than a handler, so it sees the arrow keys before the field does;
        // consuming them stops further handling of the key.
        field.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            switch (event.getCode()) {
                case UP:
                    if (position == 0) {
                        return;
                    }
                    position--;
                    break;
                case DOWN:
                    if (position == history.size()) {
                        return;
                    }
                    position++;
                    break;
                default:
                    return;
            }
            field.setText(position < history.size() ? history.get(position) : "");
            field.end();
            event.consume();
        });
    }

    public void addCommandToHistory(String cmd) {
        // Empty commands and repeats of the latest entry are not stored.
        if (!cmd.isEmpty() && (history.isEmpty() || !history.get(history.size() - 1).equals(cmd))) {
            history.add(cmd);
        }
    }

    public void resetPosition() {
        position = history.size();
    }
}
