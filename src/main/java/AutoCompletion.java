import javax.swing.JComboBox;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * AutoCompletion makes a combo box complete the start of a typed text
 * to an item of its list, and select that item.
*/
public class AutoCompletion {
    public static void enable(JComboBox comboBox) {
        AutoCompleteDecorator.decorate(comboBox);
    }
}
