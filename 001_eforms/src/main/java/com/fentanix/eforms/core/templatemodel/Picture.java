package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.core.files.File;
import com.fentanix.eforms.core.renderers.RendererImpl;
import com.fentanix.eforms.core.utilities.Misc;

import java.io.IOException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * This class is a representation of an Picture shape. A Picture is a visual component that could be found in a Document.
 */
public class Picture extends TemplateObject
{
    public static final int NONE = 0;
    public static final int PICT = 1;
    public static final int GIF = 2;
    public static final int JPEG = 3;
    public static final int BMP = 4;
    public static final int WMF = 5;
    public static final int EMF = 6;
    public static final int EPS = 7;
    public static final int PNG = 8;
    public static final int TIFF = 9;
    private static String PIC_FMT_STR[] = { "none", "image/x-pict", "image/gif", "image/jpeg", "image/bmp", "WMF", "EMF",
            "application/postscript", "image/png", "image/tiff" };

    /**
     * @param template
     */
    public Picture(TemplateObject template)
    {
        super(template);
    }

    /**
     * Returns the reference URL of this picture.
     */
    public String getRefURL()
    {
        return referenceURL;
    }

    /**
     * Sets the reference URL of this picture.
     * 
     * @param s
     *            the reference URL
     */
    public void setRefURL(String s)
    {
        referenceURL = s;
    }


    /**
     * Returns the picture format string.
     * 
     * @return picture format string.
     */
    public String getFormatStr()
    {
        if (lowResFmt >= 0 && lowResFmt <= PIC_FMT_STR.length - 1)
            return PIC_FMT_STR[lowResFmt];
        else
            return PIC_FMT_STR[NONE];
    }

    /**
     * Sets the format of this picture format string.
     * 
     * @param s
     *            A picture format string (e.g. "image/gif"); an empty string means none.
     */
    public void setFormatStr(String s)
    {
        if ("".equals(s))
            lowResFmt = NONE;
        else
            lowResFmt = Misc.indexOf(PIC_FMT_STR, s);
    }

    /**
     * Returns the BLOB containing the low-resolution picture data.
     * 
     * @return the low-quality image.
     */
    public byte[] getLowResContent()
    {
        return lowResContent;
    }

    /**
     * Sets the BLOB containing the low-resolution picture data.
     * 
     * @param s
     *            the picture data.
     */
    public void setLowResContent(byte[] s)
    {
        lowResContent = s;
    }


    /**
     * @return Returns the bounds.
     */
    public Rect getBounds()
    {
        return bounds;
    }

    /**
     * @param bounds
     *            The bounds to set.
     */
    public void setBounds(Rect bounds)
    {
        this.bounds = bounds;
    }

    /**
     * @return Returns the webContent.
     */
    public byte[] getWebContent()
    {
        return webContent;
    }

    /**
     * @param webContent
     *            The webContent to set.
     */
    public void setWebContent(byte[] webContent)
    {
        this.webContent = webContent;
    }

    /**
     * @return Returns the webScale.
     */
    public float getWebScale()
    {
        return webScale;
    }

    /**
     * @param webScale
     *            The webScale to set.
     */
    public void setWebScale(float webScale)
    {
        this.webScale = webScale;
    }

    /**
     * @return Returns the rotation.
     */
    public int getRotation()
    {
        return rotation;
    }

    /**
     * @param rotation
     *            The rotation to set.
     */
    public void setRotation(int rotation)
    {
        this.rotation = rotation;
    }

    /**
     * @return Returns the filename.
     */
    public String getFileName()
    {
        return filename;
    }

    /**
     * @param filename
     *            The filename to set.
     */
    public void setFileName(String filename)
    {
        this.filename = filename;
    }


    /**
     * @param contentType
     *            The content type to check.
     * @return whether the passed content type is supported or not.
     */
    public boolean isSupportedFormat(String contentType)
    {
        boolean isSupportedFormat = true;
        if ("image/jpeg".equalsIgnoreCase(contentType) || "image/gif".equalsIgnoreCase(contentType)
                || "image/png".equalsIgnoreCase(contentType))
        {
            isSupportedFormat = true;
        }
        else
        {
            isSupportedFormat = false;
        }
        return isSupportedFormat;
    }

    /**
     * Get the resolved reference contents.
     * 
     * @return File
     *         Resolved file contents or null.
     */
    public File resolveReference()
    {
        File referenceFile = null;
        HttpClient htclient = new HttpClient();
        GetMethod gmethod = null;
        try
        {
            gmethod = new GetMethod(referenceURL);
            int status = htclient.executeMethod(gmethod);

            String contentType = "";
            String contentEncoding = "";

            if (status == HttpStatus.SC_OK)
            {
                // e.g. text/html, text/xml etc.
                Header headerContentType = gmethod.getResponseHeader("Content-Type");
                if (headerContentType != null)
                {
                    HeaderElement hValues[] = headerContentType.getValues();
                    if (hValues.length == 1)
                    {
                        contentType = hValues[0].getName();
                    }
                }
            }

            // The body is read as raw bytes; only supported image types are kept.
            byte[] responseBody = gmethod.getResponseBody();
            if (this.isSupportedFormat(contentType))
            {
                referenceFile = new File(responseBody, contentType, contentEncoding);
            }

        }
        catch (IOException e)
        {
            // Unable to resolve the reference.
        }
        finally
        {
            // Release the connection.
            if (gmethod != null)
            {
                gmethod.releaseConnection();
            }
        }
        return referenceFile;
    }

    public void render(RendererImpl renderer)
    {
        renderer.renderPicture(this);
    }

    /**
     * @return Returns the lowResFmt.
     */
    public int getLowResFmt()
    {
        return lowResFmt;
    }

    private int lowResFmt = -1;
    private byte[] lowResContent;
    private byte[] webContent;
    private float webScale;
    private Rect bounds;
    private int rotation= 0;;
    private String referenceURL = "";
    private String filename = "";
}
