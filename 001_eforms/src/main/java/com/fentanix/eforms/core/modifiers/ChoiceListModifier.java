package com.fentanix.eforms.core.modifiers;

/**
 * Choice list modifier holds modifications in choice list's properties in a template.
 * Instances of this class are customizable, thus offering a convenient way to
 * customize template's choice lists for various users accessing the template.
 */
public class ChoiceListModifier extends Modifier {
	
	/**
	 * Constructor of a choice list modifier.
	 * @param name The name of the choice list for which this modifier is being constructed.
	 */
	public ChoiceListModifier(String name) {
		this.name = name;
	}

	/**
	 * Getter method for name property.
	 * @return name property value.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Getter method for choices array property.
	 * @return The choices array property.
	 */
	public String[] getChoices() {
		// Returns the stored array itself, so changes made by the caller alter this modifier's
		// choices.
		return choices;
	}

	/**
	 * Setter method for choices array property.
	 * @param choices An array of strings containing the choices property
	 */
	public void setChoices(String[] choices) {
		// The array is kept as given, not copied. Null is accepted and still sets choicesModified,
		// which is how an explicit null differs from the default null.
		this.choices = choices;
		choicesModified = true;
	}

	/**
	 * Returns a boolean showing whether choices property is modified or not.
	 * @return True if this property is modified, false otherwise.
	 */
	public boolean isChoicesModified() {
		return choicesModified;
	}

	/**
	 * Name of the choice list to be modified.
	 */
	private String name;
	
	// Properties in a choice list that may be modified
	/**
	 * String array of choices to be applied to the choice list.
	 */
	private String[] choices = null;
	
	/**
	 * True if the choices property is modified, false if it is already assigned its default value
	 */
	private boolean choicesModified = false;	
}
