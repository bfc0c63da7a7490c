/*
 * A Swing form that collects a credit card and billing address and tells listeners whether the
 * required fields are filled. initComponents styles every label and input, puts each group in a
 * row panel, and stacks the rows on this panel. The String constructor also fills the month, year
 * and card type choices and loads the country and state lists from files in a localization folder.
 * Key releases in the main text fields call notifyInputChanged, which fires a "UserInput" property
 * change with "complete" or "incomplete". The getters read the fields, mostly trimmed, and
 * formatSummary joins them into a text block with the card number masked.
 */
package app.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import app.ui.TypingLabel;

public class CreditCardPanel extends JPanel
{
    private static final long SERIAL_VERSION = 1L;
    
    /**
     * Order matters: getExpirationMonth adds one to the selected index to get the month number, so
     * January must stay at index 0 and December at index 11.
     */
    private String      months[] =   {"January","February", "March", "April",
                                      "May", "June", "July", "August", 
                                      "September", "October", "November", "December"};

    /**
     * getExpirationYear adds 6 to the selected index, so this list must start at "2006" and rise
     * one year per entry; index 0 gives "06", index 5 ("2011") gives "11".
     */
    private String      years[] =    {"2006","2007", "2008", "2009", 
                                      "2010", "2011", "2012", "2013",
                                      "2014", "2015", "2016", "2017"};

    
    /**
     * Only the String constructor puts these into cardTypeCombo; the no-argument constructor
     * leaves that combo empty.
     */
    private String      cardTypes[] = {"MasterCard", "Visa", "American Express" };
    /**
     * Both models are created only by the String constructor, so getCountryCode, isUnitedStates
     * and the combo branches of getState and getStateCode depend on that constructor having loaded
     * them.
     */
    private CountryTable countryModel;
    private RecordList  stateModel;
    
    private JPanel       expirationPanel = new JPanel();
    private TypingLabel  expirationLabel = new TypingLabel();
    private ui.layout.FormLayout  expirationLayout = new ui.layout.FormLayout();
    private JPanel       cardPanel = new JPanel();
    private TypingLabel  cardLabel = new TypingLabel();
    private JTextField   cardNumberField = new JTextField();
    private ui.layout.FormLayout  cardLayout = new ui.layout.FormLayout();
    private JComboBox    yearCombo = new JComboBox();
    private JComboBox    monthCombo = new JComboBox();
    private JPanel       firstNamePanel = new JPanel();
    private TypingLabel  firstNameLabel = new TypingLabel();
    private JTextField   firstNameField = new JTextField();
    private ui.layout.FormLayout  firstNameLayout = new ui.layout.FormLayout();
    private JPanel       addressPanel = new JPanel();
    private TypingLabel  addressLabel = new TypingLabel();
    private JTextField   addressField = new JTextField();
    private ui.layout.FormLayout  addressLayout = new ui.layout.FormLayout();
    private ui.layout.AlignedLayout    mainLayout = new ui.layout.AlignedLayout();
    private JPanel       cityPanel = new JPanel();
    private TypingLabel  cityLabel = new TypingLabel();
    private JTextField   cityField = new JTextField();
    private TypingLabel  stateLabel = new TypingLabel();
    private JComboBox    stateCombo = new JComboBox();
    private TypingLabel  zipLabel = new TypingLabel();
    private JTextField   zipField = new JTextField();
    private ui.layout.FormLayout  cityLayout = new ui.layout.FormLayout();
    private JPanel       phonePanel = new JPanel();
    private TypingLabel  phoneLabel = new TypingLabel();
    private JTextField   phoneField = new JTextField();
    private ui.layout.FormLayout  phoneLayout = new ui.layout.FormLayout();
    private TypingLabel  cvvLabel = new TypingLabel();
    private JTextField   cvvField = new JTextField();
    private JPanel       countryPanel = new JPanel();
    private TypingLabel  countryLabel = new TypingLabel();
    private JComboBox    countryCombo = new JComboBox();
    private ui.layout.FormLayout  countryLayout = new ui.layout.FormLayout();
    private JPanel       blankPanel = new JPanel();
    private JPanel       cardTypePanel = new JPanel();
    private TypingLabel  cardTypeLabel = new TypingLabel();
    private JComboBox    cardTypeCombo = new JComboBox();
    private ui.layout.FormLayout  cardTypeLayout = new ui.layout.FormLayout();
    private TypingLabel  lastNameLabel = new TypingLabel();
    private JTextField   lastNameField = new JTextField();
    private JPanel       lastNamePanel = new JPanel();
    private ui.layout.FormLayout  lastNameLayout = new ui.layout.FormLayout();
    private JPanel       headerPanel = new JPanel();
    private TypingLabel  headerLabel = new TypingLabel();
    private JPanel       statePanel = new JPanel();
    private ui.layout.FormLayout  stateLayout = new ui.layout.FormLayout();
    /**
     * Shown in the state row in place of stateCombo once onCountryChanged has run for a non-US
     * country; getState and getStateCode then return its untrimmed text. It has no key listener,
     * so typing here fires no "UserInput" event.
     */
    private JTextField   postalCodeField = new JTextField();
    private JPanel       emailPanel = new JPanel();
    private ui.layout.FormLayout  emailLayout = new ui.layout.FormLayout();
    private TypingLabel  emailLabel = new TypingLabel();
    private JTextField   emailField = new JTextField();

