package app.ui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/*
 * FilteredTextField is a utility class (and a subclass of JTextField),
 * which can be used to filter invalid characters and enhance a text field
 * in various small ways.
 */
public class FilteredTextField extends JTextField {
	private static final long serialVersionUID = 1L;

	public FilteredTextField() {
		super();
		try {
			// An exception here is printed and construction continues.
			installFocusListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public FilteredTextField(char[] allowedChars) {
		super();
		try {
			installFocusListener();
			setAllowedChars(allowedChars);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This constructor adds no focus listener. Filtering still uses a FilterDocument, with no
	 * character limit until setAllowedChars is called.
	 */
	public FilteredTextField(int columns) {
		super(columns);
	}

	private void installFocusListener() throws Exception {
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				// select whole text on focus gained
				FilteredTextField.this.setSelectionStart(0);
				// Selects all text on focus, so the next keystroke replaces it.
				FilteredTextField.this.setSelectionEnd(FilteredTextField.this.getText().length());
			}
		});
	}

	/**
	 * JTextField calls this while constructing, so every instance, whichever constructor is used,
	 * gets a FilterDocument.
	 */
	protected Document createDefaultModel() {
		return new FilterDocument();
	}

	static class FilterDocument extends PlainDocument {
		private static final long serialVersionUID = 1L;
		/**
		 * null means every character is accepted.
		 */
		private char[] allowedChars = null;

		public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
			if (str == null) {
				return;
			}
			char[] validStr = str.toCharArray();
			char[] filteredStr = new char[validStr.length];
			int numValidChars = 0;
			char currentChar;

			for (int i = 0; i < validStr.length; i++) {
				currentChar = validStr[i];
				boolean validChar = false;
				if (allowedChars == null) {
					validChar = true;
				} else {
					for (int j = 0; j < allowedChars.length && !validChar; j++) {
						if (allowedChars[j] == currentChar) {
							validChar = true;
						}
					}
				}
				if (validChar) {
					filteredStr[numValidChars++] = currentChar;
				} else {
					// Each rejected character beeps once while the valid ones are still inserted.
					// E.g. with digits allowed, pasting "1a2" inserts "12" and beeps once.
					Toolkit.getDefaultToolkit().beep();
				}
			}
			super.insertString(offset, new String(filteredStr, 0, numValidChars), attr);
		}

		public void setAllowedChars(char[] ac) {
			allowedChars = ac;
		}
	}

	/**
	 * Returns the text parsed as a float, or 0 if it is not a number.
	 */
	public float getFloatValue() {
		try {
			return Float.parseFloat(getText());
		} catch (NumberFormatException e) {
			// Empty or unparseable text gives 0, so it reads the same as "0". Float.parseFloat
			// also accepts forms such as "1e3" and "NaN".
			return 0.0f;
		}
	}

	/**
	 * Sets an int value to the UI.
	 */
	public void setIntValue(int value) {
		setText(Integer.toString(value));
	}

	public void setFixedSize(Dimension dim) {
		// Setting all three sizes keeps layout managers from resizing the field.
		setPreferredSize(dim);
		setMinimumSize(dim);
		setMaximumSize(dim);
	}

	/** This is a utility method, just to avoid casts by clients of this class */
	public void setAllowedChars(char[] chars) {
		((FilterDocument) getDocument()).setAllowedChars(chars);
	}

}
