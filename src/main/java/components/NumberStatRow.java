/*
 * Shows a caption next to an int counter in one horizontal row. Every change goes through
 * updateValueLabel, so the label and getValue() always agree.
 */
package components;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class NumberStatRow extends HBox {
    String text;
    int value;
    Label textLabel = new Label();
    Label valueLabel = new Label();

    public NumberStatRow(String text, int value) {
        this.text = text;
        this.value = value;
        textLabel.setText(this.text);
        valueLabel.setText(String.valueOf(this.value));
        getChildren().add(textLabel);
        getChildren().add(valueLabel);
    }

    /**
     * Int arithmetic wraps on overflow, so adding 1 to Integer.MAX_VALUE shows Integer.MIN_VALUE.
     */
    public void increaseValue(int valueToAdd) {
        this.value += valueToAdd;
        updateValueLabel();
    }

    public void decreaseValue(int valueToSubtract) {
        this.value -= valueToSubtract;
        updateValueLabel();
    }

    public void increaseValue() {
        this.value++;
        updateValueLabel();
    }

    public void decreaseValue() {
        this.value--;
        updateValueLabel();
    }

    private void updateValueLabel() {
        valueLabel.setText(String.valueOf(this.value));
    }

    public int getValue() {
        return this.value;
    }

}
