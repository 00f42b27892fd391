/*
 * Helpers for JavaFX tables: a column factory that binds each cell to a property of its row, and a
 * Shortcut+C handler that copies the current selection. The copy groups the selected positions by
 * row index, builds one tab-joined line per row and puts the text on the system clipboard as a
 * plain string.
 */
package bratatix.utils.view;

import java.util.TreeMap;
import java.util.function.Function;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;

public final class TableUtils {

    /**
     * SHORTCUT_DOWN matches Ctrl on most platforms and Cmd on macOS.
     */
    private static final KeyCodeCombination COPY = new KeyCodeCombination(KeyCode.C, KeyCombination.SHORTCUT_DOWN);

    private TableUtils() {
    }

    /**
     * Column whose cells hold property applied to the row.
     */
    public static <S, T> TableColumn<S, T> column(String title, Function<S, ObservableValue<T>> property, double width) {
        TableColumn<S, T> col = new TableColumn<>(title);
        // The property is applied to each row item, so each cell follows the observable value of
        // its own row.
        col.setCellValueFactory(cellData -> property.apply(cellData.getValue()));
        col.setPrefWidth(width);
        return col;
    }

    /**
     * Shortcut+C copies the selected rows (or cells) as tab-separated text, one line per row.
     */
    public static void installCopyPasteHandler(TableView<?> table) {
        table.addEventHandler(KeyEvent.KEY_PRESSED, event -> {
            if (COPY.match(event)) {
                copySelectionToClipboard(table);
                event.consume();
            }
        });
    }

    private static void copySelectionToClipboard(TableView<?> table) {
        // A TreeMap orders lines by row index, so rows come out top to bottom however they were
        // selected; the cells of one row join into a single line.
        TreeMap<Integer, StringBuilder> rows = new TreeMap<>();
        for (TablePosition<?, ?> pos : table.getSelectionModel().getSelectedCells()) {
            StringBuilder line = rows.computeIfAbsent(pos.getRow(), r -> new StringBuilder());
            if (pos.getTableColumn() == null) {
                // row selection: every visible column of the row
                for (TableColumn<?, ?> col : table.getVisibleLeafColumns()) {
                    append(line, col.getCellData(pos.getRow()));
                }
            } else {
                append(line, pos.getTableColumn().getCellData(pos.getRow()));
            }
        }
        StringBuilder text = new StringBuilder();
        // Example: cell "y" in row 0 and cell "x" in row 2 give "y\nx\n", with every line ending
        // in a newline.
        rows.values().forEach(line -> text.append(line).append('\n'));
        ClipboardContent content = new ClipboardContent();
        content.putString(text.toString());
        Clipboard.getSystemClipboard().setContent(content);
    }

    private static void append(StringBuilder line, Object value) {
        // Tabs go only between values, so a line never starts with one; a null value still takes
        // its slot as an empty string.
        if (line.length() > 0) {
            line.append('\t');
        }
        line.append(value == null ? "" : value);
    }
}
