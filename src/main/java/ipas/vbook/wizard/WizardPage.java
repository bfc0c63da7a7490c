package ipas.vbook.wizard;

import ipas.licensing.SkinDecorator;

import javax.swing.JPanel;

/**
 * This is the base class for all WizardPage objects and provides a conceptual view of a page within
 * a wizard and acts as the basis of each page within the wizard.
 * <p>
 * This base class makes public or package internal all the relavent required functions required to
 * operate as a normal wizard page.
 * 
 */
public abstract class WizardPage extends JPanel {
	// Common Shared Wizard Context
	WizardContext context;

	// --------------------------- CLASS CONSTRUCTORS -----------------------------------

	public WizardPage() {
		super();
		try {
			// init does nothing, and any failure would only be printed.
			init();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	// ---------------------------- ROUTINE SECTION --------------------------------------

	private void init() throws Exception {
	}

	/**
	 * Binds this page to the shared wizard context.
	 */
	public void bindContext( WizardContext context ) throws Exception {
		// context stays null until this call, and subclasses use it in onShow and in their input
		// handlers.
		this.context = context;
	}

	/**
	 * Handles an event passed through the given skin decorator.
	 * 
	 * @param d
	 *            The SkinDecorator that holds a reference to the decorated object.
	 */
	abstract void handleEvent( SkinDecorator d );

	/**
	 * getPageId method comment.
	 */
	public String getPageId() {
		// This is based on the instance hash code, so the id differs between runs and must not be
		// persisted.
		return Integer.toString( hashCode() );
	}

	/**
	 * This method is called when the page receives focus.
	 */
	abstract void onShow();

	/**
	 * This is called when the page loses focus. The pages shown here do nothing in it.
	 */
	abstract void onHide();
}
