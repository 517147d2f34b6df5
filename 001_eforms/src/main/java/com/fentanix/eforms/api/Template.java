package com.fentanix.eforms.api;

import com.fentanix.eforms.core.platforms.PlatformImpl;
import com.fentanix.eforms.core.platforms.interfaces.ITemplateImpl;
import com.fentanix.eforms.core.templatemodel.TemplateImpl;

import javax.servlet.http.HttpServletRequest;

/**
 * A Template represents a collection of content and structure
 * that eForms can use to construct editable documents.
 */
public class Template {

    /**
     * Constructs a new Template.
     *
     * @param name The name of the template.
     */
    public Template(String name) {
        // The impl comes from the factory of the current platform, so this constructor depends on
        // PlatformImpl.getCurrent() at call time.
        template =
        PlatformImpl.getCurrent().getFactory().createTemplate(name);
    }

    Template(ITemplateImpl template) {
        // Keeps the given impl itself, so this wrapper and the impl are shared.
        this.template = template;
    }

    ITemplateImpl getTemplate() {
        return template;
    }

    /**
     * Fetches a template from HTTP request parameters.
     *
     * @param request A servlet request.
     * @param prefix The name prefix of the template parameters.
     * @return The template created from the request parameters.
     */
    public static Template fromRequest(HttpServletRequest request, String prefix) {
        // Reads the template from request parameters whose names start with prefix and wraps the
        // result.
        return new Template(TemplateImpl.fromRequest(request, prefix));
    }

    private ITemplateImpl template;
}
