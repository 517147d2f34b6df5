package com.fentanix.eforms.api;

import com.fentanix.eforms.core.platforms.interfaces.IFormRendererImpl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Thin wrapper that delegates rendering to an IFormRendererImpl.
 */
public class FormRenderer
{
    

    // constructors/destructor -------------------

    FormRenderer(IFormRendererImpl formRenderer)
    {
        this.formRenderer = formRenderer;
    }
    
    // properties --------------------------------

    public Form getForm()
    {
        // Null until a form is given to the constructor or to setForm.
        return this.form;
    }

    // methods -----------------------------------

    public void setForm(Form form)
    {
        // form is dereferenced before the field is assigned, so a null form throws and leaves the
        // previous form in place.
        this.formRenderer.setForm(form.getForm());
        this.form = form;
    }

    public void render(HttpServletRequest request, HttpServletResponse response)
    {
        // render form
        this.formRenderer.render(request, response);
    }
    
    // private data members ----------------------

    private Form form = null;

    protected IFormRendererImpl formRenderer;
}
