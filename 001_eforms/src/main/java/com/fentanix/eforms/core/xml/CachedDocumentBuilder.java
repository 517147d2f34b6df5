package com.fentanix.eforms.core.xml;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Hands out namespace-aware DOM document builders. Creating a factory and a builder is expensive
 * and a builder is not thread-safe, so each thread keeps its own builder and reuses it.
 */
public class CachedDocumentBuilder
{
    // Prevent construction
    private CachedDocumentBuilder()
    {
    }

    /**
     * Returns the calling thread's document builder, reset to its initial state.
     *
     * @return A namespace-aware document builder.
     */
    public static DocumentBuilder getBuilderInstance()
    {
        DocumentBuilder builder = (DocumentBuilder)builders.get();
        if (builder == null)
        {
            try
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                builder = factory.newDocumentBuilder();
            }
            catch (ParserConfigurationException pce)
            {
                // Wrapped because callers are not declared to throw checked exceptions.
                throw new FormException(FormExceptionType.XmlError, UserContext.getString("CachedDocumentBuilder.getBuilderInstance.configurationError", "The XML document builder cannot be created."), pce);
            }
            builders.set(builder);
        }
        else
        {
            // Clears whatever a previous use left behind.
            builder.reset();
        }
        return builder;
    }

    // One builder per thread
    private static final ThreadLocal builders = new ThreadLocal();
}
