package com.fentanix.eforms.core.signing;

import com.fentanix.eforms.core.js.JSWriter;
import com.fentanix.eforms.core.xml.CachedDocumentBuilder;
import com.fentanix.eforms.core.xml.XmlSerializer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class that contains information about a signer and the issuer of the signer's certificate.
 */
public class SignerImpl {
    /**
     * Returns the common name (CN) of the signer.
     * 
     * @return The common name.
     */
    public String getCommonName() {
        return getSignerAttribute("cn"); //$NON-NLS-1$
    }

    /**
     * Sets the common name (CN) of the signer.
     * 
     * @param value The new common name.
     */
    public void setCommonName(String value) {
        setSignerAttribute("cn", value); //$NON-NLS-1$
    }

    /**
     * Returns the distinguished name (DN) of the signer.
     * 
     * @return The distinguished name.
     */
    public String getDistinguishedName() {
        return getSignerAttribute("dn"); //$NON-NLS-1$
    }

    /**
     * Sets the distinguished name (DN) of the signer.
     * 
     * @param value The new distinguished name.
     */
    public void setDistinguishedName(String value) {
        setSignerAttribute("dn", value); //$NON-NLS-1$
    }

    /**
     * Returns the organization (O) of the signer.
     * 
     * @return The organization.
     */
    public String getOrganization() {
        return getSignerAttribute("o"); //$NON-NLS-1$
    }

    /**
     * Sets the organization (O) of the signer.
     * 
     * @param value The new organization.
     */
    public void setOrganization(String value) {
        setSignerAttribute("o", value); //$NON-NLS-1$
    }

    /**
     * Returns the serial number of the signer.
     * 
     * @return The serial number.
     */
    public String getSerialNumber() {
        return getSignerAttribute("sn"); //$NON-NLS-1$
    }

    /**
     * Sets the serial number of the signer.
     * 
     * @param value The new serial number.
     */
    public void setSerialNumber(String value) {
        setSignerAttribute("sn", value); //$NON-NLS-1$
    }

    /**
     * Gets the attributes relating to the signer.
     * 
     * @return The signer attribute collection.
     */
    public SignerAttributeCollection getSignerAttributes() {
        return m_signerAttributes;
    }

    /**
     * Gets the value of the named signer attribute.
     * 
     * @param name The name of the attribute to retrieve.
     * @return The attribute value or null if the attribute does not exist.
     */
    public String getSignerAttribute(String name) {
        // A missing attribute and one whose value is null both return null.
        SignerAttribute attrib = m_signerAttributes.find(name);
        return attrib != null ? attrib.getValue() : null;
    }

    /**
     * Creates or updates the named signer attribute.
     * 
     * @param name The name of the attribute to set.
     * @param value The new value of the attribute.
     */
    public void setSignerAttribute(String name, String value) {
        // An existing attribute is updated in place, so repeated sets for one name never add a
        // second entry.
        SignerAttribute attrib = m_signerAttributes.find(name);
        if (attrib != null) {
            attrib.setValue(value);
        }
        else {
            m_signerAttributes.add(new SignerAttribute(name, value));
        }
    }

    /**
     * Gets the attributes relating to the issuer of the certificate.
     * 
     * @return The issuer attribute collection.
     */
    public SignerAttributeCollection getIssuerAttributes() {
        return m_issuerAttributes;
    }

    /**
     * Gets the named issuer attribute value.
     * 
     * @param name The name of the attribute to retrieve.
     * @return The attribute value or null if the attribute does not exist.
     */
    public String getIssuerAttribute(String name) {
        SignerAttribute attrib = m_issuerAttributes.find(name);
        return attrib != null ? attrib.getValue() : null;
    }

    /**
     * Creates or sets the value of the named issuer attribute.
     * 
     * @param name The name of the attribute to set.
     * @param value The new value of the attribute.
     */
    public void setIssuerAttribute(String name, String value) {
        SignerAttribute attrib = m_issuerAttributes.find(name);
        if (attrib != null) {
            attrib.setValue(value);
        }
        else {
            m_issuerAttributes.add(new SignerAttribute(name, value));
        }
    }

    /**
     * Returns the signing time of the signature.
     * 
     * @return The signing time or null if unspecified.
     */
    public Date getSigningTime() {
        return m_signingTime;
    }

    /**
     * Sets the signing time of the signature. If set to null, the signing time is unspecified.
     * 
     * @param value The new signing time.
     */
    public void setSigningTime(Date value) {
        m_signingTime = value;
    }

    /**
     * Returns the time that the signer's certificate becomes valid or null if unspecified.
     * 
     * @return The time from which the certificate is valid.
     */
    public Date getValidStartTime() {
        return m_validStartTime;
    }

    /**
     * Sets the time that the signer's certificate becomes valid.
     * 
     * @param value
     *            The time from which the certificate is valid or null if unspecified.
     */
    public void setValidStartTime(Date value) {
        m_validStartTime = value;
    }

    /**
     * Returns the time after which the signer's certificate expires or null if unspecified.
     * 
     * @return The time after which the certificate expires.
     */
    public Date getValidEndTime() {
        return m_validEndTime;
    }

