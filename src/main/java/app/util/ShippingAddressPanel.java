/*
 * Builds a fixed-size Swing form for a shipping address and exposes its trimmed contents through
 * getters and two text formats. Each key release in the main text fields, and each enable or
 * clear, fires a "UserInput" property change whose new value says whether isComplete holds. The
 * country combo switches the state input between a state-list combo for "US" and a free-text field
 * otherwise, and getState reads whichever one is visible. When a CreditCardPanel source is set, a
 * checkbox copies its address into the form and locks the fields while it is checked.
 */
package app.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import app.ui.CheckBoxField;
import app.ui.TypingLabel;
import ui.layout.AlignedLayout;
import ui.layout.FormLayout;

public class ShippingAddressPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Backs the country combo; getCountry reads its code column at the combo's selected index.
	 */
	private CountryTable countryCodes;
	/**
	 * Backs stateCombo; key-to-index and index-to-value lookups for states go through it.
	 */
	private RecordList stateList;
	/**
	 * Panel that the same-as-billing copy reads from; null hides the checkbox.
	 */
	private CreditCardPanel addressSource = null;

	/**
	 * Builds the widgets only: countryCodes and stateList stay null and the combos get no items,
	 * so getCountry and fillSampleData need the data-directory constructor.
	 */
	public ShippingAddressPanel() {
		try {
			initComponents();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public ShippingAddressPanel(String dataDir, CreditCardPanel source) {
		// Any failure while loading the files is printed and swallowed, which can leave the panel
		// partly set up.
		try {
			initComponents();
			// dataDir is joined by plain concatenation, so it must end with a separator ("data/"
			// gives "data/ISO3166 Country Codes.txt"). countryCodes must be assigned before the
			// selection changes, because the item listener added in initComponents calls
			// getCountry, which reads it.
			countryCodes = new CountryTable(dataDir + "ISO3166 Country Codes.txt");
			countryCombo.setModel(new DefaultComboBoxModel<Object>(countryCodes));
			countryCombo.setSelectedIndex(countryCodes.getDefaultIndex());
			stateList = new RecordList(dataDir + "USPS State Abbreviations.txt");
			stateCombo.setModel(new DefaultComboBoxModel<Object>(stateList));
			setAddressSource(source);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public ShippingAddressPanel(String dataDir) {
		this(dataDir, null);
	}

	/**
	 * Field initializers at the bottom of the class run before any constructor body, so every
	 * widget used here already exists.
	 */
	private void initComponents() throws Exception {
		this.setLayout(mainLayout);
		this.setBorder(BorderFactory.createEtchedBorder());
		// Minimum, maximum and preferred sizes are all 450x265, so a layout manager cannot stretch
		// or shrink the panel.
		this.setMinimumSize(new Dimension(450, 265));
		this.setMaximumSize(new Dimension(450, 265));
		this.setPreferredSize(new Dimension(450, 265));
		this.setSize(new Dimension(450, 265));

		companyLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		companyLabel.setPreferredSize(new Dimension(90, 15));
		companyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		companyLabel.setText("Company: ");

		companyField.setFont(new Font("Tahoma", Font.BOLD, 11));
		companyField.setText("");
		// Each key release re-checks completeness and fires a UserInput event. The same listener
		// goes on each field that isComplete checks, and on the company field.
		companyField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				fireInputChanged();
			}
		});
		companyPanel.setLayout(companyLayout);

		firstNameLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		firstNameLabel.setPreferredSize(new Dimension(90, 15));
		firstNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		firstNameLabel.setText("First Name: ");

		firstNameField.setFont(new Font("Tahoma", Font.BOLD, 11));
		firstNameField.setText("");
		firstNameField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				fireInputChanged();
			}
		});
		firstNamePanel.setLayout(firstNameLayout);

		addressLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		addressLabel.setPreferredSize(new Dimension(90, 15));
		addressLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		addressLabel.setText("Address: ");

		addressField.setFont(new Font("Tahoma", Font.BOLD, 11));
		addressField.setText("");
		addressField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				fireInputChanged();
			}
		});
		addressPanel.setLayout(addressLayout);

		cityLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cityLabel.setPreferredSize(new Dimension(90, 15));
		cityLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		cityLabel.setText("City: ");

		cityField.setFont(new Font("Tahoma", Font.BOLD, 11));
		cityField.setText("");
		cityField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				fireInputChanged();
			}
		});

		// stateLabel, stateCombo and the ZIP widgets are placed in zipRowPanel further down, not
		// in cityPanel.
		stateLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		stateLabel.setPreferredSize(new Dimension(90, 15));
		stateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		stateLabel.setText("  State/Parish: ");

		zipLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		zipLabel.setText("  ZIP: ");

		zipField.setFont(new Font("Tahoma", Font.BOLD, 11));
		zipField.setText("");
		zipField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				fireInputChanged();
			}
		});
		cityPanel.setLayout(cityLayout);

		phoneLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		phoneLabel.setPreferredSize(new Dimension(90, 15));
		phoneLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		phoneLabel.setText("Phone: ");

		phoneField.setFont(new Font("Tahoma", Font.BOLD, 11));
		phoneField.setText("");
		phoneField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				fireInputChanged();
			}
		});
		phonePanel.setLayout(phoneLayout);

		emailLabel.setText("EMail: ");
		emailLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		emailLabel.setPreferredSize(new Dimension(90, 15));
		emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		emailField.setFont(new Font("Tahoma", Font.BOLD, 11));
		emailField.setText("");
		emailField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				fireInputChanged();
			}
		});

		countryLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		countryLabel.setPreferredSize(new Dimension(90, 15));
		countryLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		countryLabel.setText("Country: ");
		countryPanel.setLayout(countryLayout);

		cityPanel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		countryCombo.setFont(new Font("Tahoma", Font.BOLD, 11));
		countryCombo.setBackground(Color.white);
		// An ItemListener hears both the deselect and the select event of one change, so
		// onCountryChanged runs twice. Both calls read the current selection and reach the same
		// result.
		countryCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				onCountryChanged(e);
			}
		});

		stateCombo.setFont(new Font("Tahoma", Font.BOLD, 11));
		stateCombo.setBackground(Color.white);

		mainLayout.setAlignment(1);
		mainLayout.setVgap(0);

		lastNameLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lastNameLabel.setPreferredSize(new Dimension(90, 15));
		lastNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lastNameLabel.setText("Last Name: ");

		lastNameField.setFont(new Font("Tahoma", Font.BOLD, 11));
		lastNameField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				fireInputChanged();
			}
		});
		lastNamePanel.setLayout(lastNameLayout);

		shippingHeaderLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		shippingHeaderLabel.setHorizontalAlignment(SwingConstants.LEFT);
		shippingHeaderLabel.setText(" Shipping Address ");
		zipRowPanel.setLayout(zipRowLayout);

		// postalCodeField is the free-text state entry for countries other than the US. It sits
		// beside stateCombo in zipRowPanel, only one of the two is shown, and it gets no key
		// listener because isComplete does not check it.
		postalCodeField.setFont(new Font("Tahoma", Font.BOLD, 11));
		postalCodeField.setText("");
		emailPanel.setLayout(emailLayout);

		emailLabel.setPreferredSize(new Dimension(90, 15));
		emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		sameAsBillingCheck.setFont(new Font("Tahoma", Font.BOLD, 11));
		sameAsBillingCheck.setFocusPainted(false);
		sameAsBillingCheck.setText("Same as Billing Information");
		sameAsBillingCheck.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent aEvent) {
				onSameAsBillingChanged(aEvent);
			}
		});

		address2Label.setFont(new Font("Tahoma", Font.PLAIN, 11));
		address2Label.setPreferredSize(new java.awt.Dimension(90, 15));
		address2Label.setText("Address (line 2): ");

		// address2Field also gets no key listener; isComplete treats it as optional.
		address2Field.setFont(new Font("Tahoma", Font.BOLD, 11));
		address2Field.setText("");
		address2Panel.setLayout(address2Layout);

		addressPanel.add(addressLabel);
		addressPanel.add(addressField);

		firstNamePanel.add(firstNameLabel);
		firstNamePanel.add(firstNameField);

		companyPanel.add(companyLabel);
		companyPanel.add(companyField);

		countryPanel.add(countryLabel);
		countryPanel.add(countryCombo);

		phonePanel.add(phoneLabel);
		phonePanel.add(phoneField);

		cityPanel.add(cityLabel);
		cityPanel.add(cityField);

		shippingHeaderPanel.add(shippingHeaderLabel);

		lastNamePanel.add(lastNameLabel);
		lastNamePanel.add(lastNameField);

		// Order within the row: the state label, then the state combo and the postal code field
		// (only one of them visible), then the ZIP label and field.
		zipRowPanel.add(stateLabel);
		zipRowPanel.add(stateCombo);
		zipRowPanel.add(postalCodeField);
		zipRowPanel.add(zipLabel);
		zipRowPanel.add(zipField);

		emailPanel.add(emailLabel);
		emailPanel.add(emailField);

		address2Panel.add(address2Label);
		address2Panel.add(address2Field);

		// Rows are added in this order, with the heading and the same-as-billing box first;
		// AlignedLayout decides where they are placed.
		this.add(shippingHeaderPanel);
		this.add(sameAsBillingCheck);
		this.add(companyPanel);
		this.add(firstNamePanel);
		this.add(lastNamePanel);
		this.add(addressPanel);
		this.add(address2Panel);
		this.add(cityPanel);
		this.add(countryPanel);
		this.add(zipRowPanel);
		this.add(phonePanel);
		this.add(emailPanel);
	}

	/**
	 * The old value is always "" and the new value is never "", so PropertyChangeSupport delivers
	 * the event every time, even when completeness has not changed.
	 */
	private void fireInputChanged() {
		if (isComplete())
			firePropertyChange("UserInput", "", "complete");
		else
			firePropertyChange("UserInput", "", "incomplete");
	}

	/**
	 * A code of "us" or "US" shows stateCombo and the ZIP label. Any other code, such as "GB",
	 * shows postalCodeField and relabels zipField as the postal code.
	 */
	private void onCountryChanged(ItemEvent aEvent) {
		if (getCountry().equalsIgnoreCase("US")) {
			zipLabel.setText("  ZIP: ");
			postalCodeField.setVisible(false);
			stateCombo.setVisible(true);
		} else {
			zipLabel.setText("  Postal Code: ");
			postalCodeField.setVisible(true);
			stateCombo.setVisible(false);
		}
	}

	private void onSameAsBillingChanged(ActionEvent aEvent) {
		if (sameAsBillingCheck.isSelected()) {
			firstNameField.setText(addressSource.getFirstName());
			lastNameField.setText(addressSource.getLastName());
			addressField.setText(addressSource.getAddress());
			cityField.setText(addressSource.getCity());
			// The billing state code is turned into a combo index through stateList's key lookup.
			stateCombo.setSelectedIndex(stateList.indexOfKey(addressSource.getStateCode()));
			zipField.setText(addressSource.getZip());
			phoneField.setText(addressSource.getPhone());
			emailField.setText(addressSource.getEmail());
		} else {
			clearFields();
		}
		setFieldsEnabled(!sameAsBillingCheck.isSelected());
	}

	public String getCompany() {
		return companyField.getText().trim();
	}

	/**
	 * Joins the two parts with a space even when one is empty: first "" and last "Lee" give "
	 * Lee".
	 */
	public String getFullName() {
		return getFirstName() + ' ' + getLastName();
	}

	public String getFirstName() {
		return firstNameField.getText().trim();
	}

	public String getLastName() {
		return lastNameField.getText().trim();
	}

	/**
	 * Returns the code column of countryCodes at the selected row, not the text shown in the
	 * combo.
	 */
	public String getCountry() {
		return countryCodes.getValue(CountryTable.COLUMN_CODE, countryCombo.getSelectedIndex());
	}

	public String getAddress1() {
		return addressField.getText().trim();
	}

	public String getAddress2() {
		return address2Field.getText().trim();
	}

	public String getCity() {
		return cityField.getText().trim();
	}

	public String getState() {
		// Uses stateCombo while it is visible, so the result follows the last country change. The
		// postal code text is returned untrimmed, unlike the other getters.
		return stateCombo.isVisible() ? stateList.getValue(stateCombo.getSelectedIndex()) : postalCodeField.getText();
	}

	public String getZip() {
		return zipField.getText().trim();
	}

	public String getPhone() {
		return phoneField.getText().trim();
	}

	public String getEmail() {
		return emailField.getText().trim();
	}

	public void requestCompanyFocus() {
		companyField.requestFocus();
	}

	public void noop() {
	}

	/**
	 * The country combo is included but postalCodeField is not. The method ends by firing a
	 * UserInput event so listeners re-check completeness.
	 */
	public void setFieldsEnabled(boolean enabled) {
		companyField.setEnabled(enabled);
		firstNameField.setEnabled(enabled);
		lastNameField.setEnabled(enabled);
		addressField.setEnabled(enabled);
		address2Field.setEnabled(enabled);
		cityField.setEnabled(enabled);
		stateCombo.setEnabled(enabled);
		zipField.setEnabled(enabled);
		countryCombo.setEnabled(enabled);
		phoneField.setEnabled(enabled);
		emailField.setEnabled(enabled);
		fireInputChanged();
	}

	/**
	 * Leaves the country selection and postalCodeField unchanged; index -1 removes the state
	 * combo's selection.
	 */
	public void clearFields() {
		companyField.setText("");
		firstNameField.setText("");
		lastNameField.setText("");
		addressField.setText("");
		address2Field.setText("");
		cityField.setText("");
		stateCombo.setSelectedIndex(-1);
		zipField.setText("");
		phoneField.setText("");
		emailField.setText("");
		fireInputChanged();
	}

	public void setSameAsBilling(boolean sameAsBilling) {
		sameAsBillingCheck.setSelected(sameAsBilling);
	}

	/**
	 * Hiding the box also unchecks it, so a hidden box never reports itself selected.
	 */
	public void setSameAsBillingVisible(boolean visible) {
		sameAsBillingCheck.setVisible(visible);
		if (!visible)
			sameAsBillingCheck.setSelected(false);
	}

	public boolean isComplete() {
		boolean complete = true;
		if (firstNameField.getText().length() == 0)
			complete = false;
		if (lastNameField.getText().length() == 0)
			complete = false;
		if (addressField.getText().length() == 0)
			complete = false;
		if (cityField.getText().length() == 0)
			complete = false;
		if (zipField.getText().length() == 0)
			complete = false;
		if (phoneField.getText().length() == 0)
			complete = false;
		if (emailField.getText().length() == 0)
			complete = false;
		return complete;
	}

	/**
	 * Public hook that re-sends the UserInput event, for use after fields are changed by code
	 * rather than by typing.
	 */
	public void updateState() {
		fireInputChanged();
	}

	/**
	 * Puts placeholder values in every text field and selects the state by key, so stateList must
	 * be loaded.
	 */
	public void fillSampleData() {
		companyField.setText("Company");
		firstNameField.setText("First Name");
		lastNameField.setText("Last Name");
		addressField.setText("Address 1");
		address2Field.setText("Address 2");
		cityField.setText("City");
		stateCombo.setSelectedIndex(stateList.indexOfKey("TEXAS"));
		zipField.setText("00000");
		phoneField.setText("000-000-0000");
		emailField.setText("test@vendor.example");
		fireInputChanged();
	}

	public String toString() {
		return formatAsText("\n");
	}

	public String formatAsText(String separator) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Shipping Address:");
		buffer.append(separator);
		buffer.append("    " + getFirstName() + ' ' + getLastName());
		buffer.append(separator);
		buffer.append("    " + getAddress1());
		buffer.append(separator);
		if (getAddress2().length() > 0) {
			buffer.append("    " + getAddress2());
			buffer.append(separator);
		}
		buffer.append("    " + getCity() + ", " + getState() + "    " + getZip());
		buffer.append(separator);
		buffer.append("Phone: " + getPhone());
		buffer.append(separator);
		buffer.append("EMail: " + getEmail());
		buffer.append(separator);
		return buffer.toString();
	}

	/**
	 * Writes name=value pairs, each followed by the separator, the last one included. Values are
	 * appended as the getters return them, with no escaping. With "&" and an empty company the
	 * result starts "ship_name=Ann Lee&ship_company=&ship_address1=". Unlike formatAsText, it
	 * includes company and country and always writes address2.
	 */
	public String formatAsPostData(String separator) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("ship_name=");
		buffer.append(getFirstName() + ' ' + getLastName());
		buffer.append(separator);
		buffer.append("ship_company=");
		buffer.append(getCompany());
		buffer.append(separator);
		buffer.append("ship_address1=");
		buffer.append(getAddress1());
		buffer.append(separator);
		buffer.append("ship_address2=");
		buffer.append(getAddress2());
		buffer.append(separator);
		buffer.append("ship_city=");
		buffer.append(getCity());
		buffer.append(separator);
		buffer.append("ship_state=");
		buffer.append(getState());
		buffer.append(separator);
		buffer.append("ship_zip=");
		buffer.append(getZip());
		buffer.append(separator);
		buffer.append("ship_country=");
		buffer.append(getCountry());
		buffer.append(separator);
		buffer.append("ship_phone=");
		buffer.append(getPhone());
		buffer.append(separator);
		buffer.append("ship_email=");
		buffer.append(getEmail());
		buffer.append(separator);
		return buffer.toString();
	}

	/**
	 * A null source hides and unchecks the same-as-billing box; a non-null source shows it.
	 */
	public void setAddressSource(CreditCardPanel source) {
		addressSource = source;
		setSameAsBillingVisible(source != null);
	}

	/**
	 * Null or empty text hides the heading; the text is set either way.
	 */
	public void setHeaderText(String text) {
		if (text == null)
			shippingHeaderLabel.setVisible(false);
		else
			shippingHeaderLabel.setVisible(text.length() > 0);
		shippingHeaderLabel.setText(text);
	}

	/**
	 * These widgets are created at construction and wired together in initComponents.
	 */
	private AlignedLayout mainLayout = new AlignedLayout();
	private JPanel shippingHeaderPanel = new JPanel();
	private TypingLabel shippingHeaderLabel = new TypingLabel();

	private JPanel companyPanel = new JPanel();
	private TypingLabel companyLabel = new TypingLabel();
	private JTextField companyField = new JTextField();
	private FormLayout companyLayout = new FormLayout();

	private JPanel firstNamePanel = new JPanel();
	private TypingLabel firstNameLabel = new TypingLabel();
	private JTextField firstNameField = new JTextField();
	private FormLayout firstNameLayout = new FormLayout();

	private JPanel lastNamePanel = new JPanel();
	private TypingLabel lastNameLabel = new TypingLabel();
	private JTextField lastNameField = new JTextField();
	private FormLayout lastNameLayout = new FormLayout();

	private JPanel addressPanel = new JPanel();
	private TypingLabel addressLabel = new TypingLabel();
	private JTextField addressField = new JTextField();
	private FormLayout addressLayout = new FormLayout();

	private JPanel address2Panel = new JPanel();
	private TypingLabel address2Label = new TypingLabel();
	private JTextField address2Field = new JTextField();
	private FormLayout address2Layout = new FormLayout();

	private JPanel cityPanel = new JPanel();
	private TypingLabel cityLabel = new TypingLabel();
	private JTextField cityField = new JTextField();
	private TypingLabel stateLabel = new TypingLabel();
	private TypingLabel zipLabel = new TypingLabel();
	private JComboBox stateCombo = new JComboBox();
	private JTextField zipField = new JTextField();
	private FormLayout cityLayout = new FormLayout();

	private JPanel zipRowPanel = new JPanel();
	private JTextField postalCodeField = new JTextField();
	private FormLayout zipRowLayout = new FormLayout();

	private JPanel countryPanel = new JPanel();
	private TypingLabel countryLabel = new TypingLabel();
	private JComboBox countryCombo = new JComboBox();
	private FormLayout countryLayout = new FormLayout();

	private JPanel phonePanel = new JPanel();
	private TypingLabel phoneLabel = new TypingLabel();
	private JTextField phoneField = new JTextField();
	private FormLayout phoneLayout = new FormLayout();

	private JPanel emailPanel = new JPanel();
	private FormLayout emailLayout = new FormLayout();
	private TypingLabel emailLabel = new TypingLabel();
	private JTextField emailField = new JTextField();
	/**
	 * Its visibility follows whether addressSource is set.
	 */
	private CheckBoxField sameAsBillingCheck = new CheckBoxField();

}
