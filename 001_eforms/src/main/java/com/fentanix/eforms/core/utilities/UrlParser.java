package com.fentanix.eforms.core.utilities;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;

/**
 * Simple parser utility for HTTP URLs. Does not support HTTP authentication information.
 * 
 */
public class UrlParser {
    private String url = null;
    private boolean http;
    private boolean https;
    private String server = null;
    private String path = null;
    private int port = -1;
    private String page = null;

    public UrlParser() {
    }

    /**
     * Only stores the url. The server, path, port and page stay unset until parse is called.
     */
    public UrlParser(String url) {
        this.url = url;
    }

    public void parse(String url) {
        String invalidUrlMsg = UserContext.getString("UrlParser.parser.invalidUrl", "\"{0}\" is not valid URL", url);

        // at is the index just past the first "//", where the host starts.
        int at = url.indexOf("//");
        at = at == -1 ? -1 : at + "//".length();
        int colon = url.indexOf(":", at);

        if (at == -1)
            throw new FormException(FormExceptionType.InvalidArgument, invalidUrlMsg);

        this.url = url;

        // set protocol
        http = url.startsWith("http://");
        https = url.startsWith("https://");

        int firstSlash = url.indexOf("/", at);
        if (firstSlash != -1 && colon > firstSlash)
            colon = -1;
        // Searches only after "//" so the scheme's slashes don't count, then shifts the result
        // back to a full-string index one past the slash.
        int lastSlash = url.substring(at).lastIndexOf("/");

        // search for last slash for page name
        lastSlash = lastSlash == -1 ? url.length() : lastSlash + at + 1;

        // test if port number is available
        if (colon == -1) {
            // With no explicit port, port is 443 for https and 80 otherwise, and the host ends at
            // the first slash, or at the end of the string.
            port = https ? 443 : 80;
            colon = firstSlash == -1 ? firstSlash = url.length() : firstSlash;
        } else {
            // no path after the port
            if (firstSlash == -1)
                firstSlash = url.length();
            // The text between the colon and the first slash must be an integer, otherwise
            // NumberFormatException is thrown.
            port = Integer.parseInt(url.substring(colon + 1, firstSlash));
        }

        // seems that page is not available so we set the last slash to the end
        if (lastSlash == -1)
            lastSlash = url.length();

        server = url.substring(at, colon);
        path = url.substring(firstSlash, lastSlash);
        page = url.substring(lastSlash, url.length());
    }

    /**
     * @return Returns the http.
     */
    public boolean isHttp() {
        return http;
    }

    /**
     * @return Returns the https.
     */
    public boolean isHttps() {
        return https;
    }

    /**
     * @return Returns the path.
     */
    public String getPath() {
        return path;
    }

    /**
     * @return Returns the port.
     */
    public int getPort() {
        return port;
    }

    /**
     * @return Returns the server.
     */
    public String getServer() {
        return server;
    }

    /**
     * @return Returns the url.
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return Returns the page.
     */
    public String getPage() {
        return page;
    }
}
