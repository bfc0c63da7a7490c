package app.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PurchaseFormsTest {

    @TempDir
    Path dir;
    String data;
    List<Object> inputs = new Vector<>();

    @BeforeEach
    void writeData() throws Exception {
        Files.writeString(dir.resolve("ISO3166 Country Codes.txt"), "CANADA;CA\nUNITED STATES;US\n");
        Files.writeString(dir.resolve("USPS State Abbreviations.txt"), "ALABAMA;AL\nTEXAS;TX\n");
        data = dir.toString() + "/";
    }

    static <T> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((JTextField) child).getText())))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    void creditCardFormReportsAnEmptyField() {
        CreditCardPanel card = new CreditCardPanel(data);
        card.addPropertyChangeListener("UserInput", e -> inputs.add(e.getNewValue()));
        assertEquals("US", card.getCountryCode());
        assertFalse(card.isComplete());

        card.fillSampleData();
        assertEquals(List.of("complete"), inputs);
        assertEquals("xxxx xxxx xxxx 1111", card.getMaskedCardNumber());
        assertEquals("TX", card.getState());

        find(card, JTextField.class, "City").setText("");
        card.checkInput();
        assertEquals(List.of("complete", "incomplete"), inputs);
    }

    @Test
    void shippingFormCopiesTheBillingAddressAndChecksIt() {
        CreditCardPanel card = new CreditCardPanel(data);
        card.fillSampleData();
        ShippingAddressPanel shipping = new ShippingAddressPanel(data, card);
        shipping.addPropertyChangeListener("UserInput", e -> inputs.add(e.getNewValue()));
        assertFalse(shipping.isComplete());

        find(shipping, JCheckBox.class, null).doClick();
        assertTrue(shipping.isComplete());
        String post = shipping.formatAsPostData("&");
        assertTrue(post.startsWith("ship_name=First Name Last Name&"));
        assertTrue(post.contains("&ship_state=TX&ship_zip=00000&ship_country=US&"));

        shipping.clearFields();
        assertFalse(shipping.isComplete());
        assertEquals("incomplete", inputs.get(inputs.size() - 1));
    }
}
