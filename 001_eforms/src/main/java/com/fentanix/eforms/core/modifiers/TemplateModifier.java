package com.fentanix.eforms.core.modifiers;

/**
 * Template modifier holds modifications in template's properties in a template model.
 * An instance of this class is customizable, thus offering a convenient way to customize
 * template's properties for various users accessing the template.
 */
public class TemplateModifier extends Modifier

{	
}
