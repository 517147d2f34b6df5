package com.fentanix.eforms.core.renderers;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.platforms.interfaces.IPdfImageRendererImpl;
import com.fentanix.eforms.core.templatemodel.Style;
import com.fentanix.eforms.core.templatemodel.TemplatePage;
import com.fentanix.eforms.core.templatemodel.Text;
import com.fentanix.eforms.core.utilities.StringUtils;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**  
 *  A PdfImageRenderer class is a RendererImpl object for the PDF image mime type ("application/pdf").
 *
 */
public class PdfImageRendererImpl extends ImageRendererImpl implements IPdfImageRendererImpl
{
    //PRIVATE DATA MEMBERS

    // The output stream.
    private ByteArrayOutputStream outputStream = null;

    // Document
    private Class pdfDocClass;
    /**
     * Null until the first preparePage creates the document. After that, preparePage adds new
     * pages to this same document instead of creating another one.
     */
    private Object pdfDocInst = null;

    // ContentByte
    private Class contentByteClass;
    /**
     * Taken once from the writer when the document is created, then reused for every later page
     * and text element.
     */
    private Object contentByte;

    // PdfWriter
    private Class pdfWriterClass;

    // Set to <code>true</code> once a page is created.
    private boolean pageFound = false;

    // Reflection classes
    static Class outputStreamClass, affineTransformClass, colorClass;


    //CONSTRUCTORS

    /**
    *  Constructs a <code>PdfImageRenderer</code> object.
   */
    public PdfImageRendererImpl()
    {
        // No form is bound here; null is passed through to the superclass.
        this (null);
    }

    /**
    *  Constructs a <code>PdfImageRenderer</code> object.
   */
    public PdfImageRendererImpl(FormImpl form)
    {
        super(form, "application/pdf");
    }


    //PUBLIC METHODS

    /**
    *  Prepares the PDF image for a job.
   */
    public void prepareJob()
    {
        // The buffer is created after the superclass preparation. It must exist before
        // preparePage, which binds the PDF writer to it.
        super.prepareJob();

        //Create the output stream here. It will be passed to the iText
        //document writer later when the document is opened for writing.
        outputStream = new ByteArrayOutputStream();
    }

    /**
     *  Completes the PDF image for a job.
    *  Closes the document and writes the PDF data to the ResponseBuilder.
    */
    public void completeJob()
    {
        // pageFound is set only in preparePage, after a document or a new page has started. A job
        // with no started page ends here with a configuration error.
        if (!pageFound)
        {
            throw new FormException(FormExceptionType.ConfigurationError,
                UserContext.getString("PdfImageRendererImpl.completeJob.noPages",
                "The PDF document cannot be rendered because " +
                "it has no pages."));
        }

        // The document is closed before toByteArray so the writer has finished the PDF in the
        // buffer. Closing a ByteArrayOutputStream leaves its contents readable.
        try {
            // The last page's graphics are disposed first so their drawing is written to that page.
            currentGraphics.dispose();
            // Close the document and output stream.
            pdfDocClass.getMethod("close", null).invoke(pdfDocInst, null);
            outputStream.close();
        } catch (Throwable e) {
            // reflectionException always throws, so after a close failure nothing is written to
            // the response and the superclass completion does not run.
            reflectionException();
        }

        //Write the PDF data to the response builder and end the response.
        responseBuilder.write(outputStream.toByteArray());
        
        // Runs only after the PDF bytes have been written to the response builder.
        super.completeJob();
    }
    
    /**
     *  Fails the PDF image for a job.
    *  Closes the document and output stream if they were opened.
    */
    public void failJob()
    {
        // Each close is guarded because the job may fail before prepareJob or the first
        // preparePage created these. A close failure throws from reflectionException, and then
        // super.failJob does not run.
        try {
            // Close the document and output stream.
            if (pdfDocInst != null)
                pdfDocClass.getMethod("close", null).invoke(pdfDocInst, null);
            if (outputStream != null)
                outputStream.close();
        } catch (Throwable e) {
            reflectionException();
        }

        super.failJob();
    }
    
