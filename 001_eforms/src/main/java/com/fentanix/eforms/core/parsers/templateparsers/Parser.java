package com.fentanix.eforms.core.parsers.templateparsers;

import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.xml.NodeWrapper;

/**
 * The base class for all parsers between intermediate and template objects.
 * 
 */
public abstract class Parser {

    /**
     * Should be implemented to actually parse the node.
     * 
     * @param parent the Template that owns the object being parsed.
     * @param node the XML node being parsed.
     * @return the template object that was created for this node.
     */
    public abstract TemplateObject parse(TemplateObject parent, NodeWrapper node);

    /**
     * This method is called by the various handlers in their parse method to
     * validate that the appropriate parameters were passed in.
     *
     * @param parent the parent of the new object we are trying to create.
     * @param node the node to convert.
     * @return true if the parameters are appropriate and the conversion can
     * continue; false otherwise.
     */
    protected boolean validateParameters(TemplateObject parent, NodeWrapper node) {
        // Short-circuits, so the node is not checked when the parent fails.
        return validateParent(parent) && validateNode(node);
    }

    /**
     * Determines whether the parent is valid.
     * <p>
     * For derived parser types, this should be overridden to do some correctness
     * checking.
     *
     * @return true if the parent is a non-null TemplateObject; false otherwise
     */
    protected boolean validateParent(TemplateObject parent) {
        /* Determines whether or not the parent is an appropriate type.
         * This method can be overridden so that explicit checks can be done.
         * For the base class, we will certainly allow a TemplateObject through
         * this check no matter who the object possibly may be.
         */
        if (parent instanceof TemplateObject) {
            // The parameter is already a TemplateObject, so instanceof is false only for null. A
            // null parent is the only failure in the base class.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Method for subclasses to override to validate the current node data.
     *
     * @return true always; subclasses should override and do any necessary
     * validation.
     */
    protected boolean validateNode(NodeWrapper node) {
        // The base class accepts any node, including null.
        return true;
    }

    /**
     * Resets the state of the handler, if any.
     * If stateful parsers are implemented, all parsers should override
     * this function and reset the state of the parser, but parsers that are stateless
     * should not.
     */
    public void resetHandler() {
    }
}
