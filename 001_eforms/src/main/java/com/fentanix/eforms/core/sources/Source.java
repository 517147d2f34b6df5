package com.fentanix.eforms.core.sources;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.Integration;
import com.fentanix.eforms.core.integration.services.UserContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * The base class for URI source classes.
 */
public abstract class Source {
    /**
     * Constructs a Source object.
     * 
     * @param uri The URI string that identifies the resource.
     */
    protected Source(String uri) {
        m_uri = uri;
    }

    /**
     * Attempts to resolve and create the appropriate subclass instance of this class from the specified URI.
     * 
     * @param uriString
     *            The URI string to resolve.
     */
    public static Source fromUri(String uriString) {
        try {
            URI uri = new URI(uriString);
            // The scheme is lowercased with Locale.US so that "FILE" matches and the result does
            // not depend on the default locale.
            String scheme = uri.getScheme();
            if (scheme == null) {
                throw new URISyntaxException(uriString, "Missing scheme"); //$NON-NLS-1$
            }
            scheme = scheme.toLowerCase(Locale.US);

            // Allow integration to resolve a source by URI.
            Source source = Integration.getSource(scheme, uriString);
            if (source != null) {
                return source;
            }
            else if ("file".equals(scheme)) { //$NON-NLS-1$
                return new FileSource(uriString);
            }
            else {
                // Every other scheme falls back to UriSource, which reads the content with an HTTP
                // GET.
                return new UriSource(uriString);
            }
        }
        catch (URISyntaxException e) {
            throw new FormException(FormExceptionType.ChainedException, UserContext.getString(
                    "Source.fromUri.badUri", "Unable to resolve the URI because it is malformed."), e); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Gets the URI string that was passed into the constructor.
     */
    public String getUri() {
        return m_uri;
    }

    /**
     * Gets an input stream from which content can be read.
     */
    public InputStream getInputStream() {
        // The default reads the whole content into memory through getBytes. A subclass must
        // override this method or getBytes, otherwise getBytes throws InternalError.
        return new ByteArrayInputStream(getBytes());
    }

    /**
     * Checks the permissions to access the URI.
     */
    public void checkPermissions() {
    }

    /**
     * Releases any resources held by this object.
     */
    public void release() {
    }

    /**
     * Gets the contents of the URI as an array of bytes.
     */
    protected byte[] getBytes() {
        throw new FormException(FormExceptionType.InternalError,
                UserContext.getString("Source.getBytes.notImplemented", //$NON-NLS-1$
                        "Either the getBytes() method or the getInputStream() method must be overloaded.")); //$NON-NLS-1$
    }

    /** The URI string that identifies the resource. */
    protected String m_uri;
}
