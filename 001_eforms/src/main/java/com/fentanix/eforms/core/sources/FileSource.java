package com.fentanix.eforms.core.sources;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.UserContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;

/**
 * A URI source that draws data from a file.
 */
public class FileSource extends Source {
    /**
     * Creates a FileSource object.
     * 
     * @param uriString A URI denoting a file.
     */
    public FileSource(String uriString) {
        super(uriString);
    }

    /**
     * Gets the input stream from which content can be read.
     */
    public InputStream getInputStream() {
        try {
            // The URI must be an absolute file URI, or the File constructor throws. Every failure
            // is reported as an HttpError FormException. Each call opens a new stream, and only
            // the latest one is kept for release().
            m_inputStream = new FileInputStream(new File(new URI(m_uri)));
            return m_inputStream;
        }
        catch (Exception e) {
            throw new FormException(FormExceptionType.HttpError, UserContext.getString("FileSource.getInputStream.error", //$NON-NLS-1$
                    "Unable to obtain the required content from \"{0}\".", m_uri), e); //$NON-NLS-1$
        }
    }

    /**
     * Releases any resources held by the source.
     */
    public void release() {
        if (m_inputStream != null) {
            try {
                // Errors on close are ignored. The reference is cleared only when the close
                // succeeds.
                m_inputStream.close();
                m_inputStream = null;
            }
            catch (Throwable t) {
            }
        }
    }

    private FileInputStream m_inputStream = null;
}
