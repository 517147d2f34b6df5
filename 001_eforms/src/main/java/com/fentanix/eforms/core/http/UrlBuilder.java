package com.fentanix.eforms.core.http;

import com.fentanix.eforms.core.integration.Integration;
import com.fentanix.eforms.core.platforms.PlatformImpl;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds the various URL endpoints that are used during communication between
 * E-Forms and case management integrations.
 */
public class UrlBuilder
{
    // private fields
    private HttpServletRequest request;

    /**
     * Constructor
     * 
     * @param request
     *            The HTTP request.
     */
    public UrlBuilder(HttpServletRequest request)
    {
        this.request = request;
    }

    /**
     * Returns the base URL to the current forms engine installation, regardless
     * of where it is running. For example, if the forms engine is installed
     * under: http://localhost:8080/eforms, this method will return a value of:
     * http://localhost:8080/eforms/.
     * 
     * @return A string URL representing the base forms engine URL.
     */
    public String getBaseUrl()
    {
        // A configured callback base URL wins. The request-derived URL is used only when none is
        // set or it is empty.
        String url = Integration.getCallbackBaseUrl();
        if (url == null || "".equals(url))
        {
            int port = this.request.getServerPort();
            com.fentanix.eforms.core.utilities.StringBuilder sb = new com.fentanix.eforms.core.utilities.StringBuilder();
            sb.append(this.request.getScheme());
            sb.append("://");
            sb.append(this.request.getServerName());
            if (((this.request.isSecure() == false) && (port != 80)) || ((this.request.isSecure() == true) && (port != 443)))
            {
                sb.append(":");
                sb.append(port);
            }
            sb.append(this.request.getContextPath());
            sb.append("/");
            url = sb.toString();
        }

        return url;
    }

    /**
     * Returns the URL for calling back into E-Forms.
     * 
     * @return The base callback URL. This URL should be used when it is
     *         necessary to pass a specific handler that performs a distinct
     *         action.
     */
    public String getCallbackUrl()
    {
        return getCallbackUrl(false, null);
    }

    /**
     * Returns the URL for calling back into E-Forms.
     * 
     * @param fullyQualified
     *            Whether to include the base URL or return just the relative
     *            path.
     * @return The base callback URL. The parameter controls whether the
     *         fully-qualified URL is used or just the relative path. This URL
     *         should be used when it is necessary to pass a specific handler
     *         that performs a distinct action.
     */
    public String getCallbackUrl(boolean fullyQualified)
    {
        return getCallbackUrl(fullyQualified, null);
    }

    /**
     * Returns the URL for calling back into E-Forms.
     * 
     * @param query
     *            The query string parameters to pass to E-Forms.
     * @return The base callback URL. This URL should be used when it is
     *         necessary to pass a specific handler that performs a distinct
     *         action.
     */
    public String getCallbackUrl(String query)
    {
        return getCallbackUrl(false, query);
    }

    /**
     * Returns the URL for calling back into E-Forms.
     * 
     * @param fullyQualified
     *            Whether to include the base URL or return just the relative
     *            path.
     * @param query
     *            The query string parameters to pass to E-Forms.
     * @return The base callback URL. The parameter controls whether the
     *         fully-qualified URL is used or just the relative path. This URL
     *         should be used when it is necessary to pass a specific handler
     *         that performs a distinct action.
     */
    public String getCallbackUrl(boolean fullyQualified, String query)
    {
        // The callback page always carries the current platformID, and a caller's query follows it
        // after '&'. Page "cb.jsp", platform 3 and query "a=1" give "cb.jsp?platformID=3&a=1".
        String path = createUrl(null, Integration.getCallbackPage(), "platformID=" + PlatformImpl.getCurrent().getID());
        return createUrl((fullyQualified ? getBaseUrl() : null), path, query);
    }

    /**
     * Returns the URL for calling to the E-Forms home page.
     * 
     * @return The base forms callback URL. This method is a convenience that is
     *         equivalent to <c>getFormsUrl(false, null)</c>.
     */
    public String getFormsUrl()
    {
        return getFormsUrl(false, null);
    }

