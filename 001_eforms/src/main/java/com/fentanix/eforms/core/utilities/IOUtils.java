/*
 * Closes streams while turning IOException into a chained FormException. Every close method
 * ignores a null stream. closeAllStreams accepts a mixed array, sends each input or output stream
 * to the matching close method, and skips everything else.
 */
package com.fentanix.eforms.core.utilities;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;

public class IOUtils
{
    public static void close(InputStream theStream)
    {
        if (theStream == null)
        {
            return;
        }
        try
        {
            theStream.close();
        }
        catch (IOException ioEx)
        {
            // The IOException becomes the cause of an unchecked FormException, so callers need no
            // throws clause.
            throw new FormException(FormExceptionType.ChainedException, null, ioEx);
        }
    }

    public static void close(ObjectInputStream theStream)
    {
        if (theStream == null)
        {
            return;
        }
        try
        {
            theStream.close();
        }
        catch (IOException ioEx)
        {
            throw new FormException(FormExceptionType.ChainedException, null, ioEx);
        }
    }

    public static void close(OutputStream theStream)
    {
        if (theStream == null)
        {
            return;
        }
        try
        {
            theStream.close();
        }
        catch (IOException ioEx)
        {
            throw new FormException(FormExceptionType.ChainedException, null, ioEx);
        }
    }

    public static void closeAllStreams(Object[] streams)
    {
        // A null or empty array is a no-op.
        if (streams == null || streams.length < 1)
        {
            return;
        }
        for (int i = 0; i < streams.length; i++)
        {
            Object obj = streams[i];
            // Null entries and objects that are neither InputStream nor OutputStream are skipped
            // without error.
            if (obj != null)
            {
                if (obj instanceof InputStream)
                {
                    InputStream is = (InputStream)obj;
                    // A failing close throws out of the loop, so entries after it in the array are
                    // not reached.
                    close(is);
                }
                else
                    if (obj instanceof OutputStream)
                    {
                        OutputStream os = (OutputStream)obj;
                        close(os);
                    }
            }
        }
    }
}
