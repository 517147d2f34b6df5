package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.templatemodel.Script;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * Base class for parsing intermediate script nodes to template Script objects.
 * 
 */
public class ScriptParser extends Parser {

    /**
     * Creates a script object from an intermediate script node.
     *
     * @param parent the Template that owns this object.
     * @param node the node to convert.
     * @return the object converted from the specified node.
     */
    @Override
    public TemplateObject parse(TemplateObject parent, NodeWrapper node) {
        Script script = new Script(parent);

        if (node != null) {
            script.setName(node.getStringValue("@name"));
            script.setLanguageID(node.getStringValue("@languageID"));

            // Both flags are read with no explicit fallback, unlike the defaulted flags in the
            // other parsers.
            script.setBackwardCompatible(node.getBooleanValue(
                "@backwardCompatible"));

            script.setShowInMenu(node.getBooleanValue("@showInMenu"));

            // The text comes from the scripttext child element, not from an attribute.
            String scriptText = node.getStringValue("scripttext");

            script.setScriptText(scriptText);
        }

        return script;
    }
}