    /**
     * Prepares a PDF image page for rendering.
     * @param page the page header that describes the page
     */
    public void preparePage(TemplatePage page) 
    {
        // Converted to points and truncated, e.g. 612.9 becomes 612. The same integers size the
        // rectangle, the template and the graphics.
        int width = (int)convertDimension(page.getWidth()); 
        int height = (int)convertDimension(page.getHeight());
        
        // The iText APIs are called through reflection.
        try {
            // Get the Rectangle class for creating a PageSize
            int rectIndex = -1;
            Constructor rectConstr;
            Constructor[] rectConstrs;
            Class[] paramTypes;
            // iText types are resolved by name at run time, so a missing class or method ends in
            // the ReflectionError from the catch below.
            Class RectangleClass = Class.forName("com.lowagie.text.Rectangle");
            Object theRect = null;

            // Get the rectangle's constructors.
            rectConstrs = RectangleClass.getConstructors();

            // Find the one that takes a width and height.
            for (int i=0;i<rectConstrs.length;i++) {
                paramTypes = rectConstrs[i].getParameterTypes();
                // Class.getName returns "float" for the primitive type, so only a (float, float)
                // constructor matches, not one taking Float objects.
                if (paramTypes.length==2
                    && "float".compareTo(paramTypes[0].getName())==0
                    && "float".compareTo(paramTypes[1].getName())==0) {
                    rectIndex = i;
                    break;
                }   
            }

            // Create the rectangle if the proper constructor was found.
            if (rectIndex>-1) {
                // Create a rectangle.
                rectConstr = rectConstrs[rectIndex];
                // newInstance unboxes the Float arguments into the primitive parameters.
                theRect = rectConstr.newInstance(new Float(width), new Float(height));

                // For a new document, create and set a document.
                if (pdfDocInst == null) {
                    // Get the PDF document class.
                    pdfDocClass = Class.forName("com.lowagie.text.Document");

                    // Get the PDF document constructors.
                    Object theDoc = null;
                    Constructor[] docConstrs = pdfDocClass.getConstructors();

                    // Index of the document constructor, -1 until one is found.
                    int docIndex = -1;

                    //Find a document constructor taking a page size and four margins.
                    for (int i=0;i<docConstrs.length;i++) {
                        paramTypes = docConstrs[i].getParameterTypes();
                        if (paramTypes.length==5
                            && "com.lowagie.text.Rectangle".compareTo(paramTypes[0].getName())==0
                            && "float".compareTo(paramTypes[1].getName())==0
                            && "float".compareTo(paramTypes[2].getName())==0
                            && "float".compareTo(paramTypes[3].getName())==0
                            && "float".compareTo(paramTypes[4].getName())==0) {
                            docIndex = i;
                            break;
                        }
                    }

                    // All four margins are zero, so the page area equals the template page.
                    // Without a matching constructor, the document and contentByte stay null and
                    // the getClass call below fails into the ReflectionError.
                    if (docIndex>-1) {
                        //Found the PDF main document, create it.
                        pdfDocInst = docConstrs[docIndex].newInstance(theRect, new Float(0), new Float(0), new Float(0), new Float(0));

                        // Create a PDF writer.
                        pdfWriterClass = Class.forName("com.lowagie.text.pdf.PdfWriter");
                        // getInstance binds the writer to the buffer from prepareJob. The
                        // OutputStream class is looked up once and kept in the static field.
                        Object pdfWriter = pdfWriterClass.getMethod("getInstance", new Class[] {pdfDocClass, outputStreamClass==null?(outputStreamClass = loadClass("java.io.OutputStream")):outputStreamClass}).invoke(pdfWriterClass, new Object[] {pdfDocInst, outputStream});

                        // Open the document.
                        pdfDocClass.getMethod("open", null).invoke(pdfDocInst, null);

                        // Get the PDF content.
                        contentByte = pdfWriterClass.getMethod("getDirectContent", null).invoke(pdfWriter, null);

                        // Marked only after the document is open and its direct content is
                        // available.
                        pageFound = true;
                    }
                } else {
                    // Not a new document, add a new page for the page instead.
                    pdfDocClass.getMethod("setPageSize", new Class[] {RectangleClass}).invoke(pdfDocInst, new Object[] {theRect});
                    // setPageSize comes first because the size applies from the next page created.
                    // The previous page's graphics are disposed before newPage so their drawing is
                    // written to that page.
                    currentGraphics.dispose();
                    pdfDocClass.getMethod("newPage", null).invoke(pdfDocInst, null);
                    pageFound = true;
                }
            }

            // Create the PDF template using the ContentByte.
            contentByteClass = contentByte.getClass();
            // Each page gets a template the size of the page, placed at the origin of the direct
            // content.
            Object pdfTemplate =  contentByteClass.getMethod("createTemplate", new Class[] {float.class, float.class}).invoke(contentByte, new Object[] {new Float(width), new Float(height)});
            Class pdfTemplateClass = pdfTemplate.getClass();
            contentByteClass.getMethod("addTemplate", new Class[] {pdfTemplateClass, float.class, float.class}).invoke(contentByte, new Object[] {pdfTemplate, new Float(0), new Float(0)});

            // This graphics object becomes the current graphics for the page and is disposed when
            // the next page starts or the job completes.
            setCurrentGraphics((Graphics2D)contentByteClass.getMethod("createGraphics", new Class[] {float.class, float.class}).invoke(contentByte, new Object[] {new Float(width), new Float(height)}), width, height);
        } catch (Throwable e) {
            reflectionException();
        }
    }

