package com.fentanix.eforms.core.http;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.files.File;
import com.fentanix.eforms.core.integration.ContextImpl;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.utilities.ConversionUtils;
import com.fentanix.eforms.core.utilities.StringUtils;
import com.fentanix.eforms.core.utilities.UrlEncoding;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Parses an HTTP request to retrieve query string parameters.
 */
public class RequestParser
{
    private HttpServletRequest request;

    /**
     * Constructor
     * 
     * @param request
     *            The HTTP request.
     */
    public RequestParser(HttpServletRequest request)
    {
        try
        {
            this.request = request;
            // Must run before any parameter or body is read. The container ignores the encoding
            // once reading has started.
            this.request.setCharacterEncoding("UTF-8");
            // Browser is built before initialize() because parseFile uses it to pick the path
            // separator when trimming uploaded filenames.
            this.browser = new Browser(request);
            initialize();
        }
        catch (UnsupportedEncodingException e)
        {
            throw new FormException(FormExceptionType.ChainedException, null, e);
        }
    }

    /**
     * Returns the value of the required string parameter with the specified
     * name. If the specified parameter is not found or has an empty value, this
     * method throws an exception.
     * 
     * @param name
     *            The name of the parameter.
     * @return The value of the specified parameter.
     */
    public String getRequiredString(String name)
    {
        // non-null result
        String result = getOptionalString(name);
        // getOptionalString already maps empty values to null, so an empty parameter fails here
        // the same way as a missing one.
        if (result == null)
            throw new FormException(FormExceptionType.InvalidRequestParameter, UserContext.getString(
                    "RequestParser.getRequiredString.missingParam",
                    "The required request parameter \"{0}\" is missing or empty.", name));

        return result;
    }

    /**
     * Returns the value of the optional string parameter with the specified
     * name. If the specified parameter is not found or has an empty value, this
     * method returns null.
     * 
     * @param name
     *            The name of the parameter.
     * @return The value of the specified parameter.
     */
    public String getOptionalString(String name)
    {
        return getOptionalString(name, null);
    }

    /**
     * Returns the value of the optional string parameter with the specified
     * name. If the specified parameter is not found or has an empty value, this
     * method returns the specified default value.
     * 
     * @param name
     *            The name of the parameter.
     * @param defaultValue
     *            The default return value to use if the parameter was not
     *            found.
     * @return The value of the specified parameter.
     */
    public String getOptionalString(String name, String defaultValue)
    {
        String result = null;
        // Lookup order is the parsed query string first, then the multipart fields. The
        // container's parameters are asked only when the request is not multipart. A query-string
        // name hides a body field of the same name.
        if (queryStringParams.containsKey(name) == true)
        {
            // Only the first of repeated values is returned. It is null when that first value was
            // empty.
            ArrayList values = (ArrayList) queryStringParams.get(name);
            if (values.size() > 0)
                result = (String) values.get(0);
        }
        // See if its a File Upload
        else if (fileUploadParams != null)
        {
            if (fileUploadParams.containsKey(name) == true)
            {
                // Entries here are text strings or File objects. Only names holding text fields
                // can be read as strings.
                ArrayList values = (ArrayList) fileUploadParams.get(name);
                if (values.size() > 0)
                    result = (String) values.get(0);
            }
        }
        else
        {
            result = this.request.getParameter(name);
            if ("".equals(result))
                result = null;
        }

        // default value
        if (result == null)
            result = defaultValue;

        return result;
    }

