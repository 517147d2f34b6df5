/*
 * Fetches a resource with an HTTP GET through commons-httpclient and hands back the response body
 * as a stream. The GetMethod is kept in a field so that release can free its connection. Callers
 * should call release only after they finish reading the stream.
 */
package com.fentanix.eforms.core.sources;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;

import java.io.InputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * A URI source that can read data from an HTTP URI.
 */
public class UriSource extends Source {
    /**
     * Constructs a UriSource object.
     * @param uriString The URI string.
     */
    public UriSource(String uriString) {
        super(uriString);
    }

    public InputStream getInputStream() {
        try {
            // Stored in a field because the returned stream reads from this method's connection.
            m_method = new GetMethod(m_uri);
            HttpClient httpClient = new HttpClient();

            int result = httpClient.executeMethod(m_method);
            // Any status except 200 is treated as a failure, including other 2xx codes.
            if (result != HttpStatus.SC_OK) {
                throw new FormException(FormExceptionType.HttpError, UserContext.getString("UriSource.getBytes.badStatusCode", //$NON-NLS-1$
                        "The URI source returned the unexpected status code {0}.", new Integer(result))); //$NON-NLS-1$
            }

            return m_method.getResponseBodyAsStream();
        }
        catch (Exception e) {
            // Frees the connection on every failure, including the bad-status exception above,
            // which this catch wraps again.
            release();
            throw new FormException(FormExceptionType.HttpError, UserContext.getString("UriSource.getBytes.error", //$NON-NLS-1$
                    "Unable to obtain the required content from \"{0}\".", m_uri), e); //$NON-NLS-1$
        }
    }

    public void release() {
        if (m_method != null) {
            m_method.releaseConnection();
            // Clearing the field makes repeated release calls harmless.
            m_method = null;
        }
    }

    private GetMethod m_method = null;
}
