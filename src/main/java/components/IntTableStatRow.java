/*
 * Counts occurrences of each integer key and shows them under a title as two rows of labels, with
 * keys above and counts below. Every mutator changes valueMap first and then rebuilds both rows
 * from scratch through updateValueGui. Any key never touched reads as 0 through getValue.
 */
package components;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class IntTableStatRow extends VBox {
    String title;

    Label titleLabel = new Label();
    HBox keys = new HBox(5);
    HBox values = new HBox(5);
    Map<Integer, Integer> valueMap = new HashMap<>();

    public IntTableStatRow(String title) {
        this.title = title;
        titleLabel.setText(this.title);
        getChildren().add(titleLabel);
        getChildren().add(keys);
        getChildren().add(values);
        updateValueGui();
    }

    public void increaseValue(int value) {
        valueMap.put(value, valueMap.getOrDefault(value, 0) + 1);
        updateValueGui();
    }

    public void decreaseValue(int value) {
        // A key that has not been seen starts at 0, so decreasing it stores -1 instead of being
        // ignored.
        valueMap.put(value, valueMap.getOrDefault(value, 0) - 1);
        updateValueGui();
    }

    public void setValue(int key, int value) {
        valueMap.put(key, value);
        updateValueGui();
    }

    private void updateValueGui() {
        keys.getChildren().clear();
        values.getChildren().clear();

        // Each key and its count are added in the same iteration, which keeps every column
        // aligned. HashMap order is not sorted, so the columns need not appear in numeric order.
        valueMap.forEach((key, value) -> {
            keys.getChildren().add(new Label(String.valueOf(key)));
            values.getChildren().add(new Label(String.valueOf(value)));
        });
    }

    public int getValue(int key) {
        return valueMap.getOrDefault(key, 0);
    }
}