    /**
     * Sets the time after which the signer's certificate expires.
     * 
     * @param value
     *            The time after which the certificate expires or null if unspecified.
     */
    public void setValidEndTime(Date value) {
        m_validEndTime = value;
    }

    /**
     * Returns a JavaScript representation of this object.
     */
    public String toJavaScript() {
        com.fentanix.eforms.core.utilities.StringBuilder sb = new com.fentanix.eforms.core.utilities.StringBuilder();
        // The argument order is positional: signer attributes, issuer attributes, signing time,
        // valid start, valid end. With only a CN set and default times the output is shaped like
        // new $.$Signer({cn:...},{},<signingTime>,null,null). Reordering these calls changes what
        // each argument means.
        sb.append("new $.$Signer("); //$NON-NLS-1$
        appendAttributes(sb, m_signerAttributes);
        appendAttributes(sb, m_issuerAttributes);
        appendTime(sb, m_signingTime, true);
        appendTime(sb, m_validStartTime, true);
        appendTime(sb, m_validEndTime, false);
        sb.append(")"); //$NON-NLS-1$
        return sb.toString();
    }

    private void appendAttributes(com.fentanix.eforms.core.utilities.StringBuilder sb, SignerAttributeCollection attributes) {
        sb.append("{"); //$NON-NLS-1$
        int i = 0;
        for (Iterator iter = attributes.iterator(); iter.hasNext();) {
            SignerAttribute attribute = (SignerAttribute)iter.next();
            // A separator goes before every entry except the first, so there is no trailing comma
            // inside the braces.
            if (i++ > 0) sb.append(","); //$NON-NLS-1$
            String name = attribute.getName();
            String value = attribute.getValue();
            // Only the value goes through JSWriter. The name is written as a bare property key.
            sb.append(name + ":" + JSWriter.toJavaScript(value)); //$NON-NLS-1$
        }
        // The trailing comma separates this object from the next constructor argument. Both calls
        // in toJavaScript rely on it.
        sb.append("},"); //$NON-NLS-1$
    }

    private void appendTime(com.fentanix.eforms.core.utilities.StringBuilder sb, Date time, boolean comma) {
        // A missing time is written as the literal null so the positional arguments after it keep
        // their places.
        if (time != null) {
            sb.append(JSWriter.toJavaScript(time));
        }
        else {
            sb.append("null"); //$NON-NLS-1$
        }
        // Only the last argument passes false, so the list ends without a comma before the closing
        // parenthesis.
        if (comma) sb.append(","); //$NON-NLS-1$
    }

    /**
     * Returns an XML representation of the signature information.
     */
    public String toXml() {
        // Unlike the JavaScript form, absent times are omitted here rather than written as null.
        Document xmlDoc = CachedDocumentBuilder.getBuilderInstance().newDocument();

        Element userInfo = xmlDoc.createElement("userInfo"); //$NON-NLS-1$
        appendAttributes(xmlDoc, userInfo, "signer", m_signerAttributes); //$NON-NLS-1$
        appendAttributes(xmlDoc, userInfo, "issuer", m_issuerAttributes); //$NON-NLS-1$
        appendTime(xmlDoc, userInfo, "signingTime", m_signingTime); //$NON-NLS-1$
        appendTime(xmlDoc, userInfo, "validStart", m_validStartTime); //$NON-NLS-1$
        appendTime(xmlDoc, userInfo, "validEnd", m_validEndTime); //$NON-NLS-1$
        xmlDoc.appendChild(userInfo);

        XmlSerializer xmlResult = new XmlSerializer(xmlDoc);
        return xmlResult.getString(false);
    }

    private void appendAttributes(Document doc, Element parent, String name, SignerAttributeCollection attributes) {
        // A null collection produces no element at all, not an empty one.
        if (attributes != null) {
            Element elDN = doc.createElement(name);
            for (Iterator iter = attributes.iterator(); iter.hasNext();) {
                SignerAttribute attribute = (SignerAttribute)iter.next();
                Element elRDN = doc.createElement("attr"); //$NON-NLS-1$
                elRDN.setAttribute("name", attribute.getName()); //$NON-NLS-1$
                elRDN.setAttribute("value", attribute.getValue()); //$NON-NLS-1$
                elDN.appendChild(elRDN);
            }
            parent.appendChild(elDN);
        }
    }

    private void appendTime(Document doc, Element parent, String name, Date time) {
        if (time != null) {
            Element element = doc.createElement(name);
            // Locale.US keeps month and zone names independent of the default locale. The zone
            // comes from the JVM default time zone. A new formatter is created per call, so no
            // SimpleDateFormat instance is shared between threads.
            Node node = doc.createTextNode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz", Locale.US).format(time)); //$NON-NLS-1$
            element.appendChild(node);
            parent.appendChild(element);
        }
    }

    private SignerAttributeCollection m_signerAttributes = new SignerAttributeCollection();

    private SignerAttributeCollection m_issuerAttributes = new SignerAttributeCollection();

    /**
     * The signing time defaults to construction time, not null. Call setSigningTime(null) to leave
     * it unspecified.
     */
    private Date m_signingTime = new Date();

    /**
     * Both validity times start out unspecified and are written as null in JavaScript or omitted
     * in XML.
     */
    private Date m_validStartTime = null;

    private Date m_validEndTime = null;
}
