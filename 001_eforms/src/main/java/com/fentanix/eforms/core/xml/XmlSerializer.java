/*
 * Serializes either a whole DOM Document or a single Element to a stream, a string or a byte array
 * using Xerces' XMLSerializer. Each constructor sets one of the two fields. Every method
 * serializes the document when it is set and otherwise the element. The no-argument forms write an
 * XML declaration only for a document, and I/O failures are wrapped in FormException.
 */
package com.fentanix.eforms.core.xml;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;

import org.apache.xml.serialize.DOMSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlSerializer
{
    public XmlSerializer(Document doc)
    {
        this.document = doc;
    }

    public XmlSerializer(Element element)
    {
        this.element = element;
    }

    public void serialize(OutputStream os)
    {
        serialize(os, document != null);
    }

    public void serialize(OutputStream os, boolean declaration)
    {
        try
        {
            DOMSerializer serializer = new XMLSerializer(os, getOutputFormat(declaration));
            if (document != null)
            {
                serializer.serialize(document);
            }
            else
            {
                serializer.serialize(element);
            }
        }
        catch (IOException ioe)
        {
            throw new FormException(FormExceptionType.ChainedException, null, ioe);
        }
    }

    public String getString()
    {
        return getString(document != null);
    }

    /**
     * Writes to a StringWriter, so the result is characters and never passes through a byte
     * encoding.
     */
    public String getString(boolean declaration)
    {
        StringWriter stringWriter = null;
        try
        {
            stringWriter = new StringWriter();

            DOMSerializer serializer = new XMLSerializer(stringWriter, getOutputFormat(declaration));
            if (document != null)
                serializer.serialize(document);
            else
            {
                serializer.serialize(element);
            }

            StringBuffer buffer = stringWriter.getBuffer();

            return buffer.toString();
        }
        catch (IOException ioe)
        {
            throw new FormException(FormExceptionType.ChainedException, null, ioe);
        }
    }

    public byte[] getBytes()
    {
        return getBytes(document != null);
    }

    /**
     * serialize already wraps its own IOException, so this catch covers only the close call, which
     * the ByteArrayOutputStream signature declares.
     */
    public byte[] getBytes(boolean declaration)
    {
        ByteArrayOutputStream byteArrayOutputStream = null;
        try
        {
            byteArrayOutputStream = new ByteArrayOutputStream();

            serialize(byteArrayOutputStream, declaration);

            byte[] theBytes = byteArrayOutputStream.toByteArray();

            byteArrayOutputStream.close();

            return theBytes;
        }
        catch (IOException ioe)
        {
            throw new FormException(FormExceptionType.ChainedException, null, ioe);
        }
    }

    /**
     * preserveSpace keeps whitespace as it is in the DOM instead of reformatting it. The
     * declaration flag is inverted into omitXMLDeclaration.
     */
    private OutputFormat getOutputFormat(boolean declaration)
    {
        OutputFormat format = new OutputFormat();

        format.setPreserveSpace(true);
        format.setOmitXMLDeclaration(!declaration);
        return format;
    }

    private Document document = null;
    private Element element = null;
}