    /**
     * Builds the layout only: the combos stay empty and countryModel and stateModel stay null. An
     * exception from initComponents is printed and leaves the panel as far as it got.
     */
    public CreditCardPanel() {
        
        // Initialize UI Elements
        try {
            initComponents();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        
    } // CreditCardPanel()

    
    /**
     * localizationFolder is joined directly to the file names, so it must end with a path
     * separator, e.g. "loc/" gives "loc/ISO3166 Country Codes.txt". One try block covers every
     * step, so a failure loading the country file also skips the state list and leaves stateCombo
     * empty.
     */
    public CreditCardPanel(String localizationFolder) {

      try {
         
        // Initialize UI Elements
         initComponents();

         // fill the choice lists
         yearCombo.setModel(new DefaultComboBoxModel(years));
         monthCombo.setModel(new DefaultComboBoxModel(months));
         cardTypeCombo.setModel(new DefaultComboBoxModel(cardTypes));

         // show the card type, hide the CVV2 fields
         cardTypePanel.setVisible(true);
         // The CVV label and field remain in the expiration row but hidden; isComplete ignores
         // them either way.
         cvvLabel.setVisible(false);
         cvvField.setVisible(false);
         
         // localize
         countryModel = new CountryTable(localizationFolder+"ISO3166 Country Codes.txt");
         // countryModel is assigned before the combo gets its model and selection, because the
         // item listener added in initComponents calls onCountryChanged, which reads countryModel
         // through getCountryCode whenever a selection change is reported.
         countryCombo.setModel(new DefaultComboBoxModel(countryModel));
         // Starting on the table's default entry matters because isUnitedStates later compares the
         // selection against this same index.
         countryCombo.setSelectedIndex(countryModel.getDefaultIndex());
         
         // The state list is loaded after the country selection; onCountryChanged does not read
         // stateModel, so that selection can happen before stateModel exists.
         stateModel = new RecordList(localizationFolder+"USPS State Abbreviations.txt");
         stateCombo.setModel(new DefaultComboBoxModel(stateModel));
         
     }
     catch(Exception e) {
         e.printStackTrace();
     }

    } // CreditCardPanel(String)




    /**
     * Styles every label, field and combo, gives each row panel its own FormLayout holding a label
     * and its inputs, then adds the rows to this panel. It is declared to throw Exception, which
     * both constructors catch and print.
     */
    private void initComponents() throws Exception
    {
        // The main panel stacks one row panel per field group
        this.setLayout(mainLayout);
        this.setBorder(BorderFactory.createEtchedBorder());
        
        // On macOS the panel is 30 pixels taller (325 against 295); setting minimum, maximum and
        // preferred to the same value fixes the size the panel reports to its container's layout.
        if(SwingUtils.isMacOs()) {
            this.setMinimumSize(new Dimension(450, 325));
            this.setMaximumSize(new Dimension(450, 325));
            this.setPreferredSize(new Dimension(450, 325));
        }
        else {
            this.setMinimumSize(new Dimension(450, 295));
            this.setMaximumSize(new Dimension(450, 295));
            this.setPreferredSize(new Dimension(450, 295));
        }
        
        // This initial size uses the 295 height on every platform, macOS included.
        this.setSize(new Dimension(450, 295));

        // just a little label for our sub-panel
        cardLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
        cardLabel.setPreferredSize(new Dimension(100, 15));
        cardLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        cardLabel.setText("Credit Card # ");
        
        // Card Number
        cardNumberField.setFont(new java.awt.Font("Tahoma", 1, 11));
        cardNumberField.setText("");
        // Every key release in this field, and in each other field given the same listener,
        // re-runs the completeness check, so listeners get a "UserInput" event after each
        // keystroke, not only when the state flips.
        cardNumberField.addKeyListener(new KeyAdapter() { 
            public void keyReleased(KeyEvent e) { 
                notifyInputChanged();  
            } 
        });
        
        
        cardPanel.setLayout(cardLayout);
        expirationLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
        expirationLabel.setPreferredSize(new Dimension(100, 15));
        expirationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        expirationLabel.setText("Expiration Date: ");
       
        expirationPanel.setLayout(expirationLayout);
        firstNameLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
        firstNameLabel.setPreferredSize(new Dimension(100, 15));
        firstNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        firstNameLabel.setText("First Name: ");
        
        
        firstNameField.setFont(new java.awt.Font("Tahoma", 1, 11));
        firstNameField.setText("");
        firstNameField.addKeyListener(new KeyAdapter() { 
            public void keyReleased(KeyEvent e) { 
                notifyInputChanged();  
            } 
        });

        firstNamePanel.setLayout(firstNameLayout);
        addressLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
        addressLabel.setPreferredSize(new Dimension(100, 15));
        addressLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        addressLabel.setText("Address: ");
        
        
        addressField.setFont(new java.awt.Font("Tahoma", 1, 11));
        addressField.setText("");
        addressField.addKeyListener(new KeyAdapter() { 
            public void keyReleased(KeyEvent e) { 
                notifyInputChanged();  
            } 
        });
        addressPanel.setLayout(addressLayout);
        cityLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
        cityLabel.setPreferredSize(new Dimension(100, 15));
        cityLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        cityLabel.setText("City: ");
        
        cityField.setFont(new java.awt.Font("Tahoma", 1, 11));
        cityField.setText("");
        cityField.addKeyListener(new KeyAdapter() { 
            public void keyReleased(KeyEvent e) { 
                notifyInputChanged();  
            } 
        });
        
        stateLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
        stateLabel.setPreferredSize(new Dimension(100, 15));
        stateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        stateLabel.setText("  State/Parish: ");
        zipLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
        // Starts as the ZIP caption; onCountryChanged changes it to "  Postal Code: " for non-US
        // countries and back for the US.
        zipLabel.setText("  ZIP: ");
        
        
        zipField.setFont(new java.awt.Font("Tahoma", 1, 11));
        zipField.setText("");
        zipField.addKeyListener(new KeyAdapter() { 
            public void keyReleased(KeyEvent e) { 
                notifyInputChanged();  
            } 
        });
        
        
        cityPanel.setLayout(cityLayout);
        phoneLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
        phoneLabel.setPreferredSize(new Dimension(100, 15));
        phoneLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        
        phoneLabel.setText("Phone: ");
        
        
        phoneField.setFont(new java.awt.Font("Tahoma", 1, 11));
        phoneField.setText("");
        phoneField.addKeyListener(new KeyAdapter() { 
            public void keyReleased(KeyEvent e) { 
                notifyInputChanged();  
            } 
        });
        
        
        phonePanel.setLayout(phoneLayout);
        emailLabel.setText("EMail: ");
        emailLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
        emailLabel.setPreferredSize(new Dimension(100, 15));
        emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        
        
        emailField.setFont(new java.awt.Font("Tahoma", 1, 11));
        emailField.setText("");
        emailField.addKeyListener(new KeyAdapter() { 
            public void keyReleased(KeyEvent e) { 
                notifyInputChanged();  
            } 
        });
        
        
        cvvLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
        // The CVV field gets no key listener and isComplete does not check it, so its content
        // never changes the "UserInput" result.
        cvvLabel.setText("  CVV2 # ");
        
        
        cvvField.setFont(new java.awt.Font("Tahoma", 1, 11));
        cvvField.setText("");
        
        
        countryLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
        countryLabel.setPreferredSize(new Dimension(100, 15));
        countryLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        countryLabel.setText("Country: ");
        countryPanel.setLayout(countryLayout);
        cityPanel.setFont(new java.awt.Font("Tahoma", 0, 11));
        
        
        monthCombo.setFont(new java.awt.Font("Tahoma", 1, 11));
        monthCombo.setBackground(Color.white);
        
        
        
        yearCombo.setFont(new java.awt.Font("Tahoma", 1, 11));
        yearCombo.setBackground(Color.white);
        
        
        
        countryCombo.setFont(new java.awt.Font("Tahoma", 1, 11));
        countryCombo.setBackground(Color.white);
        // Selection changes in the country combo go to onCountryChanged, which decides whether the
        // state combo or the postal code field is shown.
        countryCombo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                onCountryChanged(e);
            }
        });
        
        
        
        stateCombo.setFont(new java.awt.Font("Tahoma", 1, 11));
        stateCombo.setBackground(Color.white);
        
        
        mainLayout.setAlignment(1);
        mainLayout.setVgap(0);
        cardTypeLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
        cardTypeLabel.setPreferredSize(new Dimension(100, 15));
        cardTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        cardTypeLabel.setText("Credit Card Type: ");
        cardTypePanel.setLayout(cardTypeLayout);
        lastNameLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
        lastNameLabel.setPreferredSize(new Dimension(100, 15));
        lastNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lastNameLabel.setText("Last Name: ");
        
        lastNameField.setFont(new java.awt.Font("Tahoma", 1, 11));
        lastNameField.addKeyListener(new KeyAdapter() { 
            public void keyReleased(KeyEvent e) { 
                notifyInputChanged();  
            } 
        });
        
        
        lastNamePanel.setLayout(lastNameLayout);
        headerLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
        headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
        headerLabel.setText(" Credit Card Billing Information ");
        statePanel.setLayout(stateLayout);
        
        
        postalCodeField.setFont(new java.awt.Font("Tahoma", 1, 11));
        postalCodeField.setText("");
        
        
        
        cardTypeCombo.setFont(new java.awt.Font("Tahoma", 1, 11));
        
        
        emailPanel.setLayout(emailLayout);
        emailLabel.setPreferredSize(new Dimension(100, 15));
        emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        
        
        
        firstNamePanel.setPreferredSize(new Dimension(100, 21));
        

        // finally assemble the family
        expirationPanel.add(expirationLabel);
        expirationPanel.add(monthCombo);
        expirationPanel.add(yearCombo);
        // The CVV label and field share the expiration row with the month and year combos.
        expirationPanel.add(cvvLabel);
        expirationPanel.add(cvvField);
        addressPanel.add(addressLabel);
        addressPanel.add(addressField);
        firstNamePanel.add(firstNameLabel);
        firstNamePanel.add(firstNameField);
        
        cardPanel.add(cardLabel);
        cardPanel.add(cardNumberField);
        
        countryPanel.add(countryLabel);
        countryPanel.add(countryCombo);
        phonePanel.add(phoneLabel);
        phonePanel.add(phoneField);
        cityPanel.add(cityLabel);
        cityPanel.add(cityField);
        cardTypePanel.add(cardTypeLabel);
        cardTypePanel.add(cardTypeCombo);
        headerPanel.add(headerLabel);
        lastNamePanel.add(lastNameLabel);
        lastNamePanel.add(lastNameField);
        // The state row holds both stateCombo and postalCodeField, with onCountryChanged keeping
        // only one visible; zipLabel and zipField follow them in the same row.
        statePanel.add(stateLabel);
        statePanel.add(stateCombo);
        statePanel.add(postalCodeField);
        statePanel.add(zipLabel);
        statePanel.add(zipField);
        emailPanel.add(emailLabel);
        emailPanel.add(emailField);

        // The order of these adds sets the top-to-bottom order of the rows; blankPanel is an empty
        // spacer between the card rows and the billing header.
        this.add(cardTypePanel);
        this.add(cardPanel);
        this.add(expirationPanel);
        this.add(blankPanel);
        this.add(headerPanel);
        this.add(firstNamePanel);
        this.add(lastNamePanel);
        this.add(countryPanel);
        this.add(addressPanel);
        this.add(cityPanel);
        this.add(statePanel);
        this.add(phonePanel);
        this.add(emailPanel);
        
    }  // initComponents()


    /** 
     * Fires a "UserInput" property change telling whether
     * all required fields are filled in.
     */
    private void notifyInputChanged() {
        
        // The old value is always "", which never equals "complete" or "incomplete", so an event
        // fires on every call even when completeness has not changed; a listener that needs
        // transitions must remember the previous value itself.
        if(isComplete()) {
            firePropertyChange("UserInput", "", "complete");
        }
        else {
            firePropertyChange("UserInput", "", "incomplete");
        }
        
    } // notifyInputChanged()

    
    /**
     * Event method to switch between StateCombo and text box
     * for non US countries.
     */
    private void onCountryChanged(ItemEvent e) {
        
        // A combo reports both the deselected and the newly selected item, so this can run twice
        // per change; each run reads the current selection and reaches the same result. Unlike
        // isUnitedStates, this test uses the country code, ignoring case.
        if(getCountryCode().equalsIgnoreCase("US")) {
            zipLabel.setText("  ZIP: ");
            postalCodeField.setVisible(false);
            stateCombo.setVisible(true);
        }
        else {
            zipLabel.setText("  Postal Code: ");
            postalCodeField.setVisible(true);
            stateCombo.setVisible(false);
        }
        
    } // onCountryChanged()

    
    
    public String getCardNumber() {
        // Only leading and trailing spaces are dropped; inner spaces stay, so "4111 1111 1111
        // 1111" comes back with its spaces.
        return cardNumberField.getText().trim();
    }


    /** 
     * returns the card number with all but the last 4 characters
     * replaced with 'x', spaces kept.
     *   xxxx xxxx xxxx 1234
     */
    public String getMaskedCardNumber() {
        
        // The loop stops four characters before the end, keeping the last four as typed and
        // turning every other non-space into 'x': "4111 1111 1111 1111" becomes "xxxx xxxx xxxx
        // 1111". Four or fewer characters come back unmasked. A space among the last four leaves
        // fewer digits visible, as "1234 567" gives "xxxx 567".
        char card[] = getCardNumber().toCharArray();
        
       for(int i=0; i<card.length-4; i++){
           if(card[i]!=' ')
               card[i] = 'x';
       }
        
        return new String(card);
        
    } // getMaskedCardNumber()


    public String getExpirationMonth() {
        
        // The month number is the selected index plus one, padded to two digits: index 5 (June)
        // gives "06", index 11 gives "12". With nothing selected the index is -1, giving "00".
        int index = monthCombo.getSelectedIndex()+1;
        
        if(index<10) 
            return "0"+index;
        
        return ""+index;
        
    } // getExpirationMonth()


    public String getExpirationYear() {

        // The two-digit year is the selected index plus 6, matching a list that starts at "2006":
        // index 3 gives "09", index 4 gives "10". With nothing selected, -1 + 6 gives "05".
        int index = yearCombo.getSelectedIndex()+6;
        
        if(index<10) 
            return "0"+index;
        
        return ""+index;
        
    } // getExpirationYear();


    
    public String getFullName(){
        // Joins the trimmed names with one space, so a missing first or last name leaves a leading
        // or trailing space.
        return getFirstName() + ' ' + getLastName();
    }

    public String getFirstName(){
        return firstNameField.getText().trim();
    }

    public String getLastName(){
        return lastNameField.getText().trim();
    }
    
    public String getCountryCode() {
        // Reads the code column of countryModel at the combo's selected index; rows line up
        // because the combo's model is built from countryModel.
        return countryModel.getValue(CountryTable.COLUMN_CODE, countryCombo.getSelectedIndex());
        
    }

    public boolean isUnitedStates() {
        
        // Compares positions, not codes: it is true whenever the table's default entry is
        // selected, while onCountryChanged instead checks for the code "US".
        if(countryCombo.getSelectedIndex()==countryModel.getDefaultIndex())
            return true;
        
        return false;
    }
    
    public String getAddress(){
        return addressField.getText().trim();
    }

    public String getCity(){
        return cityField.getText().trim();
    }

    /**
     * The answer depends on what onCountryChanged last made visible: either the state list's value
     * at the selected index, or the raw, untrimmed postal code text. getStateCode below returns
     * the list's key in the combo case.
     */
    public String getState(){
        // can't always be a combo
        return stateCombo.isVisible() ? stateModel.getValue(stateCombo.getSelectedIndex()) : postalCodeField.getText();
    }

    public String getStateCode(){
        // can't always be a combo
        return stateCombo.isVisible() ? stateModel.getKey(stateCombo.getSelectedIndex()) : postalCodeField.getText();
    }

    public String getZip(){
        return zipField.getText().trim();
    }

    public String getPhone() {
        return phoneField.getText().trim();
    }
    
    public String getEmail(){
        return emailField.getText().trim();
    }


    public void focusCardNumber() {
        // Only asks for focus; Swing may grant it later, or not at all while the window is
        // inactive.
        cardNumberField.requestFocus();
    }

    
    public void onShow() {
    } // onShow()

    
    
    /**
     * True when every required text field has some input.
     */
    public boolean isComplete()
    {   
        // Checks raw lengths without trimming, so a field holding only spaces counts as filled.
        // Only the eight listened text fields are checked, not the combos, CVV or postal code
        // field, and every check runs rather than stopping at the first empty field.
        boolean newValid = true;
        
         if(cardNumberField.getText().length()==0)
             newValid = false;

         if(firstNameField.getText().length()==0)
             newValid = false;

         if(lastNameField.getText().length()==0)
             newValid = false;

         if(addressField.getText().length()==0)
             newValid = false;

         if(cityField.getText().length()==0)
             newValid = false;
         
         if(zipField.getText().length()==0)
             newValid = false;

         if(phoneField.getText().length()==0)
             newValid = false;

         if(emailField.getText().length()==0)
             newValid = false;
         
         return newValid;
    } // isComplete()
    

    public void checkInput() {
        // setText produces no key events, so code that fills fields programmatically calls this to
        // send a fresh "UserInput" event.
        notifyInputChanged();
    }

    
    /**
     * Needs the String constructor, because the state selection goes through stateModel. Month and
     * year indices of 5 give an expiry of "06/11". The closing notifyInputChanged is needed
     * because setText fires no key events.
     */
    public void fillSampleData() {
        
        cardNumberField.setText("4111 1111 1111 1111");
        monthCombo.setSelectedIndex(5);
        yearCombo.setSelectedIndex(5);
        
        firstNameField.setText("First Name");
        lastNameField.setText("Last Name");
        
        addressField.setText("P.O. Box ABC");
        cityField.setText("City");
        
        stateCombo.setSelectedIndex(stateModel.indexOfKey("TEXAS"));
        
        zipField.setText("00000");
        phoneField.setText("000-000-0000");
        emailField.setText("tester@sample.example");
        
        notifyInputChanged();
        
    } // fillSampleData()
    

    
    public String toString() {
        // The same summary as formatSummary, with "\n" between lines.
        return formatSummary("\n");
    }
    


    /**
     * formats the card and email data with the supplied newline
     *   This is to put the card data into a text block.
     *
     */
    public String formatSummary(String br){
        
        // The caller picks the line break, e.g. "\n" for plain text or a break tag for HTML. The
        // output has these lines in order: the masked card number, the expiry as MM/YY, an empty
        // line, a heading, three indented billing lines, the phone, the email, and a final break.
        // After fillSampleData the second line reads "   expires: 06/11". The CVV and card type
        // never appear.
        StringBuffer sb;
        
        sb = new StringBuffer();
        
        sb.append("Credit Card #" + getMaskedCardNumber());
        sb.append(br);
        sb.append("   expires: " + getExpirationMonth() + '/' + getExpirationYear());
        
        sb.append(br);
        sb.append(br);
        sb.append("Billing Address:");
        sb.append(br);
        sb.append("    ");
        sb.append(getFirstName());
        sb.append(' ');
        sb.append(getLastName());
        sb.append(br);
        sb.append("    ");
        sb.append(getAddress());
        sb.append(br);
        sb.append("    ");
        sb.append(getCity());
        sb.append(", ");
        // Uses getState, so for a non-US country this position shows the typed postal code text.
        sb.append(getState());
        sb.append("    ");
        sb.append(getZip());        
        
        sb.append(br);
        sb.append("Phone: ");
        sb.append(getPhone());
        
        sb.append(br);
        sb.append("EMail: ");
        sb.append(getEmail());

        
        sb.append(br);
        
        return sb.toString();
        
    } // formatSummary()
    

} // CreditCardPanel