    /**
     * Returns the URL for calling to the E-Forms home page.
     * 
     * @param fullyQualified
     *            Whether to include the base URL or return just the relative
     *            path.
     * @return The base forms callback URL. The parameter controls whether the
     *         fully-qualified URL is used or just the relative path.
     */
    public String getFormsUrl(boolean fullyQualified)
    {
        return getFormsUrl(fullyQualified, null);
    }

    /**
     * Returns the URL for calling to the E-Forms home page.
     * 
     * @param relativePath
     *            The path, relative to the E-Forms URL, to append to it.
     * @return The base forms callback URL. This method is a convenience that is
     *         equivalent to <c>getFormsUrl(false, relativePath)</c>.
     */
    public String getFormsUrl(String relativePath)
    {
        return getFormsUrl(false, relativePath);
    }

    /**
     * Returns the URL for calling to the E-Forms home page.
     * 
     * @param fullyQualified
     *            Whether to include the base URL or return just the relative
     *            path.
     * @param relativePath
     *            The path, relative to the E-Forms URL, to append to it.
     * @return The base forms callback URL. The parameter controls whether the
     *         fully-qualified URL is used or just the relative path.
     */
    public String getFormsUrl(boolean fullyQualified, String relativePath)
    {
        return createUrl(createUrl((fullyQualified ? getBaseUrl() : null), Integration.getFormsUrl(), null), relativePath, null);
    }

    /**
     * Returns the URL for the iSign E-Forms Signature Authentication.
     * 
     * @return The URL for E-Forms Signature Authentication; relative URLs are
     *         resolved against the base URL.
     */
    public String getISignAuthenticationUrl()
    {
        String iSignCallBackUrl = Integration.getISignAuthenticationUrl();
        if (iSignCallBackUrl != null)
        {
            // Absolute http or https URLs are returned as configured. Anything else is joined to
            // the base URL. Null means nothing is configured.
            if (this.isSupportedScheme(iSignCallBackUrl))
            {
                return iSignCallBackUrl;
            }
            else
            {
                return createUrl(getBaseUrl(), iSignCallBackUrl, null);
            }
        }
        return null;
    }

    /**
     * Returns the URL for the iSign E-Forms Signature removal.
     * 
     * @return The URL for E-Forms Signature Removal; relative URLs are
     *         resolved against the base URL.
     */
    public String getISignDeletionUrl()
    {
        String iSignCallBackUrl = Integration.getISignDeletionUrl();
        if (iSignCallBackUrl != null)
        {
            if (this.isSupportedScheme(iSignCallBackUrl))
            {
                return iSignCallBackUrl;
            }
            else
            {
                return createUrl(getBaseUrl(), iSignCallBackUrl, null);
            }
        }
        return null;
    }

    /**
     * Joins base and path with exactly one slash, so "a/" + "/b" and "a" + "b" both give "a/b".
     * With no base, the path is used as it is. The query is added with '?' unless the result
     * already has one, then with '&'. Null parts are skipped.
     */
    private String createUrl(String baseUrl, String relativePath, String queryString)
    {
        String result = "";
        if (baseUrl != null)
        {
            result += baseUrl;
        }

        if (relativePath != null)
        {
            if (result.endsWith("/") && relativePath.startsWith("/"))
            {
                result += relativePath.substring(1);
            }
            else if (!result.endsWith("/") && !relativePath.startsWith("/") && (result.length() > 0))
            {
                result += "/" + relativePath;
            }
            else
            {
                result += relativePath;
            }
        }

        if (queryString != null)
        {
            if (result.indexOf("?") < 0)
            {
                result += "?" + queryString;
            }
            else
            {
                result += "&" + queryString;
            }
        }

        return result;
    }

    private boolean isSupportedScheme(String url)
    {
        url = url.toLowerCase();

        return (url.startsWith("http:") || url.startsWith("https:"));
    }
}
