package com.fentanix.eforms.core.http;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.utilities.Misc;
import com.fentanix.eforms.core.utilities.UrlEncoding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

/**
 * Defines an HTTP response document for transmission to the client.
 */
public class ResponseBuilder
{

    public ResponseBuilder()
    {

    }

    /**
     * Get the status code for this Response.
     * 
     * @return The status code value.
     */
    public int getStatusCode()
    {
        return statusCode;
    }

    /**
     * Set the status code for this Response.
     * 
     * @param statusCode
     *            The status code value.
     */
    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    /**
     * Get the content type for this Response.
     * 
     * @return The status content type value.
     */
    public String getContentType()
    {
        return contentType;
    }

    /**
     * Set the content type for this Response.
     * 
     * @param contentType
     *            The content type value.
     */
    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    /**
     * Sets the HTTP headers necessary to trigger a file download.
     * 
     * @param browser
     *            The client browser.
     * @param contentType
     *            The file content type.
     * @param filename
     *            The filename to use for saving the file in download-mode.
     * @param asAttachment
     *            Whether to render the response as an attachment.
     */
    public void setDownloadHeaders(Browser browser, String contentType, String filename, boolean asAttachment)
    {
        String filenameToUse = Misc.getFilename(filename, contentType);
        // An attachment is always sent as application/octet-stream. An inline response keeps the
        // given type.
        setContentType((asAttachment ? "application/octet-stream" : contentType));

        // IE 5+ gets a bare URL-encoded name. Netscape 7.2+ and Firefox get the RFC 2231 filename*
        // form. Others get the raw name in quotes, for example filename="a b.pdf". The IE test
        // runs first, so IE never gets the RFC 2231 form.
        if (browser.hasEncodedFilenameSupport())
        {
            addHeader("content-disposition", (asAttachment ? "attachment;filename=" : "filename=")
                    + UrlEncoding.encode(filenameToUse)); // MSFT
        }
        else if (browser.hasRFC2231Support())
        {
            addHeader("content-disposition", (asAttachment ? "attachment;filename*=utf8''" : "filename*=utf8''")
                    + UrlEncoding.encode(filenameToUse));
        }
        else
        {
            addHeader("content-disposition", (asAttachment ? "attachment;filename=\"" : "filename=\"") + filenameToUse
                    + "\""); // OSS
        }
    }

    /**
     * Adds an extra header value to this Response.
     */
    public void addHeader(String name, String value)
    {
        // Headers are keyed by name, so adding a name again replaces its earlier value. A null
        // name or value throws NullPointerException.
        extraHeaders.put(name, value);
    }

    /**
     * Returns the extra header values of this Response.
     */
    public Hashtable getExtraHeaders()
    {
        return extraHeaders;
    }

    /**
     * Writes a string to the response.
     * 
     * @param s
     *            The string to write.
     */
    public void write(String s)
    {
        // A builder holds either text or binary content, never both. Whichever kind is written
        // first fixes it for the rest of the builder's life.
        if (this.stream != null)
            throw new FormException(FormExceptionType.InvalidArgument, UserContext.getString(
                    "ResponseBuilder.write.stringNotAllowed",
                    "You are not permitted to write string data to the response builder because you have already written binary data."));

        if (stringBuilder == null)
        {
            stringBuilder = new StringBuffer();
        }
        stringBuilder.append(s);
    }

    /**
     * Writes a formatted string to the response.
     * 
     * @param s
     *            The formatted string to write.
     */
    public void write(String s, Object o0)
    {
        write(s, new Object[] { o0 });
    }

    /**
     * Writes a formatted string to the response.
     * 
     * @param s
     *            The formatted string to write.
     */
    public void write(String s, Object o0, Object o1)
    {
        write(s, new Object[] { o0, o1 });
    }

    /**
     * Writes a formatted string to the response.
     * 
     * @param s
     *            The formatted string to write.
     */
    public void write(String s, Object o0, Object o1, Object o2)
    {
        write(s, new Object[] { o0, o1, o2 });
    }

    /**
     * Writes a formatted string to the response.
     * 
     * @param s
     *            The formatted string to write.
     */
    public void write(String s, Object o0, Object o1, Object o2, Object o3)
    {
        write(s, new Object[] { o0, o1, o2, o3 });
    }