    /**
     * Renders the text instance as PDF.
     * NOTE:  This code depends upon iText APIs, which are called through reflection.
     * @param text the text instance
     */
    public void renderText(Text text)
    {
        // Render the text only when the template is included and the text
        // is to be rendered.
        try {
            // Nothing is drawn, and fontsList is left as it is, unless the template is included,
            // the text passes shouldRender and it has bounds.
            if (contentParams.isIncludeTemplate()
                && shouldRender(text) && text.getBounds()!=null) {

                // Get the font mapper class.
                int fmIndex = -1;
                Constructor fmConstr;
                Constructor[] fmConstrs;
                Class[] paramTypes;
                // A new font mapper is made for each rendered text element. Here it is used only
                // to turn iText base fonts into AWT fonts for measuring.
                Class fontMapperClass = Class.forName("com.lowagie.text.pdf.DefaultFontMapper");
                Object theFontMapper = null;

                // Get the font mapper.
                fmConstrs = fontMapperClass.getConstructors();
                for (int i=0;i<fmConstrs.length;i++) {
                    paramTypes = fmConstrs[i].getParameterTypes();
                    if (paramTypes.length==0) {
                        fmIndex = i;
                        break;
                    }
                }

                // Create the font mapper.
                if  (fmIndex>-1) {
                    fmConstr = fmConstrs[fmIndex];
                    theFontMapper = fmConstr.newInstance(new Object[] {});

                    // Units per point at the current resolution.
                    float unitsPerPoint = 16f/(resolution/72f);

                    // Get the text rotation.
                    int textRotation = text.getRotation();

                    // Determine whether the text is RTL.
                    boolean isRtl = isRtlText(text);

                    // Get the line count.
                    int numLines = text.getLineCount();

                    // Initialize data for line positioning.
                    int nextFontIndex = 0;

                    // Copy the existing graphics transform.
                    AffineTransform priorXform = currentGraphics.getTransform();
                    // The rotation is built on a copy so the graphics' own transform is not
                    // changed.
                    AffineTransform txXform = new AffineTransform(priorXform);

                    // Get the metrics for the text bounds, in points.
                    float profileX = convertDimension(text.getBounds().getX());
                    float profileY = convertDimension(text.getBounds().getY());
                    float profileWidth = convertDimension(text.getBounds().getWidth());
                    float profileHeight = convertDimension(text.getBounds().getHeight());

                    // With zero margins, top(y) gives page height minus y, turning the template's
                    // downward y into PDF's upward y. On a 792-point page, top(100) is 692.
                    Method topMethod = pdfDocClass.getMethod("top", new Class[] {float.class});
                    // Adjust for rotation as required to support iText Top().
                    if (textRotation==-90) {
                        // Only -90, -180 and -270 set up a rotation. Any other nonzero rotation
                        // still applies the unrotated copy but draws no lines, because text is
                        // shown only for 0, -90, -180 and -270.
                        txXform.rotate(Math.toRadians(Math.abs(textRotation)));
                        txXform.translate(
                             ((Float)topMethod.invoke(pdfDocInst, new Object[] {new Float(profileY+profileHeight)})).floatValue(),
                             -1f*profileX);
                    }
                    if (textRotation==-180) {
                        txXform.translate(2f*profileX + profileWidth,
                            2f*((Float)topMethod.invoke(pdfDocInst, new Object[] {new Float(profileY+profileHeight)})).floatValue() + profileHeight);
                        txXform.rotate(Math.toRadians(textRotation));
                    }
                    if (textRotation==-270) {
                        txXform.rotate(Math.toRadians(-90.0));
                        txXform.translate(-1f*((Float)topMethod.invoke(pdfDocInst, new Object[] {new Float(profileY)})).floatValue(),
                             profileX+profileWidth);
                    }

                    // Swap the width and height if rotated.
                    if (textRotation==-90 || textRotation==-270) {
                        // For quarter turns the translation has already placed the origin, so
                        // positions restart at zero and width and height trade places. A box 50
                        // wide and 200 tall lays out lines 200 wide and 50 tall.
                        profileX = 0;
                        profileY = 0;
                        float backup = profileWidth;
                        profileWidth = profileHeight;
                        profileHeight = backup;
                    }

                    Method xformSetter = null;
                    // The transform is applied to the content only for a nonzero rotation.
                    // Otherwise xformSetter stays null, which also skips the undo at the end.
                    if (text.getRotation()!=0) {
                        // Apply the rotation transform.
                        xformSetter = contentByteClass.getMethod("transform", new Class[] {affineTransformClass==null?(affineTransformClass = loadClass("java.awt.geom.AffineTransform")):affineTransformClass});
                        xformSetter.invoke(contentByte, new Object[] {txXform});
                    }

                    // Get the line content dimensions and iText fonts.
                    if (fontsList.isEmpty()) {
                        // Get the line metrics.
                        textTotalHeight = new float[1];
                        // Metrics and fonts are computed once per element while fontsList is
                        // empty. The list is cleared at the end so each element computes its own.
                        lineWidths = new float[numLines];
                        lineHeights = new float[numLines];
                        baselineOffsets = new float[numLines];

                        // Fonts come back in the order the fragments are drawn; nextFontIndex
                        // takes one entry for each fragment drawn.
                        fontsList = renderTextBlock(text, lineWidths, lineHeights,
                            baselineOffsets, textTotalHeight, false);
                    }

                    // Vertically adjust the content for Middle (1) or Bottom (2)
                    // now that the text total height is known.
                    if (text.getVAlign()==1 || text.getVAlign()==2) {
                        // Top (0) and any other value leave profileY unchanged. With a box 100
                        // high and text 60 high, middle adds 20 and bottom adds 40. Text taller
                        // than the box gives a negative shift, moving it up.
                        switch (text.getVAlign()) {
                            case 1:
                                profileY += ((profileHeight-textTotalHeight[0])/2f);
                                break;
                            case 2:
                                profileY += (profileHeight-textTotalHeight[0]);
                                break;
                        }
                    }

                    // Render each line within the text element.
                    float lineTextX, lineTextY = 0;
                    Style lineStyles[], styleFrag;
                    String[] lineText;
                    
                    Class columnTextClass;
                    Constructor[] phraseConstrs;
                    Class phraseClass = Class.forName("com.lowagie.text.Phrase");
                    Object phraseLine = null;
                    Class BaseFontClass = Class.forName("com.lowagie.text.pdf.BaseFont");
                    Class FontClass = Class.forName("com.lowagie.text.Font");
                    
                    for (int lineNumber=0; lineNumber<numLines; lineNumber++)
                	{
                        // Compute the line position based on horizontal alignment
                        // (0 left, 1 center, 2 right).
                        // If the text is RTL, the right side of the text region is
                        // used as the computation base. Otherwise, the left side is used.
                        lineTextX = (isRtl ? profileX + profileWidth : profileX);
                        // For RTL the base is the right edge. Left alignment subtracts the spare
                        // width, so the line ends at profileX plus its width. For LTR centre,
                        // width 200 and line 120 give +40. Values other than 0, 1 and 2 keep the
                        // base edge.
                        switch(text.getHAlign())
                        {
                            case 0:
                                if (isRtl) {
                                    lineTextX -= (profileWidth - lineWidths[lineNumber]);
                                }
                                break;
                            case 1:
                                if (isRtl) {
                                    lineTextX -= ((profileWidth - lineWidths[lineNumber])/2f);
                                } else {
                                    lineTextX += ((profileWidth - lineWidths[lineNumber])/2f);
                                }
                                break;
                            case 2:
                                if (!isRtl) {
                                    lineTextX += (profileWidth - lineWidths[lineNumber]);
                                }
                                break;
                        }

                        // Render the text fragments that comprise the line.
                        lineStyles = text.getStyleFragments(lineNumber);
                		lineText = text.getTextFragments(lineNumber);

                        // Get the iText baseline position.
                        if (text.getLeading()==-1) {
                            // iText full line height baseline computation.
                            if (lineNumber==0) {
                                // A leading of -1 uses the measured metrics. The first baseline is
                                // the box top plus that line's baseline offset; each later line
                                // adds its own height.
                                lineTextY = profileY+baselineOffsets[lineNumber];
                            } else {
                                lineTextY += lineHeights[lineNumber];
                            }
                        } else {
                            if (lineNumber==0) {
                                // Fixed leading is in template units divided by unitsPerPoint = 16
                                // / (resolution / 72). At resolution 96 that is 12, so leading 168
                                // is 14 points. With line height 12 and baseline offset 9, the
                                // first baseline is 14 - 3 = 11 points below the top.
                                lineTextY = profileY+((text.getLeading()/unitsPerPoint)-
                                    (lineHeights[lineNumber]-baselineOffsets[lineNumber]));
                            } else {
                                lineTextY += (text.getLeading()/unitsPerPoint);
                            }
                        }

                        // Style and text fragments are parallel arrays by index. A null text
                        // fragment is skipped and takes no font.
                        for (int fragIndex=0; fragIndex<lineStyles.length; fragIndex++)
                        {               
                            styleFrag = lineStyles[fragIndex];								
                            // Skip null fragments.
                            if (lineText[fragIndex]!=null)
                            {            

                                // Get the font size adjusted for the resolution.
                                float fontSize = styleFrag.getFontSize()/unitsPerPoint;

                                // Get the font.
                                Object itextFont;
                                Object pdfBaseFont = null;
                                Method getBasefont;
                                itextFont = fontsList.get(nextFontIndex);
                                getBasefont = FontClass.getMethod("getBaseFont", null);
                                pdfBaseFont = getBasefont.invoke(itextFont, null);
                                
                                // Set the pdf content string.
                                String content = removeTabs(lineText[fragIndex]);

                                // Determine the width of the text.
                                Method pdfToAwt = fontMapperClass.getMethod("pdfToAwt", new Class[] {BaseFontClass, int.class});
                                // The AWT font is requested at the whole-number part of the point
                                // size, e.g. 10.8 becomes 10. It is used only for measuring.
                                Font theFont = (Font)pdfToAwt.invoke(theFontMapper, new Object[] {pdfBaseFont, new Integer((int)fontSize)});
                                // textWidth includes trailing spaces; trimmedWidth below excludes
                                // them.
                                float textWidth = (float)theFont.getStringBounds(content, currentGraphics.getFontRenderContext()).getWidth();
                                // Measure the width without trailing spaces as well.
                                String trimmedStr = StringUtils.removeTrailingSpaces(content);
                                // A fragment of only spaces trims to empty, so it is measured in
                                // full instead.
                                if ("".equalsIgnoreCase(trimmedStr)==true) {
                                    trimmedStr = content;
                                }
                                float trimmedWidth = (float)theFont.getStringBounds(trimmedStr, currentGraphics.getFontRenderContext()).getWidth();

                                // Adjust the text position based on reversal.
                                if (isRtl==true) {
                                    // For RTL, x is the fragment's right end, so it moves left by
                                    // the trimmed width before drawing.
                                    lineTextX -= trimmedWidth;
                                }

                                // Set the text direction.
                                // Browser-originated data is always rendered LTR.
                                int textDirection;
                                if (text.isDataOriginBrowser()) {
                                    // The run-direction constants are static fields, so the object
                                    // passed to get is ignored. Browser-originated data is drawn
                                    // LTR whatever the text's direction.
                                    textDirection = ((Integer)pdfWriterClass.getField("RUN_DIRECTION_LTR").get(new Integer(0))).intValue();
                                } else {
                                    // Use RTL when content is RTL.
                                    textDirection = isRtl ?
                                                    ((Integer)pdfWriterClass.getField("RUN_DIRECTION_RTL").get(new Integer(0))).intValue() :
                                                    ((Integer)pdfWriterClass.getField("RUN_DIRECTION_LTR").get(new Integer(0))).intValue();
                                }
                                    
                                // Create the iText phrase line with the font and content.
                                phraseClass = Class.forName("com.lowagie.text.Phrase");
                                phraseLine = null;

                                // Get the phrase constructors.
                                phraseConstrs = phraseClass.getConstructors();

                                // Find the one taking a string and a font.
                                int phraseIndex = -1;
                                // The Phrase constructor is looked up again for every fragment.
                                // Without a (String, Font) constructor the fragment is not drawn
                                // and the font index does not advance.
                                for (int i=0;i<phraseConstrs.length;i++) {
                                    paramTypes = phraseConstrs[i].getParameterTypes();
                                    if (paramTypes.length==2
                                        && "java.lang.String".compareTo(paramTypes[0].getName())==0
                                        && "com.lowagie.text.Font".compareTo(paramTypes[1].getName())==0) {
                                        phraseIndex = i;
                                        break;
                                    }
                                }

                                // Create the phrase instance if the proper constructor
                                // was found.
                                if (phraseIndex>-1) {
                                    phraseLine = phraseConstrs[phraseIndex].newInstance(new Object[] {content, itextFont});

                                    // Show the text.
                                    columnTextClass = Class.forName("com.lowagie.text.pdf.ColumnText");

                                    // Determine the method arguments required.
                                    Class[] txSetterArgs = new Class[] {contentByteClass, int.class, phraseClass, float.class, float.class, float.class, int.class, int.class};
                                    Method txSetter = columnTextClass.getMethod("showTextAligned", txSetterArgs);
                                    // ALIGN_LEFT is read as a static field, so the Integer passed
                                    // to get below is ignored.
                                    Class ColumnText = columnTextClass;

                                    // Determine the alignment.
                                    int dirAlign = ((Integer)contentByteClass.getField("ALIGN_LEFT").get(new Integer(textDirection))).intValue();

                                    // Choose to render the text based on the rotation.
                                    if (textRotation==0 ||
                                        textRotation==-180) {
                                        // Unrotated and half-turn text take y through top(); the
                                        // half turn itself comes from the transform applied above.
                                        txSetter.invoke(ColumnText, new Object[] {contentByte, new Integer(dirAlign), phraseLine, new Float(lineTextX), topMethod.invoke(pdfDocInst, new Object[] {new Float(lineTextY)}), new Float(0), new Integer(textDirection), new Integer(0)});
                                    } else {
                                        if (textRotation==-90 ||
                                            textRotation==-270) {
                                            // Quarter turns pass the negated offset directly,
                                            // because the transform has already placed the frame.
                                            txSetter.invoke(ColumnText, new Object[] {contentByte, new Integer(dirAlign), phraseLine, new Float(lineTextX), new Float(-lineTextY), new Float(0), new Integer(textDirection), new Integer(0)});
                                        }
                                    }

                                    // Draw an underline when the style face requests it.
                                    if (styleFrag.getFace().indexOf("underline")!=-1)
                                    {
                                        // Get the descent for the underline position.
                                        float lineDescent = theFont.getLineMetrics(content, currentGraphics.getFontRenderContext()).getDescent();
                                       
                                        // Get the drawing methods.
                                        Method lineSizeSetter = contentByteClass.getMethod("setLineWidth", new Class[] {float.class});
                                        Method colorSetter = contentByteClass.getMethod("setColorStroke", new Class[] {colorClass==null?(colorClass = loadClass("java.awt.Color")):colorClass});
                                        Method moveSetter = contentByteClass.getMethod("moveTo", new Class[] {float.class, float.class});
                                        Method lineSetter = contentByteClass.getMethod("lineTo", new Class[] {float.class, float.class});
                                        Method lineDrawer =  contentByteClass.getMethod("stroke", null);
                                        
                                        // Bold the line thickness when required.
                                        if ("bold".compareTo(styleFrag.getWeight())==0) {
                                            // The underline is 1.5 points wide for bold weight and
                                            // 1 point otherwise. It spans textWidth, trailing
                                            // spaces included, at baseline plus descent.
                                            lineSizeSetter.invoke(contentByte, new Object[] {new Float(1.5f)});
                                        } else {
                                            lineSizeSetter.invoke(contentByte, new Object[] {new Float(1f)});
                                        }

                                        // Set the color of the vector line.
                                        colorSetter.invoke(contentByte, new Object[] {styleFrag.getColor().toColor()});

                                        //Choose to render the underline based on the rotation.
                                        if (textRotation==0 ||
                                            textRotation==-180) {
                                            // Draw the underline.
                                            moveSetter.invoke(contentByte, new Object[] {new Float(lineTextX),topMethod.invoke(pdfDocInst, new Object[] {new Float(lineTextY+lineDescent)})});
                                            lineSetter.invoke(contentByte, new Object[] {new Float(lineTextX+textWidth),topMethod.invoke(pdfDocInst, new Object[] {new Float(lineTextY+lineDescent)})});
                                        } else {
                                            if (textRotation==-90 ||
                                                textRotation==-270) {           
                                                // Draw the underline.
                                                moveSetter.invoke(contentByte, new Object[] {new Float(lineTextX),new Float(-1f*(lineTextY+lineDescent))});
                                                lineSetter.invoke(contentByte, new Object[] {new Float(lineTextX+textWidth),new Float(-1f*(lineTextY+lineDescent))});
                                            }
                                        }
                                        // Strokes the moveTo/lineTo path with the width and color
                                        // set above.
                                        lineDrawer.invoke(contentByte, null);
                                    }

                                    // Advance the x position for the next text fragment.
                                    if (isRtl) {
                                    	// x already moved left by trimmedWidth, so subtracting the
                                    	// trailing-space width makes the total move textWidth,
                                    	// e.g. 40 + 10 = 50.
                                    	lineTextX -= (textWidth-trimmedWidth);
                                    } else {
                                        // Advances by textWidth. With textWidth 50 and trimmed
                                        // width 40 that is 50: the full width, trailing spaces
                                        // included.
                                        lineTextX += textWidth;
                                    }

                                    // Move to the next font.
                                    nextFontIndex++;
                                }
                           }
                        }
                    }

                    // Undo the rotation transform.
                    if (text.getRotation()!=0 && xformSetter!=null) {
                        try {
                            // The inverse returns the content to its state before this element's
                            // rotation, so later elements are not rotated. If the transform has no
                            // inverse, only the fonts are cleared.
                            xformSetter.invoke(contentByte, new Object[] {txXform.createInverse()});
                        } catch (NoninvertibleTransformException e) {
                            // The transform cannot be undone; clear the fonts.
                             fontsList.clear();
                        }
                    }

                    // Clear the fonts for the next text element.
                 	fontsList.clear();
                }
            }
        } catch (Throwable e) {
            // Any failure while drawing, including a missing iText class or method, is reported as
            // the font error.
            reflectionException();
        }
    }


    //PRIVATE METHODS

    // Handle the reflection error exception.
    private void reflectionException() {
        // Always throws, so no caller continues past this call.
        throw new FormException(FormExceptionType.ReflectionError,
            UserContext.getString("FontMapper.reflectionException.fontNotRendered",
            "The PDF document cannot be rendered: " +
            "cannot render this font."));
    }
    
    // Loads a Class
    static Class loadClass(String name)
    {
     try {
         return Class.forName(name);
     } catch (ClassNotFoundException e) {
         // Turns the checked exception into an Error, which the Throwable catches in this class
         // still catch and report.
         throw new NoClassDefFoundError(e.getMessage());
     }
    }
}
