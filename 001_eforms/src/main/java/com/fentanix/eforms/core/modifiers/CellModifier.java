package com.fentanix.eforms.core.modifiers;

import com.fentanix.eforms.api.EntryType;
import com.fentanix.eforms.core.datamodel.ChoiceListImpl;

/**
 * Cell modifier holds modifications in cell's properties in a template.
 * Instances of this class are customizable, thus offering a convenient way to
 * customize template's cells for various users accessing the template.
 */
public class CellModifier extends Modifier {
	/**
	 * Constructor of a cell modifier.
	 * @param name The name of the cell for which this modifier is being constructed.
	 */
	public CellModifier(String name) {
		// The name is fixed at construction and has no setter, so a modifier stays tied to one
		// cell.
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
	 * Getter method for enabled property.
	 * @return enabled property value.
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Setter method for enabled property.
	 * @param enabled Enabled property value.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Each setter also raises its modified flag, even when the value equals the default, and
		// no method clears a flag. A value counts as a customization only when its flag is true.
		this.enabledModified = true;
	}

	/**
	 * Returns a boolean showing whether enabled property is modified or not.
	 * @return True if this property is modified, false otherwise.
	 */
	public boolean isEnabledModified() {
		// While this is false, isEnabled returns the default true rather than a chosen value.
		return this.enabledModified;
	}

	/**
	 * Getter method for entryType property.
	 * @return entryType property value.
	 */
	public EntryType getEntryType() {
		// Defaults to EntryType.Optional until setEntryType is called.
		return entryType;
	}

	/**
	 * Setter method for entryType property.
	 * @param entryType The entryType property value to be set.
	 * @see EntryType
	 */
	public void setEntryType(EntryType entryType) {
		// Null is accepted and still marks the property as modified.
		this.entryType = entryType;
		this.entryTypeModified = true;
	}

	/**
	 * Returns a boolean showing whether entryType property is modified or not.
	 * @return True if this property is modified, false otherwise.
	 */
	public boolean isEntryTypeModified() {
		return this.entryTypeModified;
	}

	/**
	 * Getter method for choiceList property.
	 * @return choiceList property.
	 * @see ChoiceListImpl
	 */
	public ChoiceListImpl getChoiceList() {
		// Null here means either untouched or explicitly set to null; isChoiceListModified tells
		// the two apart.
		return this.choiceList;
	}

	/**
	 * Setter method for choiceList property.
	 * @param choiceList The choice list to be used in the cell.
	 */
	public void setChoiceList(ChoiceListImpl choiceList) {
		// The list is stored by reference, so later changes to it show through this modifier.
		this.choiceList = choiceList;
		this.choiceListModified = true;
	}

	/**
	 * Returns a boolean showing whether choiceList property is modified or not.
	 * @return True if this property is modified, false otherwise.
	 */
	public boolean isChoiceListModified() {
		return this.choiceListModified;
	}

	/**
	 * Getter method for allowOtherValues property.
	 * @return allowOtherValues property value.
	 */
	public boolean isAllowOtherValues() {
		// Defaults to false until setAllowOtherValues is called.
		return this.allowOtherValues;
	}

	/**
	 * Setter method for allowOtherValues property.
	 * @param allowOtherValues Boolean value of the allowOtherValues property.
	 */
	public void setAllowOtherValues(boolean allowOtherValues) {
		this.allowOtherValues = allowOtherValues;
		this.allowOtherValuesModified = true;
	}

	/**
	 * Returns a boolean showing whether allowOtherValues property is modified or not.
	 * @return True if this property is modified, false otherwise.
	 */
	public boolean isAllowOtherValuesModified() {
		return this.allowOtherValuesModified;
	}

	/**
	 * Name of the cell to be modified.
	 */
	private String name;

	// Properties in a cell that may be modified
	
	/**
	 * Enabled property for the cell.
	 */
	private boolean enabled = true;
	
	/**
	 * True if the enabled property is modified, false if it is already assigned its default value
	 */
	private boolean enabledModified = false;

	/**
	 * EntryType property for the cell.
	 */
	private EntryType entryType = EntryType.Optional;
	
	/**
	 * True if the entryType property is modified, false if it is already assigned its default value
	 */
	private boolean entryTypeModified = false;

	/**
	 * Choice list to be used in the cell.
	 */
	private ChoiceListImpl choiceList = null;
	
	/**
	 * True if the choiceList property is modified, false if it is already assigned its default value
	 */
	private boolean choiceListModified = false;

	/**
	 * AllowOtherValues property for the cell
	 */
	private boolean allowOtherValues = false;
	
	/**
	 * True if the allowOtherValues property is modified, false if it is already assigned its default value
	 */
	private boolean allowOtherValuesModified = false;
}
