package com.fentanix.eforms.core.templatemodel.calculations.functions;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.ConfigurationImpl;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.utilities.StringUtils;
import com.fentanix.eforms.core.xml.CachedDocumentBuilder;

import java.io.File;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Gets and manages the JavaScript function set used for calculations.
 */
public class JavaScriptFunctionSet
{

    /**
     * The static instance of the class.
     */
    private static volatile JavaScriptFunctionSet instance = null;

    /**
     * Used to synchronize access to the instance.
     */
    private static final Object padlock = new Object();


    /**
     * Returns a static instance of the JavaScriptFunctionSet.
     * 
     * @return The static instance.
     */
    public static JavaScriptFunctionSet getInstance()
    {
        // The set is created lazily. The outer check skips locking once the instance exists. The
        // inner check under the lock stops two threads from both loading the file.
        if (instance == null)
        {
            synchronized (padlock)
            {
                if (instance == null)
                {
                    instance = new JavaScriptFunctionSet();
                }
            }
        }

        return instance;
    }

    /**
     * Keys are lower-cased function names, so lookups are case-insensitive. A later definition
     * with the same name replaces an earlier one.
     */
    private Hashtable functions = new Hashtable();

    /**
     * Constructs a new JavaScriptFunctionSet object.
     */
    private JavaScriptFunctionSet()
    {
        try
        {
            // The file name is appended directly to the base path, so the base path must end with
            // a separator.
            Document doc = CachedDocumentBuilder.getBuilderInstance()
                    .parse(new File(ConfigurationImpl.getBasePath() + "eforms-functions.xml"));
            // Normalizing merges adjacent text nodes, so the first child read below holds the
            // whole function source. A function element with no child fails the load.
            doc.getDocumentElement().normalize();

            NodeList fnNodes = doc.getElementsByTagName("function");

            // Load each function.
            for (int i = 0; i < fnNodes.getLength(); i++)
            {
                Node fnNode = fnNodes.item(i);

                // Read the function name.
                Node attr = fnNode.getAttributes().getNamedItem("name");
                if (attr == null)
                {
                    // A nameless function could never be looked up, so the whole load fails.
                    throw new FormException(FormExceptionType.InternalError, null);
                }
                String name = attr.getNodeValue();
                if ((name == null) || (name.length() == 0))
                {
                    throw new FormException(FormExceptionType.InternalError, null);
                }

                // Read if the function is a constant value (expressed as a return
                // statement).
                boolean isConstantValue = false;
                attr = fnNode.getAttributes().getNamedItem("isConstantValue");
                // Only the exact value "1" marks a constant-value function. Any other value, or a
                // missing attribute, means false.
                if ((attr != null) && ("1").equals(attr.getNodeValue()))
                {
                    isConstantValue = true;
                }

                // Read function dependencies.
                String[] deps = null;
                attr = fnNode.getAttributes().getNamedItem("deps");
                if (attr != null)
                {
                    String depList = attr.getNodeValue();
                    if (depList != null)
                    {
                        // Dependencies form a comma-separated list of function names. A single
                        // empty name rejects the whole file.
                        deps = StringUtils.split(depList, ",");

                        // Ensure the dependency names are non-empty.
                        for (int depIndex = 0; depIndex < deps.length; depIndex++)
                        {
                            if ((deps[depIndex] == null) || (deps[depIndex].length() == 0))
                            {
                                throw new FormException(FormExceptionType.InternalError, null);
                            }
                        }
                    }
                }

                // Read the function source.
                String source = fnNode.getFirstChild().getNodeValue();

                // Add the function.
                JavaScriptFunction function = new JavaScriptFunction(name, source, isConstantValue, deps);
                functions.put(name.toLowerCase(), function);
            }
        }
        catch (Exception e)
        {
            // Every failure, including the InternalError thrown for a bad entry, is rewrapped as
            // an XmlError. Because the constructor throws, the instance stays null and the next
            // getInstance call tries the load again.
            throw new FormException(FormExceptionType.XmlError,
                    UserContext.getString("JavaScriptFunctionSet.cantLoad",
                            "Unable to load \"eforms-functions.xml\"."),
                    e);
        }
    }
    
    
    /**
     * Gets the JavaScript function from the JavaScriptFunctionSet.
     * 
     * @param name The name of the JavaScript function.
     * @return The JavaScript function.
     */
    public JavaScriptFunction getFunction(String name)
    {
        JavaScriptFunction function = findFunction(name);
        
        // Substitute any unknown function with the Unimplemented stub.
        if (function == null)
        {
            // An unknown name falls back to the "Unimplemented" entry. If the file has no such
            // entry, null is returned.
            function = findFunction("Unimplemented");
        }
        
        return function;            
    }
    
    
    /**
     * Finds a function in the JavaScriptFunctionSet.
     * 
     * @param name The name of the function.
     * @return The function.
     */
    private JavaScriptFunction findFunction(String name)
    {
        // Find and return the function.
        // The name must not be null, because it is lower-cased before the lookup.
        return (JavaScriptFunction)functions.get(name.toLowerCase());
    } 
}
