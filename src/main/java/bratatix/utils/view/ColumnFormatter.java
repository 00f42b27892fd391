/*
 * Builds table cells that show each value as the text the given Format produces, so a column can
 * show, for example, dates in a chosen pattern.
 */
package bratatix.utils.view;

import java.text.Format;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cell factory that shows a column's values through a Format (e.g. a date format).
 */
public class ColumnFormatter<S, T> implements Callback<TableColumn<S, T>, TableCell<S, T>> {

    private final Format format;

    public ColumnFormatter(Format format) {
        this.format = format;
    }

    @Override
    public TableCell<S, T> call(TableColumn<S, T> column) {
        return new TableCell<S, T>() {
            @Override
            protected void updateItem(T item, boolean empty) {
                super.updateItem(item, empty);
                setGraphic(null);
                // Empty or null cells get null text, so a reused cell does not keep the previous
                // row's text; the graphic is cleared for the same reason.
                setText(empty || item == null ? null : format.format(item));
            }
        };
    }
}