    /**
     * Writes a formatted string to the response.
     * 
     * @param s
     *            The formatted string to write.
     */
    public void write(String s, Object o0, Object o1, Object o2, Object o3, Object o4)
    {
        write(s, new Object[] { o0, o1, o2, o3, o4 });
    }

    /**
     * Writes a formatted string to the response.
     * 
     * @param s
     *            The formatted string to write.
     */
    public void write(String s, Object o0, Object o1, Object o2, Object o3, Object o4, Object o5)
    {
        write(s, new Object[] { o0, o1, o2, o3, o4, o5 });
    }

    /**
     * Writes a formatted string to the response.
     * 
     * @param s
     *            The formatted string to write.
     */
    public void write(String s, Object[] o)
    {
        // MessageFormat rules apply: {0}, {1}... are replaced, and a single quote starts quoted
        // text, so a literal apostrophe must be doubled.
        write(MessageFormat.format(s, o));
    }

    /**
     * Writes binary data to the response.
     * 
     * @param value
     *            The binary data to write.
     */
    public void write(byte[] value)
    {
        write(value, 0, value.length);
    }

    /**
     * Writes binary data to the response.
     * 
     * @param value
     *            The binary data to write.
     * @param offset
     *            The offset into the array of bytes at which to start writing
     *            data from.
     * @param length
     *            The maximum number of bytes to write.
     */
    public void write(byte[] value, int offset, int length)
    {
        if (this.stringBuilder != null)
            throw new FormException(FormExceptionType.InvalidArgument, UserContext.getString(
                    "ResponseBuilder.write.binaryNotAllowed",
                    "You are not permitted to write binary data to the response builder because you have already written string data."));

        if (this.stream == null)
        {
            this.stream = new ByteArrayOutputStream();
        }
        this.stream.write(value, offset, length);
    }

    /**
     * Writes the contents of the response builder to the specified output
     * stream.
     * 
     * @param out
     *            The output stream to write to.
     */
    public void writeTo(OutputStream out)
    {
        try
        {
            // Copies the binary content, or the text encoded as UTF-8. An empty builder writes nothing.
            if (this.stream != null)
                this.stream.writeTo(out);
            else if (this.stringBuilder != null)
                out.write(this.stringBuilder.toString().getBytes("UTF-8"));
        }
        catch (IOException e)
        {
            throw new FormException(FormExceptionType.ChainedException, null, e);
        }
    }

    /**
     * Writes the contents of the response builder to the specified servlet
     * response instance.
     * 
     * @param response
     *            The servlet response.
     */
    public void writeTo(HttpServletResponse response)
    {
        // Status, content type and headers are set before any body output, because the container
        // ignores them once the response is committed.
        try
        {
            // write HTTP status code
            response.setStatus(this.statusCode);

            // write HTTP content type
            response.setContentType(this.contentType);

            // write HTTP extra headers
            Iterator keyIter = extraHeaders.keySet().iterator();
            while (keyIter.hasNext())
            {
                String name = (String) keyIter.next();
                String value = (String) extraHeaders.get(name);
                if (value != null)
                {
                    response.addHeader(name, value);
                }
            }

            // write contents, either string builder OR stream will be non-null
            if (this.stringBuilder != null)
            {
                // The writer encodes with the charset from the content type set above, which is
                // UTF-8 unless changed.
                Writer out = response.getWriter();
                out.write(this.stringBuilder.toString());
            }

            if (this.stream != null)
            {
                ServletOutputStream out = response.getOutputStream();
                InputStream in = new ByteArrayInputStream(this.stream.toByteArray());
                // The content is copied in 1 KB chunks with a flush after each, so the client
                // receives data progressively.
                byte[] buffer = new byte[1024];
                int read = in.read(buffer, 0, buffer.length);
                while (read > 0)
                {
                    out.write(buffer, 0, read);
                    out.flush();
                    read = in.read(buffer, 0, buffer.length);
                }
            }
        }
        catch (IOException err)
        {
            throw new FormException(FormExceptionType.ChainedException, null, err);
        }
    }

    // private fields
    private int statusCode = HttpServletResponse.SC_OK;
    /**
     * The default suits text written through write(String). Binary output normally needs
     * setContentType or setDownloadHeaders.
     */
    private String contentType = "text/html; charset=UTF-8";
    private Hashtable extraHeaders = new Hashtable();
    protected StringBuffer stringBuilder = null;
    private ByteArrayOutputStream stream = null;

}