    /**
     * Returns the values of the string parameter with the specified name.
     * Empty values are returned as null.
     * 
     * @param name
     *            The name of the parameter.
     * @return The value of the specified parameter as a String array.
     */
    public String[] getStrings(String name)
    {
        // Query-string values come first, then either the multipart values or, when the query
        // string lacks the name, the container's values. Empty strings become null from every source.
        ArrayList result = new ArrayList();
        if (this.queryStringParams.containsKey(name) == true)
        {
            ArrayList values = (ArrayList) queryStringParams.get(name);
            result.addAll(values);
        }
        // See if its a File Upload
        if (fileUploadParams != null)
        {
            ArrayList values = (ArrayList) fileUploadParams.get(name);
            if (values != null)
                result.addAll(values);
        }
        else if (this.queryStringParams.containsKey(name) == false)
        {
            String[] tmp = request.getParameterValues(name);
            if (tmp != null)
            {
                for (int i = 0; i < tmp.length; i++)
                {
                    String value = tmp[i];
                    if ("".equals(value))
                        value = null;
                    result.add(value);
                }
            }
        }

        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * Returns the value of the required integer parameter with the specified
     * name. If the specified parameter is not found or has an empty value, this
     * method throws an exception.
     * 
     * @param name
     *            The name of the parameter.
     * @return The value of the specified parameter.
     */
    public int getRequiredInteger(String name)
    {
        int result = 0; // default value impossible, either will use caught
        // or provide its own exception message.

        String text = getRequiredString(name);
        try
        {
            result = Integer.parseInt(text);
        }
        catch (Throwable t)
        {
            // Any parse failure, including a number outside the int range, is reported by
            // parameter name. The original exception is not chained.
            throw new FormException(FormExceptionType.ChainedException, UserContext.getString(
                    "RequestParser.getRequiredInteger.invalidInteger", "The request parameter \"{0}\" is not a valid integer.", name));
        }

        return result;
    }

    /**
     * Returns the value of the optional integer parameter with the specified
     * name. If the specified parameter is not found or has an empty value, this
     * method returns zero.
     * 
     * @param name
     *            The name of the parameter.
     * @return The value of the specified parameter.
     */
    public int getOptionalInteger(String name)
    {
        return getOptionalInteger(name, 0);
    }

    /**
     * Returns the value of the optional integer parameter with the specified
     * name. If the specified parameter is not found or has an empty value, this
     * method returns the specified default value.
     * 
     * @param name
     *            The name of the parameter.
     * @return The value of the specified parameter.
     */
    public int getOptionalInteger(String name, int defaultValue)
    {
        int result = defaultValue;
        String text = getOptionalString(name);
        if (text != null)
        {
            try
            {
                // A present but non-numeric value throws rather than falling back. Only a missing
                // or empty value yields defaultValue.
                result = Integer.parseInt(text);
            }
            catch (NumberFormatException e)
            {
                throw new FormException(FormExceptionType.ChainedException, UserContext.getString(
                        "RequestParser.getRequiredInteger.invalidInteger", "The request parameter \"{0}\" is not a valid integer.", name));
            }
        }

        return result;
    }

    /**
     * Returns the values of a possible array optional integer parameter with
     * the specified name. Empty values are returned as zero.
     * 
     * @param name
     *            The name of the parameter.
     * @return The value of the specified parameter.
     */
    public int[] getIntegers(String name)
    {
        String[] stringValues = getStrings(name);
        int[] result = new int[stringValues.length];
        for (int i = 0; i < stringValues.length; i++)
        {
            if (stringValues[i] != null)
            {
                // A non-numeric entry throws NumberFormatException directly, not a FormException
                // as the single-value getters do.
                result[i] = Integer.parseInt(stringValues[i]);
            }
            else
            {
                result[i] = 0;
            }
        }
        return result;
    }

    /**
     * Returns the value of the required boolean parameter with the specified
     * name. If the specified parameter is not found, this method throws an
     * exception.
     * 
     * @param name
     *            The name of the parameter.
     * @return The value of the specified parameter.
     */
    public boolean getRequiredBoolean(String name)
    {
        String value = getRequiredString(name);
        return ConversionUtils.parseBoolean(value, name);
    }

    /**
     * Returns the value of the optional boolean parameter with the specified
     * name.
     * 
     * @param name
     *            The name of the parameter.
     * @return boolean The value of the specified parameter.
     */
    public boolean getOptionalBoolean(String name)
    {
        boolean defaultValue = false;
        return getOptionalBoolean(name, defaultValue);
    }

    /**
     * Returns the value of the optional boolean parameter with the specified
     * name. If the specified parameter is not found, this method returns the
     * specified default value.
     * 
     * @param name
     *            The name of the parameter.
     * @param defaultValue
     *            The default return value to use if the parameter was not
     *            found.
     * @return The value of the specified parameter.
     */
    public boolean getOptionalBoolean(String name, boolean defaultValue)
    {
        String value = getOptionalString(name);
        if (value != null)
        {
            return ConversionUtils.parseBoolean(value, name);
        }
        else
        {
            return defaultValue;
        }
    }

    /**
     * Returns the values of a possible array optional boolean parameter with
     * the specified name. Empty values are returned as false.
     * 
     * @param name
     *            The name of the parameter.
     * @return The value of the specified parameter.
     */
    public boolean[] getBooleans(String name)
    {
        String[] stringValues = getStrings(name);
        boolean[] result = new boolean[stringValues.length];
        for (int i = 0; i < stringValues.length; i++)
        {
            if (stringValues[i] != null)
            {
                result[i] = ConversionUtils.parseBoolean(stringValues[i], name);
            }
            else
            {
                result[i] = false;
            }
        }
        return result;
    }

    /**
     * Returns the value of the required File parameter with the specified name.
     * If the specified parameter is not found or is not a file, this method
     * throws an exception.
     * 
     * @param name
     *            The name of the parameter.
     * @return The value of the specified parameter.
     */
    public File getRequiredFile(String name)
    {
        // non-null result
        File result = getOptionalFile(name);
        if (result == null)
            throw new FormException(FormExceptionType.InvalidRequestParameter, UserContext.getString(
                    "RequestParser.getRequiredFile.missingParam", "The required request parameter \"{0}\" is missing.", name));

        return result;
    }

    /**
     * Returns the value of the optional File parameter with the specified name.
     * If the specified parameter is not found or has an empty value, this
     * method returns null.
     * 
     * @param name
     *            The name of the parameter.
     * @return The value of the specified parameter.
     */
    public File getOptionalFile(String name)
    {
        File result = null;
        if (fileUploadParams != null)
        {
            ArrayList values = (ArrayList) fileUploadParams.get(name);
            // Only multipart requests carry files. The first entry is null for a zero-size upload,
            // which getRequiredFile then reports as missing.
            if (values != null && values.size() > 0)
                result = (File) values.get(0);
        }

        return result;
    }

    /**
     * Returns the files uploaded under the specified parameter name.
     * 
     * @param name
     *            The name of the parameter.
     * @return The value of the specified parameter as a File array.
     */
    public File[] getFiles(String name)
    {
        if (fileUploadParams != null)
        {
            // Entries are null for zero-size uploads. Only names holding file parts can be
            // converted to a File array.
            ArrayList values = (ArrayList) fileUploadParams.get(name);
            // Get the values as an array.
            if (values != null)
                return (File[]) values.toArray(new File[values.size()]);
        }

        return new File[0];
    }

    /**
     * Initializes the request by parsing the query string parameters into a
     * hashtable object.
     */
    private void initialize()
    {
        // parse query string params
        queryStringParams = new Hashtable();
        if (request.getQueryString() != null)
        {
            // The query string is split and URL-decoded by hand, so its values are kept apart from
            // body parameters. A pair is used only when splitting on '=' gives exactly two parts.
            // "a=1&b=2&a=3" gives a -> [1, 3] and b -> [2].
            String[] pairs = StringUtils.split(request.getQueryString(), "&");
            for (int i = 0; i < pairs.length; i++)
            {
                String[] pair = StringUtils.split(pairs[i], "=");
                if (pair.length == 2)
                {
                    String name = UrlEncoding.decode(pair[0]);
                    String value = UrlEncoding.decode(pair[1]);
                    ArrayList values = (ArrayList) queryStringParams.get(name);
                    if (values == null)
                    {
                        values = new ArrayList();
                        queryStringParams.put(name, values);
                    }
                    // Empty values are stored as null so that callers treat empty and missing
                    // alike.
                    if ("".equals(value))
                        value = null;
                    values.add(value);
                }
            }
        }

        String contentType = request.getContentType();
        // Body parameters are parsed here only for multipart POST requests. Other requests leave
        // fileUploadParams null, so the getters fall back to the container.
        if ("post".equalsIgnoreCase(request.getMethod()) && (contentType != null))
        {
            if (ServletFileUpload.isMultipartContent(request))
            {
            	// multipart parameters are parsed once and cached in the current context
            	Hashtable context = ContextImpl.getCurrent();
            	// The request body can be read only once. Any later RequestParser in the same
            	// context reuses the cached table instead of parsing again.
            	fileUploadParams = (Hashtable) context.get("fileUploadParams");
            	if (fileUploadParams == null)
            	{
	                try
	                {
	                    // Create a factory for disk-based file items
	                    DiskFileItemFactory factory = new DiskFileItemFactory();
	
	                    // Create a new file upload handler
	                    ServletFileUpload upload = new ServletFileUpload(factory);
	
	                    // Parse the request
	                    Iterator it = upload.parseRequest(request).iterator();
	                    // Items are collected in a local table and published only after all of
	                    // them are parsed. A failure midway leaves fileUploadParams null and
	                    // caches nothing.
	                    Hashtable table = new Hashtable();
	
	                    while (it.hasNext())
	                    {
	                        FileItem item = (FileItem) it.next();
	                        String name = item.getFieldName();
	                        ArrayList values = (ArrayList) table.get(name);
	                        if (values == null)
	                        {
	                            values = new ArrayList();
	                            table.put(name, values);
	                        }
	
	                        // Is it a form field or a file upload
	                        if (item.isFormField())
	                        {
	                            String text = item.getString();
	                            if ("".equals(text))
	                                text = null;
	                            values.add(text);
	                        }
	                        else
	                        {
	                            // A zero-size file part adds null, which keeps each value's
	                            // position under its name.
	                            values.add(parseFile(item));
	                        }
	                        item.delete();
	                    }
	
	                    fileUploadParams = table;
	                    context.put("fileUploadParams", fileUploadParams);
	                }
	                catch (Exception e)
	                {
	                    throw new FormException(FormExceptionType.ChainedException, null, e);
	                }
            	}
            }
        }
    }

    private File parseFile(FileItem item)
    {
        File result = null;
        // Form fields and zero-size uploads give null.
        if ((!item.isFormField()) && (item.getSize() > 0))
        {
            // get file contents
            byte[] content = item.get();

            // content type
            String contentType = item.getContentType();

            // filename
            String filename = item.getName();
            // The submitted name may include the client's path. The separator follows the client
            // OS: backslash for Windows, colon for Mac, slash otherwise. "C:\docs\a.pdf" from
            // Windows becomes "a.pdf".
            int index = filename.lastIndexOf(
                    (browser.isWindows()) ? "\\" : (browser.isMacOS()) ? ":" : "/");
            if (index > -1)
            {
                filename = filename.substring(index + 1);
            }

            result = new com.fentanix.eforms.core.files.File(content, contentType, filename);
        }

        return result;
    }

    // private fields
    private Hashtable queryStringParams = null;
    private Hashtable fileUploadParams = null;
    private Browser browser;
}
