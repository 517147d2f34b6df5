package com.fentanix.eforms.core.modifiers;

import java.io.Serializable;

/**
 * Abstract class Modifier is the super class for CellModifier, ChoiceListModifier,
 * PageModifier and TemplateModifier.
 * Modifiers hold user customizations of the properties of a template.  
 * @see CellModifier
 * @see ChoiceListModifier
 * @see PageModifier
 * @see TemplateModifier
 */
public abstract class Modifier implements Serializable {
}
