package com.fentanix.eforms.core.templatemodel.calculations;

import com.fentanix.eforms.core.renderers.RendererImpl;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.templatemodel.calculations.tokens.CalculationToken;

/**
 * A Calculation in the Template Model.
 */
public class Calculation extends TemplateObject
{
    /**
     * The root token to be evaluated.
     */
    private CalculationToken rootToken;


    /**
     * Constructs a new Calculation object.
     * 
     * @param parent
     *            The parent of the new object.
     */
    public Calculation(TemplateObject parent)
    {
        super(parent);
    }


    /**
     * Gets the root token of the Calculation object.
     * 
     * @return the root token.
     */
    public CalculationToken getRootToken()
    {
        // Null until setRootToken is called, because the constructor does not set a root token.
        // Callers must handle a Calculation that has no root token.
        return rootToken;
    }


    /**
     * Sets the root token.
     * 
     * @param rootToken
     *            the root token.
     */
    public void setRootToken(CalculationToken rootToken)
    {
        this.rootToken = rootToken;
    }

    /**
     * {@inheritDoc}
     */
    public void render(RendererImpl renderer)
    {
        // Rendering is handed back to the renderer, which decides how a Calculation is output.
        renderer.renderCalculation(this);
    }


}
