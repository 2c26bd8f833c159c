/*
 * Shows a caption next to a float counter in one horizontal row. Each change method updates value
 * and then calls updateValueLabel, so the label always matches getValue().
 */
package components;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class FloatStatRow extends HBox {
    String text;
    float value;
    Label textLabel = new Label();
    Label valueLabel = new Label();

    public FloatStatRow(String text, float value) {
        this.text = text;
        this.value = value;
        textLabel.setText(this.text);
        valueLabel.setText(String.valueOf(this.value));
        getChildren().add(textLabel);
        getChildren().add(valueLabel);
    }

    public void increaseValue() {
        this.value += 1;
        updateValueLabel();
    }

    public void decreaseValue() {
        this.value -= 1;
        updateValueLabel();
    }

    /**
     * A negative amount lowers the value. String.valueOf shows whole numbers with a trailing .0,
     * so a value of 3 is shown as 3.0.
     */
    public void increaseValue(float valueToAdd) {
        this.value += valueToAdd;
        updateValueLabel();
    }

    public void decreaseValue(float valueToSubtract) {
        this.value -= valueToSubtract;
        updateValueLabel();
    }

    private void updateValueLabel() {
        valueLabel.setText(String.valueOf(this.value));
    }

    public float getValue() {
        return this.value;
    }

}
