package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.core.utilities.Misc;
import com.fentanix.eforms.core.xml.NodeWrapper;

import java.util.ArrayList;

/**
 * <B>This class is an API representation of a signature on a form (either a digital signature or an electronic
 * signature). This class may not always be used. I.e., a signature may not be present in a form.</B>
 */
public class FormSignature extends TemplateObject
{

    /**
     * 
     * @param template
     */
    public FormSignature(TemplateObject template)
    {
        super(template);
    }

    private void ParseSigner(NodeWrapper nodewrapper)
    {
        ArrayList names = new ArrayList();
        ArrayList values = new ArrayList();
        NodeWrapper attrs[] = nodewrapper.getAllChildren("shanaSignature/signer/attr");
        if(attrs.length == 0)
        {
            names.add("CN");
            values.add(nodewrapper.getStringValue("shanaSignature/signer"));
        } else
        {
            for(int i = 0; i < attrs.length; i++)
            {
                names.add(attrs[i].getStringValue("@name"));
                values.add(attrs[i].getStringValue("@value"));
            }

        }
        signerAttrsName = Misc.vectorToStrings(names);
        signerAttrsValue = Misc.vectorToStrings(values);
    }

    private void ParseElements(NodeWrapper nodewrapper)
    {
        NodeWrapper items[] = nodewrapper.getAllChildren("shanaSignature/signedElements/item");
        elements = new String[items.length];
        for(int i = 0; i < items.length; i++)
            elements[i] = items[i].getStringValue();

    }

    /**
     * 
     * @return
     *         encoded value
     */
    public String getEncodedValue()
    {
        return encodedValue;
    }

    /**
     * 
     * @return
     *         signer attribute count
     */
    public int getSignerAttrCount()
    {
        return signerAttrsName == null ? 0 : signerAttrsName.length;
    }

    /**
     * 
     * @param i
     * @return
     *         signer attribute name
     */
    public String getSignerAttrName(int i)
    {
        return signerAttrsName[i];
    }

    /**
     * 
     * @param i
     * @return
     *         signer attribute value
     */
    public String getSignerAttrValue(int i)
    {
        return signerAttrsValue[i];
    }

    /**
     * 
     * @return
     *         service
     */
    public String getService()
    {
        return service;
    }

    /**
     * 
     * @return
     *         authentication service. 
     */
    public String getAuthService()
    {
        return authService;
    }

    /**
     * 
     * @return
     *         digest version
     */
    public String getDigestVersion()
    {
        return digestVersion;
    }

    /**
     * 
     * @return
     *         template authentication element
     */
    public String getTemplateAuthElement()
    {
        return templateAuthElement;
    }

    /**
     * 
     * @return
     *         elements count
     */
    public int getElementCount()
    {
        return elements == null ? 0 : elements.length;
    }

    /**
     * 
     * @param i
     * @return
     *         element
     */
    public String getElement(int i)
    {
        return elements[i];
    }

    
    /**
     * 
     * @return
     *         form signature
     */
    public String getSignature()
    {
        return signature;
    }

    private String encodedValue;
    private String signerAttrsName[];
    private String signerAttrsValue[];
    private String service;
    private String authService;
    private String digestVersion;
    private String templateAuthElement;
    private String elements[];
    private String signature;
}
