package com.fentanix.eforms.core.modifiers;

/**
 * Page modifier holds modifications in page's properties in a template.
 * Instances of this class are customizable, thus offering a convenient way to
 * customize template's pages for various users accessing the template.
 */
public class PageModifier extends Modifier {
	/**
	 * Constructor of a page modifier.
	 * @param name   The name of the page for which this modifier is being constructed.
	 */
	public PageModifier(String name) {
		// The page name is set only here; there is no setter.
		this.name = name;
	}

	/**
	 * Getter method for name property.
	 * @return name property value.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Getter method for tabVisible property.
	 * @return tabVisible property value.
	 */
	public boolean isTabVisible() {
		// All three page properties default to true, so an unmodified page is tab-visible,
		// accessible and printable.
		return this.tabVisible;
	}

	/**
	 * Setter method for tabVisible property.
	 * @param tabVisible The tabVisible property value to be set.
	 */
	public void setTabVisible(boolean tabVisible) {
		// Every setter raises its modified flag, even when passed true, and nothing resets a flag.
		// Callers should check the flag rather than compare the value with the default.
		this.tabVisible = tabVisible;
		this.tabVisibleModified = true;
	}

	/**
	 * Returns a boolean showing whether tabVisible property is modified or not.
	 * @return True if this property is modified, false otherwise.
	 */
	public boolean isTabVisibleModified() {
		return this.tabVisibleModified;
	}

	/**
	 * Getter method for accessible property.
	 * @return accessible property value.
	 */
	public boolean isAccessible() {
		// Returns the default true while isAccessibleModified is false.
		return this.accessible;
	}

	/**
	 * Setter method for accessible property.
	 * @param accessible The accessible property value to be set
	 */
	public void setAccessible(boolean accessible) {
		this.accessible = accessible;
		this.accessibleModified = true;
	}

	/**
	 * Returns a boolean showing whether accessible property is modified or not.
	 * @return True if this property is modified, false otherwise.
	 */
	public boolean isAccessibleModified() {
		return this.accessibleModified;
	}

	/**
	 * Getter method for printable property.
	 * @return printable property value.
	 */
	public boolean isPrintable() {
		return this.printable;
	}

	/**
	 * Setter method for printable property.
	 * @param printable Printable property value to be set
	 */
	public void setPrintable(boolean printable) {
		// Setting printable to true still counts as a modification.
		this.printable = printable;
		this.printableModified = true;
	}

	/**
	 * Returns a boolean showing whether printable property is modified or not.
	 * @return True if this property is modified, false otherwise.
	 */
	public boolean isPrintableModified() {
		return this.printableModified;
	}

	/**
	 * Name of the page to be modified.
	 */
	private String name = null;

	// Properties in a page that may be modified
	
	/**
	 * TabVisible property for the page.
	 */
	private boolean tabVisible = true;
	
	/**
	 * True if the tabVisible property is modified, false if it is already assigned its default value
	 */
	private boolean tabVisibleModified = false;
	
	/**
	 * Accessible property for the page.
	 */
	private boolean accessible = true;
	
	/**
	 * True if the accessible property is modified, false if it is already assigned its default value
	 */
	private boolean accessibleModified = false;
	
	/**
	 * Printable property for the page.
	 */
	private boolean printable = true;
	
	/**
	 * True if the printable property is modified, false if it is already assigned its default value
	 */
	private boolean printableModified = false;
	
}
