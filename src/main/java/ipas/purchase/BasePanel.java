/*
 * Base for the purchase panels. It holds the ActivationPanel2 context given to setContext and
 * provides empty applyTheme, onShow and onHide hooks for subclasses to override.
 */
package ipas.purchase;

import ipas.licensing.SkinDecorator;

import javax.swing.JPanel;

public class BasePanel extends JPanel {
    ActivationPanel2 context = null;

    public BasePanel() {
        try {
            initialize();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initialize() throws Exception {

    }

    public void setContext(ActivationPanel2 context) 
            throws Exception {
        this.context = context;
    }

    public void applyTheme( SkinDecorator skin){

    }

    /**
     * Built from hashCode, the same source the panels use for groupId.
     */
    public String getId(){
        return Integer.toString( this.hashCode() );
    }

    public synchronized void onShow(){

    }

    public synchronized void onHide() {

    }
}
