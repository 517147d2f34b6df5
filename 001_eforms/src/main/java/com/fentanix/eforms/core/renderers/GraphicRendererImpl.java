/*
 * Draws a form's template objects and cell data onto a java.awt Graphics2D, turning template units
 * (1152 per inch) into pixels at the current resolution through convertDimension. render installs
 * default ContentParameters and hands control to the superclass. prepareJob builds an off screen
 * image whose Graphics2D becomes currentGraphics, creates the GraphicPageSet and marks the form as
 * printing; finalizeJob resets those form properties, restores the saved page and cell and
 * disposes the graphics. Each render method checks contentParams and the object's print attribute,
 * then strokes with pens from makePen and fills through setColorForFill. getLineBreaks fills the
 * shared text-measurement fields for auto-shrinking cells before renderText reads them, and
 * renderText clears fontsList afterwards.
 */
package com.fentanix.eforms.core.renderers;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.datamodel.CellImpl;
import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.datamodel.PageImpl;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.datamodel.details.DateDetailImpl;
import com.fentanix.eforms.core.datamodel.details.PictureDetailImpl;
import com.fentanix.eforms.core.datamodel.details.SignatureDetailImpl;
import com.fentanix.eforms.core.files.File;
import com.fentanix.eforms.core.http.ResponseBuilder;
import com.fentanix.eforms.core.pagesets.GraphicPageSet;
import com.fentanix.eforms.core.pagesets.IPageSet;
import com.fentanix.eforms.core.parameters.ContentParameters;
import com.fentanix.eforms.core.renderers.fonts.FontMapper;
import com.fentanix.eforms.core.templatemodel.Alignment;
import com.fentanix.eforms.core.templatemodel.Arc;
import com.fentanix.eforms.core.templatemodel.Box;
import com.fentanix.eforms.core.templatemodel.Button;
import com.fentanix.eforms.core.templatemodel.ColorSetting;
import com.fentanix.eforms.core.templatemodel.Fill;
import com.fentanix.eforms.core.templatemodel.FormPropertyType;
import com.fentanix.eforms.core.templatemodel.Line;
import com.fentanix.eforms.core.templatemodel.Oval;
import com.fentanix.eforms.core.templatemodel.PenSettings;
import com.fentanix.eforms.core.templatemodel.Picture;
import com.fentanix.eforms.core.templatemodel.Polygon;
import com.fentanix.eforms.core.templatemodel.Rect;
import com.fentanix.eforms.core.templatemodel.Rounding;
import com.fentanix.eforms.core.templatemodel.Style;
import com.fentanix.eforms.core.templatemodel.TemplateCell;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.templatemodel.TemplatePage;
import com.fentanix.eforms.core.templatemodel.TemplateTable;
import com.fentanix.eforms.core.templatemodel.TemplateTableData;
import com.fentanix.eforms.core.templatemodel.Text;
import com.fentanix.eforms.core.templatemodel.formatters.SignatureFormatter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Abstract class allowing form objects to render themselves into a java.awt.Graphics2D context.
 * 
 */

public abstract class GraphicRendererImpl extends RendererImpl {

    /**
     * Constructor without a form.
     */
    public GraphicRendererImpl() {

        // Chains to the form constructor with null; prepareJob and finalizeJob call methods on
        // form directly, so a form has to be in place before a job runs.
        this(null);

    }

    /**
     * Constructor that initializes the form to the parameter specified.
     * 
     * @param form
     *            the form to set on this class
     */
    public GraphicRendererImpl(FormImpl form) {

        // RendererImpl keeps the form; this class reads it through the inherited form field in
        // prepareJob, finalizeJob and the cell and table data methods.
        super(form);

    }

    /**
     * Gets the ContentParameters currently set on this RendererImpl.
     * 
     * @return the contentParams
     */
    public ContentParameters getContentParameters() {

        // Stays null until a caller sets it or render runs, because the field starts as null.
        return contentParams;

    }

    /**
     * Sets the ContentParameters used during rendering.
     */
    public void setContentParameters(ContentParameters contentParameters) {

        // Null is accepted here; render replaces a null value with a default ContentParameters
        // before the job starts.
        this.contentParams = contentParameters;

    }

    /**
     * Defaults content parameters to a new ContentParameters if not set.
     * 
     * @param responseBuilder
     *            the builder passed on to the superclass
     */
    public void render(ResponseBuilder responseBuilder) {

        // Every render method reads contentParams without a null check (isIncludeTemplate,
        // isIncludeData, shouldRender), so a default instance has to exist before the superclass
        // begins drawing.
        if (contentParams == null) {
            contentParams = new ContentParameters();
        }

        // The default has to be installed before this call, since the superclass render is where
        // drawing starts.
        super.render(responseBuilder);

    }

    /**
     * In addition to the operations performed by the superclass it creates a Graphics2D for off screen rendering and
     * prepares a GraphicPageSet for use.
     */
    protected void prepareJob() {

        // do superclass initializations first
        super.prepareJob();

        // create the off screen graphics sized to the template default
        int pageWidth = (int) convertDimension(template.getDefaultWidth());
        // Template sizes are truncated to whole pixels; for example a default width of 9792 units
        // at 72 dpi gives 9792 * 72 / 1152 = 612 pixels.
        int pageHeight = (int) convertDimension(template.getDefaultHeight());
        // The indexed image serves only as a source of an off screen Graphics2D for measuring and
        // drawing; its pixels are not read anywhere in this class.
        BufferedImage image = new BufferedImage(pageWidth, pageHeight, BufferedImage.TYPE_BYTE_INDEXED);
        initialGraphics = image.createGraphics();
        // Needs template, which super.prepareJob has to set up first, because setCurrentGraphics
        // paints the whole page with the template paper color.
        setCurrentGraphics(initialGraphics, pageWidth, pageHeight);

        // create a GraphicPageSet for use during this job
        pageSet = new GraphicPageSet(form, this);

        // retrieve the currently selected page and cell, if any
        currentCell = (CellImpl) form.getCurrentCell();
        // The selected cell and page are captured so that finalizeJob can put them back after
        // printing changes the form state.
        currentPage = (PageImpl) form.getCurrentPage();

        // set the Printing property to true
        form.getFormProperty(FormPropertyType.Printing).setValue(new ValueImpl(true));
        // Depends on pageSet created just above; the printed page count is the number of entries
        // in its overflow list.
        form.getFormProperty(FormPropertyType.PrintedPageCount).setValue(new ValueImpl(pageSet.getPagePartOverflowList().size()));
        // Recalculating after setting Printing and PrintedPageCount lets form formulas see the
        // printing state before any object is drawn.
        form.recalculate();

    }

    /**
     * Restores the Designer selections and disposes the Graphics2D initialized in prepareJob(...).
     */
    protected void finalizeJob() {

        // restore the member variables to their original settings
        form.getFormProperty(FormPropertyType.OverflowPage).setValue(new ValueImpl(0.0));
        // OverflowPage, PrintedPage and PrintedPageCount go back to 0 and Printing to false, and
        // recalculate then brings the form's computed values back to their non-printing state.
        form.getFormProperty(FormPropertyType.PrintedPage).setValue(new ValueImpl(0.0));
        form.getFormProperty(FormPropertyType.PrintedPageCount).setValue(new ValueImpl(0.0));
        form.getFormProperty(FormPropertyType.Printing).setValue(new ValueImpl(false));
        form.recalculate();
        // The selection is restored only when prepareJob found a current page; the cell is put
        // back together with it even when it was null.
        if (currentPage != null) {
            form.setCurrentPage(currentPage);
            form.setCurrentCell(currentCell);
        }

        // Drops the page set so it cannot be used after the job; getPageSet returns null from here
        // on.
        pageSet = null;

        // initialGraphics is null if prepareJob did not complete, so dispose is guarded.
        if (initialGraphics != null) {
            initialGraphics.dispose();
        }

        initialGraphics = null;

        // Superclass cleanup runs last, after the form state has been restored and the graphics
        // released.
        super.finalizeJob();

    }

    /**
     * In addition to the operations performed by the superclass, this method renders the master page if one exists.
     */
    protected void renderPage(TemplatePage templatePage) {

        // if there is a master page assigned then render it first
        if (templatePage.getMasterPage() != null) {
            // The master page is drawn first so that the page's own objects paint over it; calling
            // super.renderPage skips this override, so a master page's own master page is not
            // drawn.
            super.renderPage(templatePage.getMasterPage());
        }

        // let the superclass render the actual page
        super.renderPage(templatePage);

    }

    /**
     * Returns the PageSet that is used to manage the pages contained in the current form.
     * 
     * @return an instance of PageSet that manages pages during probe and rendering operations
     */
    protected IPageSet getPageSet() {

        // Null outside a job: it is set in prepareJob and cleared in finalizeJob.
        return pageSet;

    }

    /**
     * Prepares the passed Graphics2D for rendering: sets the rendering hints and fills the passed width and height
     * region with the paper color set for the template.
     * 
     * @param g2d
     *            the Graphics2D that will become the current object for all drawing operations
     * @param width
     *            the width of the rectangle to clear
     * @param height
     *            the height of the rectangle to clear
     */
    protected void setCurrentGraphics(Graphics2D g2d, int width, int height) {

        // Hints favour speed and turn text antialiasing off, while fractional metrics stay on so
        // that the string widths measured with getStringBounds are not rounded to whole pixels.
        renderingHints = new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        renderingHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        renderingHints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
        renderingHints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

        // Becomes the target of every later draw call; the PDF graphics class check in
        // renderTextBlock shows that this target can be something other than the off screen image.
        currentGraphics = g2d;
        currentGraphics.setRenderingHints(renderingHints);
        // Filling the whole width by height region with the paper color clears anything drawn
        // there before.
        currentGraphics.setPaint(template.getPaperColor().toColor());
        currentGraphics.fillRect(0, 0, width, height);

    }

    /**
     * Returns the Graphics2D that is to be used for all subsequent drawing operations.
     * 
     * @return The Graphics2D that is to be used for all subsequent drawing operations.
     */
    public Graphics2D getGraphics() {

        return currentGraphics;

    }

    /**
     * This method implements the kind of rendering necessary to draw a Box on a java.awt.Graphics2D.
     * 
     * @param box
     *            The Box to render
     */
    public void renderBox(Box box) {

        // Both template inclusion and the object's print check must pass; the fill is done before
        // the outline so the pen strokes lie on top of it.
        if (contentParams.isIncludeTemplate() && shouldRender(box)) {
            if (!box.getFill().isTransparent()) {
                fillRect(box.getBounds(), box.getFill());
            }

            if (!box.getPen().isTransparent()) {
                // The box itself is passed as the source of side flags, so only the sides it
                // enables are stroked.
                drawRect(box.getBounds(), box.getPen(), box);
            }
        }

    }

    /**
     * Strokes the outline of rect with pen, drawing only the sides whose flags are set on boxAux.
     * For "double", "doubleThickBottom" and "doubleThickTop" the rect is shrunk in place twice,
     * and for the thick types the pen width is multiplied or divided by 2 twice. rect and pen are
     * set back to their original values before return.
     */
    public void drawRect(Rect rect, PenSettings pen, Box boxAux) {

        // The originals are saved because the double line types shrink rect and change the pen
        // width in place before recursing; both are restored at the end.
        String lineType = pen.getLineType();
        int savedX = rect.getX();
        int savedY = rect.getY();
        int savedWidth = rect.getWidth();
        int savedHeight = rect.getHeight();
        int savedPenWidth = pen.getWidth();
        float ulRad = 0;
        float urRad = 0;
        float llRad = 0;
        float lrRad = 0;
        // counter counts the nested calls made by the double line types: the outer call runs at 0
        // and the inner outline at 1; the third-level call the inner one makes skips drawing, so
        // exactly two outlines are drawn.
        if (counter <= 1) {

            // Edges are converted to pixels; for example x = 1152 at 144 dpi gives 144 pixels.
            float left = convertDimension(rect.getX());
            float top = convertDimension(rect.getY());
            float right = convertDimension(rect.getX() + rect.getWidth());
            float bottom = convertDimension(rect.getY() + rect.getHeight());

            Rounding rounding = rect.getRounding();
            if (rounding != null && !rounding.getAllCornersSquare()) {

                // Each corner radius is capped at half of the shorter side so opposite corners
                // cannot overlap; a 100 by 40 pixel box caps every radius at 20 pixels.
                float maxRadiusX = (right - left) / 2f;
                float maxRadiusY = (bottom - top) / 2f;
                float maxRadius = Math.min(maxRadiusX, maxRadiusY);

                if (rounding.getTopLeft() != 0) {
                    // The rounding value is halved before conversion, so a top left rounding of
                    // 576 units becomes 288 units, which is 18 pixels at 72 dpi.
                    ulRad = Math.min(convertDimension(rounding.getTopLeft() / 2), maxRadius);
                }

                if (rounding.getTopRight() != 0) {
                    urRad = Math.min(convertDimension(rounding.getTopRight() / 2), maxRadius);
                }

                if (rounding.getBottomLeft() != 0) {
                    llRad = Math.min(convertDimension(rounding.getBottomLeft() / 2), maxRadius);
                }

                if (rounding.getBottomRight() != 0) {
                    lrRad = Math.min(convertDimension(rounding.getBottomRight() / 2), maxRadius);
                }
            }

            // Square caps carry each side half a pen width past its end, so sides that meet at a
            // square corner leave no notch.
            BasicStroke basicStroke = makePen(pen, BasicStroke.CAP_SQUARE);
            currentGraphics.setStroke(basicStroke);

            // Each side starts with its own moveTo, so a side whose flag is off leaves a gap,
            // while a corner curve is appended whenever its radius is positive, whatever the side
            // flags say.
            GeneralPath gp = new GeneralPath();
            if (boxAux.isSideTop()) {
                gp.moveTo(left + ulRad, top);
                gp.lineTo(right - urRad, top);
            }

            if (urRad > 0) {
                // A quadratic curve whose control point sits on the true corner approximates the
                // rounded corner, from the end of the top side to the start of the right side.
                gp.append(new QuadCurve2D.Float(right - urRad, top, right, top, right, top + urRad), false);
            }

            if (boxAux.isSideRight()) {
                gp.moveTo(right, top + urRad);
                gp.lineTo(right, bottom - lrRad);
            }

            if (lrRad > 0) {
                gp.append(new QuadCurve2D.Float(right, bottom - lrRad, right, bottom, right - lrRad, bottom), false);
            }

            if (boxAux.isSideBottom()) {
                gp.moveTo(right - lrRad, bottom);
                gp.lineTo(left + llRad, bottom);
            }

            if (llRad > 0) {
                gp.append(new QuadCurve2D.Float(left + llRad, bottom, left, bottom, left, bottom - llRad), false);
            }

            if (boxAux.isSideLeft()) {
                gp.moveTo(left, bottom - llRad);
                gp.lineTo(left, top + ulRad);
            }

            if (ulRad > 0) {
                gp.append(new QuadCurve2D.Float(left, top + ulRad, left, top, left + ulRad, top), false);
            }

            // The pen color is set after the stroke, just before the single draw of the whole
            // path.
            currentGraphics.setColor(pen.getColor().toColor());
            currentGraphics.draw(gp);

            // For "double" the inner outline is inset by twice the pen width on each side: with
            // pen width 10 the rect moves by 20 and shrinks by 40 in each direction.
            if ("double".compareTo(lineType) == 0) {

                counter++;
                rect.setX(rect.getX() + (pen.getWidth() * 2));
                rect.setY(rect.getY() + (pen.getWidth() * 2));
                rect.setWidth(rect.getWidth() - (pen.getWidth() * 4));
                rect.setHeight(rect.getHeight() - (pen.getWidth() * 4));
                drawRect(rect, pen, boxAux);

            }

            // For "doubleThickBottom" the inset is 2.5 pen widths truncated to int and the inner
            // pen is doubled: pen width 10 gives an inset of 25, a size reduction of 50 and an
            // inner pen width of 20.
            if ("doubleThickBottom".compareTo(lineType) == 0) {
                counter++;
                rect.setX(rect.getX() + (int) (pen.getWidth() * 2.5));
                rect.setY(rect.getY() + (int) (pen.getWidth() * 2.5));
                rect.setWidth(rect.getWidth() - (pen.getWidth() * 5));
                rect.setHeight(rect.getHeight() - (pen.getWidth() * 5));
                pen.setWidth(pen.getWidth() * 2);
                drawRect(rect, pen, boxAux);

            }

            // For "doubleThickTop" the inset is 1.75 pen widths and the inner pen is halved by
            // integer division: pen width 10 gives an inset of 17, a size reduction of 35 and an
            // inner pen width of 5.
            if ("doubleThickTop".compareTo(lineType) == 0) {
                counter++;
                rect.setX(rect.getX() + (int) (pen.getWidth() * 1.75));
                rect.setY(rect.getY() + (int) (pen.getWidth() * 1.75));
                rect.setWidth(rect.getWidth() - (int) (pen.getWidth() * 3.5));
                rect.setHeight(rect.getHeight() - (int) (pen.getWidth() * 3.5));
                pen.setWidth(pen.getWidth() / 2);
                drawRect(rect, pen, boxAux);
            }
        }
        // Every level resets counter and restores the values it received, so after the outermost
        // call the Box geometry and pen width are exactly as they were before.
        counter = 0;
        rect.setX(savedX);
        rect.setY(savedY);
        rect.setWidth(savedWidth);
        rect.setHeight(savedHeight);
        pen.setWidth(savedPenWidth);

    }

    /**
     * Draws the passed Rect on the Graphics2D using the details specified in the <code>Fill</code>.
     * 
     * @param rect
     *            the Rect to render
     * @param fill
     *            the <code>Fill</code> to use
     */
    public void fillRect(Rect rect, Fill fill) {

        // Corner radii are computed as in drawRect, but here the curves are connected to the path
        // and the path is closed so that it forms one fillable shape.
        float ulRad = 0;
        float urRad = 0;
        float llRad = 0;
        float lrRad = 0;
        float left = convertDimension(rect.getX());
        float top = convertDimension(rect.getY());
        float right = convertDimension(rect.getX() + rect.getWidth());
        float bottom = convertDimension(rect.getY() + rect.getHeight());

        Rounding rounding = rect.getRounding();
        if (rounding != null && !rounding.getAllCornersSquare()) {

            float maxRadiusX = (right - left) / 2f;
            float maxRadiusY = (bottom - top) / 2f;
            float maxRadius = Math.min(maxRadiusX, maxRadiusY);

            if (rounding.getTopLeft() != 0) {
                ulRad = Math.min(convertDimension(rounding.getTopLeft() / 2), maxRadius);
            }

            if (rounding.getTopRight() != 0) {
                urRad = Math.min(convertDimension(rounding.getTopRight() / 2), maxRadius);
            }

            if (rounding.getBottomLeft() != 0) {
                llRad = Math.min(convertDimension(rounding.getBottomLeft() / 2), maxRadius);
            }

            if (rounding.getBottomRight() != 0) {
                lrRad = Math.min(convertDimension(rounding.getBottomRight() / 2), maxRadius);
            }
        }

        // The outline starts just after the top left radius and runs clockwise: top, right,
        // bottom, left.
        GeneralPath gp = new GeneralPath();
        gp.moveTo(left + ulRad, top);
        gp.lineTo(right - urRad, top);
        if (urRad > 0) {
            gp.append(new QuadCurve2D.Float(right - urRad, top, right, top, right, top + urRad), true);
        }

        gp.lineTo(right, bottom - lrRad);
        if (lrRad > 0) {
            gp.append(new QuadCurve2D.Float(right, bottom - lrRad, right, bottom, right - lrRad, bottom), true);
        }

        gp.lineTo(left + llRad, bottom);
        if (llRad > 0) {
            gp.append(new QuadCurve2D.Float(left + llRad, bottom, left, bottom, left, bottom - llRad), true);
        }

        gp.lineTo(left, top + ulRad);
        if (ulRad > 0) {
            gp.append(new QuadCurve2D.Float(left, top + ulRad, left, top, left + ulRad, top), true);
        }

        // Closing the path joins the last point back to the start after the top left curve.
        gp.closePath();

        // Goes through setColorForFill, the single hook every fill in this class uses to set its
        // color.
        setColorForFill(fill.getColor().toColor());
        currentGraphics.fill(gp);

    }

    /**
     * This method implements the kind of rendering necessary to draw an Oval on a java.awt.Graphics2D.
     * 
     * @param oval
     *            The Oval to render
     */
    public void renderOval(Oval oval) {

        if (contentParams.isIncludeTemplate() && shouldRender(oval)) {
            // The oval's bounds become a pixel rectangle that both the fill and the outline use.
            Rectangle2D.Float rect = makeRect(oval.getBounds());
            if (!oval.getFill().isTransparent()) {
                setColorForFill(oval.getFill().getColor().toColor());
                currentGraphics.fill(new Ellipse2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight()));
            }

            if (!oval.getPen().isTransparent()) {
                BasicStroke pen = makePen(oval.getPen(), BasicStroke.CAP_BUTT);
                currentGraphics.setColor(oval.getPen().getColor().toColor());
                currentGraphics.setStroke(pen);
                // The outline ellipse is shrunk by the pen width so that a stroke centred on it
                // stays inside the bounds; a 100 pixel oval with a 4 pixel pen is stroked on a 96
                // pixel ellipse starting 2 pixels in.
                double inset = convertDimension(oval.getPen().getWidth());
                currentGraphics.draw(new Ellipse2D.Double(rect.getX() + inset / 2, rect.getY() + inset / 2, rect.getWidth() - inset,
                        rect.getHeight() - inset));
            }
        }

    }

    /**
     * This method implements the kind of rendering necessary to draw an Arc on a java.awt.Graphics2D.
     * 
     * @param arc
     *            The Arc to render
     */
    public void renderArc(Arc arc) {

        if (contentParams.isIncludeTemplate() && shouldRender(arc)) {
            Rectangle2D.Float bounds = makeRect(arc.getBounds());
            // Clipping to the arc's bounds leaves visible only the part of the full ellipse that
            // falls inside them, which is what draws the arc.
            currentGraphics.setClip(bounds);
            // The full ellipse is built on the arc's enclosure rectangle with the arc's pen and
            // fill, and the arc as its parent object.
            Oval oval = new Oval(arc, arc.getEnclosure(), arc.getPen(), arc.getFill());
            oval.render(this);
            // Setting the clip to null removes every clip, including any the graphics had before
            // this method ran.
            currentGraphics.setClip(null);
        }

    }

    /**
     * This method implements the kind of rendering necessary to draw a Polygon on a java.awt.Graphics2D.
     * 
     * @param polygon
     *            The Polygon to render
     */
    public void renderPolygon(Polygon polygon) {

        if (contentParams.isIncludeTemplate() && shouldRender(polygon)) {
            // Points are converted to pixels and then truncated to int, because fillPolygon and
            // drawPolygon take integer coordinates.
            Point2D.Float[] points = makePoints(polygon);
            int size = points.length;
            int[] xPoints = new int[size];
            int[] yPoints = new int[size];
            setXYPoints(xPoints, yPoints, points);

            // The fill is done before the outline so the pen stroke covers the fill's edge.
            if (!polygon.getFill().isTransparent()) {
                setColorForFill(polygon.getFill().getColor().toColor());
                currentGraphics.fillPolygon(xPoints, yPoints, size - 1); // the last point is left out
            }

            if (!polygon.getPen().isTransparent()) {
                BasicStroke pen = makePen(polygon.getPen(), BasicStroke.CAP_BUTT);
                currentGraphics.setColor(polygon.getPen().getColor().toColor());
                currentGraphics.setStroke(pen);
                currentGraphics.drawPolygon(xPoints, yPoints, size - 1); // the last point is left out
            }
        }

    }

    /**
     * This method implements the kind of rendering necessary to draw a Line on a java.awt.Graphics2D.
     * 
     * @param line
     *            The Line to render
     */
    public void renderLine(Line line) {

        if (contentParams.isIncludeTemplate() && shouldRender(line)) {
            // The line type selects plain, arrowed or double drawing; the dash pattern comes
            // separately from makePen.
            String lineType = line.getPen().getLineType();
            if (!line.getPen().isTransparent()) {
                // Coordinates come as two pairs, {x1, y1} and {x2, y2}, in template units.
                int[][] coords = line.getCoordinates();
                currentGraphics.setColor(line.getPen().getColor().toColor());
                BasicStroke basicPen = makePen(line.getPen(), BasicStroke.CAP_BUTT);
                currentGraphics.setStroke(basicPen);
                // Arrow types go to drawLineWithArrows, the three double types to drawDoubleLine,
                // and any other type is drawn as one straight segment.
                if ("startArrow".compareTo(lineType) == 0 || "endArrow".compareTo(lineType) == 0
                        || "bothArrows".compareTo(lineType) == 0) {
                    drawLineWithArrows(convertDimension(coords[0][0]), convertDimension(coords[0][1]), convertDimension(coords[1][0]),
                            convertDimension(coords[1][1]), lineType, basicPen);

                } else if ("double".compareTo(lineType) == 0 || "doubleThickBottom".compareTo(lineType) == 0
                        || "doubleThickTop".compareTo(lineType) == 0) {
                    drawDoubleLine(convertDimension(coords[0][0]), convertDimension(coords[0][1]), convertDimension(coords[1][0]),
                            convertDimension(coords[1][1]), lineType, basicPen);
                } else {
                    currentGraphics.draw(new Line2D.Float(convertDimension(coords[0][0]), convertDimension(coords[0][1]), convertDimension(coords[1][0]),
                            convertDimension(coords[1][1])));
                }
            }
        }

    }

    /**
     * Draws a line whose ends can carry filled wedge arrowheads; the wedge size depends on the pen
     * width in points, and the shaft is shortened so it stops at the arrowhead instead of crossing
     * its tip.
     */
    private void drawLineWithArrows(double x1, double y1, double x2, double y2, String lType, BasicStroke basicStroke) {

        // The stroke width is in pixels; dividing by resolution / 72 gives points, so 4.1667
        // pixels at 300 dpi is 1.0 point.
        float thick = basicStroke.getLineWidth();
        float widthInPoints = thick / (resolution / (float) 72);
        double baseDiameter = 0;
        // Only the exact widths 0.25, 0.5, 0.75, 1 and 2 points and any width of 4 points or more
        // choose a base diameter; any other width, such as 1.5 points, leaves it at 0, which gives
        // a zero-sized arrowhead and an unshortened shaft.
        if (widthInPoints == .25f) {
            baseDiameter = 35;
        } else if (widthInPoints == .5f) {
            baseDiameter = 20;
        } else if (widthInPoints == .75f) {
            baseDiameter = 13;
        } else if (widthInPoints == 1.0f) {
            baseDiameter = 10;
        } else if (widthInPoints == 2.0f) {
            baseDiameter = 6;
        } else if (widthInPoints >= 4f) {
            baseDiameter = 5;
        }

        // atan gives the slope angle between -90 and 90 degrees; a vertical line has dx = 0, and
        // the resulting infinite slope yields exactly 90 or -90.
        double dy = y2 - y1;
        double dx = x2 - x1;
        double slope = dy / dx;
        double radians = Math.atan(slope);
        double degrees = Math.toDegrees(radians);

        // The angle is mapped to 0 to 360 degrees counterclockwise as seen on screen, where y
        // grows downward: from (0,10) to (10,0) the slope is -1, giving -45 and then 45; from
        // (10,10) to (0,0) it gives 45 and then 135.
        if (degrees <= 0 && x1 <= x2 && y1 >= y2) {
            degrees = Math.abs(degrees);
        } else if (degrees >= 0 && x1 >= x2 && y1 >= y2) {
            degrees = 180 - degrees;
        } else if (degrees <= 0 && x1 >= x2 && y1 <= y2) {
            degrees = 180 + Math.abs(degrees);
        } else if (degrees >= 0 && x1 <= x2 && y1 <= y2) {
            degrees = 360 - degrees;
        }

        // The pie wedge spans 40 degrees centred on the direction pointing back along the line
        // (degrees + 180), so its tip sits on the end point; a line running right gets a wedge
        // from 160 to 200 degrees.
        double arcStartAngle = degrees + 160;
        // The diameter grows with half the stroke width divided by sin 20 degrees; a 1 point pen
        // at 72 dpi gives 0.5 / 0.342 * 10, about 14.6 pixels.
        double arcDiameter = (thick / 2.0) / Math.sin(Math.toRadians(20)) * baseDiameter;

        float dashThick = 0.25f;
        float[] dash = { 410f, 0f };
        BasicStroke bs2 = new BasicStroke(dashThick, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, dash, (float) 0.0);
        currentGraphics.setStroke(bs2);

        if ("endArrow".compareTo(lType) == 0 || "bothArrows".compareTo(lType) == 0) {
            // The end arrowhead's pie is centred on the end point (x2, y2).
            currentGraphics.fill(new Arc2D.Double(x2 - arcDiameter / 2, y2 - arcDiameter / 2, arcDiameter, arcDiameter, arcStartAngle, 40, Arc2D.PIE));
        }
        if ("startArrow".compareTo(lType) == 0 || "bothArrows".compareTo(lType) == 0) {
            // The start arrowhead adds 180 degrees so the wedge points back toward the start
            // point.
            currentGraphics
                    .fill(new Arc2D.Double(x1 - arcDiameter / 2, y1 - arcDiameter / 2, arcDiameter, arcDiameter, arcStartAngle + 180, 40, Arc2D.PIE));
        }

        // The shaft is pulled back by the wedge radius along the line direction; y uses the
        // opposite sign because screen y grows downward, so a line running right with a 14.6 pixel
        // diameter ends at x2 - 7.3.
        double offsetX = (arcDiameter / 2) * Math.cos(Math.toRadians(degrees));
        double offsetY = (arcDiameter / 2) * Math.sin(Math.toRadians(degrees));

        // The caller's stroke is restored for the shaft, so it keeps the dash pattern and width
        // from makePen.
        currentGraphics.setStroke(basicStroke);

        if ("endArrow".compareTo(lType) == 0) {
            currentGraphics.draw(new Line2D.Double(x1, y1, x2 + -1 * offsetX, y2 + offsetY));
        }
        if ("startArrow".compareTo(lType) == 0) {
            currentGraphics.draw(new Line2D.Double(x1 + offsetX, y1 + -1 * offsetY, x2, y2));
        }
        if ("bothArrows".compareTo(lType) == 0) {
            currentGraphics.draw(new Line2D.Double(x1 + offsetX, y1 + -1 * offsetY, x2 + -1 * offsetX, y2 + offsetY));
        }

    }

    /**
     * Draws two parallel lines offset perpendicular to the segment, taking their thicknesses from
     * the line type and the pen width.
     */
    private void drawDoubleLine(double x1, double y1, double x2, double y2, String lineType, BasicStroke stroke) {
        // The other stroke attributes are copied so both lines keep the original cap, join, miter
        // limit and dash pattern, and only their width changes.
        float width = stroke.getLineWidth();
        int cap = stroke.getEndCap();
        int join = stroke.getLineJoin();
        float miterLimit = stroke.getMiterLimit();
        float[] dashArray = stroke.getDashArray();
        float dashPhase = stroke.getDashPhase();

        double dy = y2 - y1;
        double dx = x2 - x1;
        double slope = dy / dx;
        double radians = Math.atan(slope);
        double degrees = Math.toDegrees(radians);

        // Same angle normalisation as in drawLineWithArrows: counterclockwise degrees from 0 to
        // 360 as seen on screen.
        if (degrees <= 0 && x1 <= x2 && y1 >= y2) {
            degrees = Math.abs(degrees);
        } else if (degrees >= 0 && x1 >= x2 && y1 >= y2) {
            degrees = 180 - degrees;
        } else if (degrees <= 0 && x1 >= x2 && y1 <= y2) {
            degrees = 180 + Math.abs(degrees);
        } else if (degrees >= 0 && x1 <= x2 && y1 <= y2) {
            degrees = 360 - degrees;
        }

        float size = 0;
        float topWidth = 0;
        float bottomWidth = 0;
        if ("double".compareTo(lineType) == 0) {
            size = width * 3;
            topWidth = size * (float) .33;
            bottomWidth = size * (float) .33;
        } else {
            size = width * (float) 3.5;
            topWidth = size * (float) .29;
            bottomWidth = size * (float) .57;
        }

        // The centre lines are the band width minus half of each line's width apart: for "double"
        // with pen width 2 that is 6 - 0.99 - 0.99 = 4.02 pixels.
        double distance = size - topWidth / 2 - bottomWidth / 2;
        // The offset is perpendicular to the line: a horizontal line (0 degrees) puts the second
        // line directly below it, and an upward vertical line (90 degrees) puts it to the right.
        double offsetX = distance * Math.sin(Math.toRadians(degrees));
        double offsetY = distance * Math.cos(Math.toRadians(degrees));

        // "double" draws two thin lines; "doubleThickBottom" draws the thin line at the original
        // position and the thick one at the offset; "doubleThickTop" does the reverse.
        if ("double".compareTo(lineType) == 0) {
            BasicStroke bs = new BasicStroke(topWidth, cap, join, miterLimit, dashArray, dashPhase);
            currentGraphics.setStroke(bs);
            currentGraphics.draw(new Line2D.Double(x1, y1, x2, y2));
            currentGraphics.draw(new Line2D.Double(x1 + offsetX, y1 + offsetY, x2 + offsetX, y2 + offsetY));

        } else if ("doubleThickBottom".compareTo(lineType) == 0) {
            BasicStroke bs = new BasicStroke(topWidth, cap, join, miterLimit, dashArray, dashPhase);
            currentGraphics.setStroke(bs);
            currentGraphics.draw(new Line2D.Double(x1, y1, x2, y2));
            BasicStroke bs2 = new BasicStroke(bottomWidth, cap, join, miterLimit, dashArray, dashPhase);
            currentGraphics.setStroke(bs2);
            currentGraphics.draw(new Line2D.Double(x1 + offsetX, y1 + offsetY, x2 + offsetX, y2 + offsetY));

        } else if ("doubleThickTop".compareTo(lineType) == 0) {
            BasicStroke bs = new BasicStroke(bottomWidth, cap, join, miterLimit, dashArray, dashPhase);
            currentGraphics.setStroke(bs);
            currentGraphics.draw(new Line2D.Double(x1, y1, x2, y2));
            BasicStroke bs2 = new BasicStroke(topWidth, cap, join, miterLimit, dashArray, dashPhase);
            currentGraphics.setStroke(bs2);
            currentGraphics.draw(new Line2D.Double(x1 + offsetX, y1 + offsetY, x2 + offsetX, y2 + offsetY));
        }
    }

    /**
     * This method implements the kind of rendering necessary to draw a Picture on a java.awt.Graphics2D.
     * 
     * @param picture
     *            The Picture to render
     */
    public void renderPicture(Picture picture) {

        if (contentParams.isIncludeTemplate() && shouldRender(picture)) {
            // Image bytes are taken in this order: the referenced file, then the low resolution
            // content, then the web content.
            byte[] imageData = null;
            String contentType = "";
            // The reference is tried only when a reference URL is set; a null result from
            // resolveReference leaves imageData null.
            if (picture.getRefURL().length() > 0) {
                // First choice - resolve the reference
                File file = picture.resolveReference();
                if (file != null) {
                    imageData = file.getContent();
                    contentType = file.getContentType();
                }
            }

            // If the reference gave bytes of an unsupported type and the low resolution content
            // cannot be used, imageData keeps the reference bytes, because the web content is
            // taken only when imageData is still null.
            if (imageData == null || !picture.isSupportedFormat(contentType)) {
                // Second choice - Low res data
                if (picture.getLowResContent().length > 0 && picture.isSupportedFormat(picture.getFormatStr())) {
                    imageData = picture.getLowResContent();
                }

                // Third choice - Web data
                if (imageData == null && picture.getWebContent().length > 0) {
                    imageData = picture.getWebContent();
                }
            }

            // With no bytes from any source, a broken link placeholder is drawn in the picture's
            // bounds.
            if (imageData != null) {
                renderUnknownPicture(imageData, picture.getBounds(), picture.getRotation());
            } else {
                renderBrokenLinkImage(picture.getBounds(), picture.getRotation());
            }
        }
    }

    /**
     * Decodes the bytes with the AWT toolkit, waits until loading ends, then stretches the image
     * onto the bounds, rotating it for the four negative quarter turns; an image whose size cannot
     * be read gets the broken link placeholder instead.
     */
    protected void renderUnknownPicture(byte[] byteArray, Rect bounds, int rotation) {

        // createImage loads asynchronously, so the MediaTracker below waits until the size can be
        // read.
        Image image = Toolkit.getDefaultToolkit().createImage(byteArray);

        // MediaTracker needs a component; a new, unshown Container serves only that purpose.
        MediaTracker tracker = new MediaTracker(new Container());
        tracker.addImage(image, 0);
        try {
            tracker.waitForID(0);
        } catch (InterruptedException e) {
            // An interrupt while waiting is wrapped in a FormException of type ChainedException.
            throw new FormException(FormExceptionType.ChainedException, null, e);
        }

        double x = convertDimension(bounds.getX());
        double y = convertDimension(bounds.getY());
        double width = convertDimension(bounds.getWidth());
        double height = convertDimension(bounds.getHeight());
        double imageWidth = image.getWidth(null);
        double imageHeight = image.getHeight(null);

        // Width or height -1 means the image could not be loaded or decoded, so the placeholder is
        // drawn instead.
        if (imageWidth == -1 || imageHeight == -1) {
            renderBrokenLinkImage(bounds, rotation);
            return;
        }

        // For quarter turns the image's width and height are swapped so that scaling maps the
        // turned image onto the bounds.
        if (Math.abs(rotation) == 90 || Math.abs(rotation) == 270) {
            double swap = imageWidth;
            imageWidth = imageHeight;
            imageHeight = swap;
        }
        AffineTransform originalTransform = currentGraphics.getTransform();
        AffineTransform at = new AffineTransform(originalTransform);

        // Unrotated images are stretched to fill the bounds exactly, without keeping their aspect
        // ratio: a 200 by 100 image in a 100 by 100 pixel box is scaled by 0.5 and 1.
        if (rotation == 0) {
            at.translate(x, y);
            at.scale((width / imageWidth), (height / imageHeight));
        }
        // The rotation is applied before the translation, so the translation is in rotated axes;
        // for -90 a point (u, v) of the scaled image lands at (x + v, y + height - u), which
        // exactly fills the bounds.
        if (rotation == -90) {
            at.rotate(Math.toRadians(rotation));
            at.translate(-1 * (y + height), x);
            at.scale((height / imageHeight), (width / imageWidth));
        }
        // Only rotations 0, -90, -180 and -270 set a placement; any other value, including 90,
        // leaves the transform unchanged and draws the image unscaled at the graphics origin.
        if (rotation == -180) {
            at.rotate(Math.toRadians(rotation));
            at.translate(-1 * (x + width), -1 * (y + height));
            at.scale((width / imageWidth), (height / imageHeight));
        }
        if (rotation == -270) {
            at.rotate(Math.toRadians(rotation));
            at.translate(y, -1 * (x + width));
            at.scale((height / imageHeight), (width / imageWidth));
        }
        // The original transform is restored after drawing so that later objects are not rotated
        // or scaled.
        currentGraphics.setTransform(at);
        currentGraphics.drawImage(image, 0, 0, null);
        currentGraphics.setTransform(originalTransform);

    }

    /**
     * Draws a fixed-size broken image icon near the top left corner of the bounds: a gray line
     * along the top and left edges, a small framed page with a shadow, and a red X.
     */
    protected void renderBrokenLinkImage(Rect bounds, int rotation) {

        // Coordinates stay in template units here and are converted line by line.
        int x = bounds.getX();
        int y = bounds.getY();

        int width = bounds.getWidth();
        int height = bounds.getHeight();

        Color gray = new Color(172, 168, 155);
        currentGraphics.setColor(gray);
        // A dash of 1000 with a gap of 0 draws a solid line; the same pattern is used for solid
        // pens in makePen.
        float[] dash = { 1000f, 0f };
        BasicStroke thinLine = new BasicStroke(.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, (float) 0.0);
        currentGraphics.setStroke(thinLine);

        // draw L
        currentGraphics.draw(new Line2D.Float(convertDimension(x), convertDimension(y), convertDimension(x + width), convertDimension(y)));
        currentGraphics.draw(new Line2D.Float(convertDimension(x), convertDimension(y), convertDimension(x), convertDimension(y + height)));

        // The icon sits 100 units in from the bounds corner, which is 6.25 pixels at 72 dpi, and
        // its frame is 160 by 185 units whatever the size of the bounds.
        x = x + 100;
        y = y + 100; // draw box inside bounding box
        int w = 160;
        int h = 185;
        currentGraphics.setColor(Color.black);
        // Only the bottom and right edges of the outer frame are drawn, in black.
        currentGraphics.draw(new Line2D.Float(convertDimension(x), convertDimension(y + h), convertDimension(x + w), convertDimension(y + h)));
        currentGraphics.draw(new Line2D.Float(convertDimension(x + w), convertDimension(y), convertDimension(x + w), convertDimension(y + h)));
        // shadow

        int uLx = x;
        int uLy = y; // upper left
        // The inner page is 150 by 165 units; its bottom and right edges are light gray and its
        // top and left edges a darker gray.
        int lRx = x + 150;
        int lRy = y + 165; // lower right
        Color shadow = new Color(192, 192, 192);
        currentGraphics.setColor(shadow);
        currentGraphics.draw(new Line2D.Float(convertDimension(uLx), convertDimension(lRy), convertDimension(lRx), convertDimension(lRy)));
        currentGraphics.draw(new Line2D.Float(convertDimension(lRx), convertDimension(uLy), convertDimension(lRx), convertDimension(lRy)));
        // paper

        Color paper = new Color(128, 128, 128);
        currentGraphics.setColor(paper);
        currentGraphics.draw(new Line2D.Float(convertDimension(uLx), convertDimension(uLy), convertDimension(uLx), convertDimension(lRy)));
        currentGraphics.draw(new Line2D.Float(convertDimension(uLx), convertDimension(uLy), convertDimension(lRx), convertDimension(uLy)));
        // Red X
        Color red = new Color(255, 0, 0);
        currentGraphics.setColor(red);
        currentGraphics.setStroke(thinLine);

        // The red X spans 70 by 70 units, starting 50 units right and 60 units down from the icon
        // corner.
        int crossLeft = x + 50;
        int crossTop = y + 60;
        int crossRight = crossLeft + 70;
        int crossBottom = crossTop + 70;
        currentGraphics.draw(new Line2D.Float(convertDimension(crossLeft), convertDimension(crossTop), convertDimension(crossRight), convertDimension(crossBottom)));
        currentGraphics.draw(new Line2D.Float(convertDimension(crossRight), convertDimension(crossTop), convertDimension(crossLeft), convertDimension(crossBottom)));

    }

    /**
     * Loads a cell picture and scales it to fit inside the bounds while keeping its aspect ratio,
     * then positions it in the bounds according to the cell's data alignment.
     */
    private void renderCellPicture(byte[] byteArray, Rect bounds, Alignment alignment) {
        Image image = Toolkit.getDefaultToolkit().createImage(byteArray);

        MediaTracker tracker = new MediaTracker(new Container());
        tracker.addImage(image, 0);
        try {
            tracker.waitForID(0);
        } catch (InterruptedException e) {
            throw new FormException(FormExceptionType.ChainedException, null, e);
        }

        double x = convertDimension(bounds.getX());
        double y = convertDimension(bounds.getY());
        double width = convertDimension(bounds.getWidth());
        double height = convertDimension(bounds.getHeight());
        double imageWidth = image.getWidth(null);
        double imageHeight = image.getHeight(null);

        // An image whose size cannot be read is replaced by the broken link placeholder, drawn
        // unrotated.
        if (imageWidth == -1 || imageHeight == -1) {
            renderBrokenLinkImage(bounds, 0);
            return;
        }

        AffineTransform originalTransform = currentGraphics.getTransform();
        AffineTransform at = new AffineTransform(originalTransform);

        // First establish if the width or the height of the image exceeds the bounds, as it might be too big
        double scaleFactor;
        double scaledWidth;
        double scaledHeight;

        // The image is first scaled to the bounds width and scaled down further if the height then
        // overflows: 400 by 200 into 100 by 100 pixels gives 0.25 (100 by 50), and 200 by 400
        // gives 0.5, then 0.5 * 100 / 200 = 0.25 (50 by 100).
        scaleFactor = width / imageWidth;
        scaledHeight = imageHeight * scaleFactor;
        if (scaledHeight > height) {
            scaleFactor = scaleFactor * height / scaledHeight;
        }
        scaledHeight = imageHeight * scaleFactor;
        scaledWidth = imageWidth * scaleFactor;

        // Horizontal codes 0, 1 and 2 mean left, centre and right, and vertical codes mean top,
        // middle and bottom; a pair outside these nine adds no translation, so the scaled image is
        // drawn at the graphics origin.
        if (alignment.getHorizontalAlign() == 0 && alignment.getVerticalAlign() == 0) {
            // top left
            at.translate(x, y);
        } else {
            if (alignment.getHorizontalAlign() == 1 && alignment.getVerticalAlign() == 0) {
                // top center
                at.translate(x + (width - scaledWidth) / 2, y);
            } else {
                if (alignment.getHorizontalAlign() == 2 && alignment.getVerticalAlign() == 0) {
                    // top right
                    at.translate(x + width - scaledWidth, y);
                } else {
                    if (alignment.getHorizontalAlign() == 0 && alignment.getVerticalAlign() == 1) {
                        // middle left
                        at.translate(x, y + (height - scaledHeight) / 2);
                    } else {
                        if (alignment.getHorizontalAlign() == 1 && alignment.getVerticalAlign() == 1) {
                            // middle center
                            at.translate(x + (width - scaledWidth) / 2, y + (height - scaledHeight) / 2);
                        } else {
                            if (alignment.getHorizontalAlign() == 2 && alignment.getVerticalAlign() == 1) {
                                // middle right
                                at.translate(x + width - scaledWidth, y + (height - scaledHeight) / 2);
                            } else {
                                if (alignment.getHorizontalAlign() == 0 && alignment.getVerticalAlign() == 2) {
                                    // bottom left
                                    at.translate(x, y + height - scaledHeight);
                                } else {
                                    if (alignment.getHorizontalAlign() == 1 && alignment.getVerticalAlign() == 2) {
                                        // bottom center
                                        at.translate(x + (width - scaledWidth) / 2, y + height - scaledHeight);
                                    } else {
                                        if (alignment.getHorizontalAlign() == 2 && alignment.getVerticalAlign() == 2) {
                                            // bottom right
                                            at.translate(x + width - scaledWidth, y + height - scaledHeight);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Scaling is applied after the translation, so the alignment offsets are in unscaled
        // pixels and only the image itself is scaled.
        at.scale(scaleFactor, scaleFactor);

        currentGraphics.setTransform(at);
        currentGraphics.drawImage(image, 0, 0, null);
        currentGraphics.setTransform(originalTransform);

    }

    /**
     * Draws a signature image fitted inside the bounds with its aspect ratio kept and centred both
     * ways; unlike the cell picture path there is no check for an unreadable image size.
     */
    private void renderSignaturePicture(byte[] byteArray, Rect bounds) {

        Image image = Toolkit.getDefaultToolkit().createImage(byteArray);

        MediaTracker tracker = new MediaTracker(new Container());
        tracker.addImage(image, 0);
        try {
            tracker.waitForID(0);
        } catch (InterruptedException e) {
            throw new FormException(FormExceptionType.ChainedException, null, e);
        }

        double x = convertDimension(bounds.getX());
        double y = convertDimension(bounds.getY());
        double width = convertDimension(bounds.getWidth());
        double height = convertDimension(bounds.getHeight());
        double imageWidth = image.getWidth(null);
        double imageHeight = image.getHeight(null);

        // First establish if the width or the height of the image exceeds the bounds, as it might be too big
        double scaleFactor = width / imageWidth;
        double scaledHeight = imageHeight * scaleFactor;
        if (scaledHeight > height) {
            scaleFactor = scaleFactor * height / scaledHeight;
        }
        scaledHeight = imageHeight * scaleFactor;
        double scaledWidth = imageWidth * scaleFactor;
        AffineTransform originalTransform = currentGraphics.getTransform();
        AffineTransform at = new AffineTransform(originalTransform);
        // Centring uses half of the leftover width and height, so an image scaled to 50 by 100 in
        // a 100 by 100 box is moved 25 pixels right.
        at.translate(x + (width - scaledWidth) / 2, y + (height - scaledHeight) / 2);
        at.scale(scaleFactor, scaleFactor);

        currentGraphics.setTransform(at);

        currentGraphics.drawImage(image, 0, 0, null);
        currentGraphics.setTransform(originalTransform);

    }

    /**
     * Measures each line of text and writes the results into the caller's arrays, which act as
     * output parameters: summed fragment widths, line height, baseline offset and, in
     * textHeight[0], the total height. It returns one font per style fragment in fragment order,
     * which renderText walks with its fontCounter.
     */
    public ArrayList renderTextBlock(Text text, float[] lineWidths, float[] lineHeights, float[] baselineOffsets, float[] textHeight,
            boolean isFontSizeChecking) {

        FontRenderContext frc = currentGraphics.getFontRenderContext();
        int lineCount = text.getLineCount();
        ArrayList fontArrayList = new ArrayList();

        float totalTextHeight = 0;
        for (int line = 0; line < lineCount; line++) {
            Style[] styleFragments = text.getStyleFragments(line);
            String[] textFragments = text.getTextFragments(line);
            float lineWidth = 0;
            float leading = 0;
            float baselineOffset = 0;

            for (int i = 0; i < styleFragments.length; i++) {
                // Fonts are built for the current resolution, so the measured widths are in
                // pixels.
                Font font = FontMapper.getInstance().makeFont(styleFragments[i], resolution);
                String textFrag = removeTabs(textFragments[i]);

                // The target class is compared by name; for the PDF graphics class a PDF font is
                // stored and the graphics font is left alone, while measuring still uses the AWT
                // font.
                if ("com.lowagie.text.pdf.PdfGraphics2D".compareTo(currentGraphics.getClass().getName()) != 0) {
                    fontArrayList.add(font);
                    currentGraphics.setFont(font);
                } else {
                    fontArrayList.add(FontMapper.getInstance().makePdfFont(styleFragments[i], resolution, false));
                }

                // The line width is the sum of all fragment widths measured with tabs expanded, so
                // it matches what renderText draws.
                lineWidth += (float) font.getStringBounds(textFrag, currentGraphics.getFontRenderContext()).getWidth();
                // Without an explicit line height, or while checking font size, the leading comes
                // from font metrics and the last fragment's value wins; otherwise the style height
                // is scaled by resolution / 1152 and the largest value is kept, so 192 units is 12
                // pixels at 72 dpi.
                if (styleFragments[i].getLineHeight() == 0 || isFontSizeChecking) {
                    leading = font.getLineMetrics(textFrag, frc).getHeight();
                } else {
                    leading = Math.max(styleFragments[i].getLineHeight() / ((float) 16 / ((float) resolution / (float) 72)), leading);
                }
                // The baseline offset follows the same rule with the ascent: font metrics when no
                // ascent is set or font size is being checked, otherwise the largest style ascent
                // scaled to pixels.
                if (styleFragments[i].getAscent() == 0 || isFontSizeChecking) {
                    baselineOffset = font.getLineMetrics(textFrag, frc).getAscent();
                } else {
                    baselineOffset = Math.max(styleFragments[i].getAscent() / ((float) 16 / ((float) resolution / (float) 72)), baselineOffset);
                }
            }
            // Per line results go into slot line of each array, so each array must have at least
            // getLineCount entries.
            lineWidths[line] = lineWidth;
            lineHeights[line] = leading;
            baselineOffsets[line] = baselineOffset;
            totalTextHeight += leading;
        }

        // The total height is the sum of the line leadings and comes back through the one-element
        // array.
        textHeight[0] = totalTextHeight;
        return fontArrayList;
    }

    /**
     * This method implements the kind of rendering necessary to draw a Text on a java.awt.Graphics2D.
     * 
     * @param text
     *            The Text to render
     */
    public void renderText(Text text) {

        // Text with no bounds is skipped, but fontsList is still cleared below.
        if (contentParams.isIncludeTemplate() && shouldRender(text) && text.getBounds() != null) {

            FontRenderContext frc = currentGraphics.getFontRenderContext();
            int rotation = text.getRotation();
            // One right-to-left character anywhere makes the whole block right-to-left, which
            // changes how every line is positioned.
            boolean isRtl = isRtlText(text);
            int lineCount = text.getLineCount();
            float xPoint;
            float yPoint;
            float topLineAscent;
            int fontCounter = 0;

            AffineTransform originalTransform = currentGraphics.getTransform();
            AffineTransform at = new AffineTransform(originalTransform);

            xPoint = convertDimension(text.getBounds().getX());
            yPoint = convertDimension(text.getBounds().getY());
            float textBoxWidth = convertDimension(text.getBounds().getWidth());
            float textBoxHeight = convertDimension(text.getBounds().getHeight());
            // For -90 the origin moves to the bottom left of the box before rotating, so the text
            // runs upward from there.
            if (rotation == -90) {
                at.translate(xPoint, yPoint + textBoxHeight);
                at.rotate(Math.toRadians(rotation));
            }
            // For -180 the rotation maps (u, v) to (2x + w - u, 2y + h - v), which turns the box
            // onto itself: a line starting at x ends at x + w.
            if (rotation == -180) {
                at.translate(2 * xPoint + textBoxWidth, 2 * yPoint + textBoxHeight);
                at.rotate(Math.toRadians(rotation));
            }
            // For -270 the origin moves to the top right of the box, so the text runs downward.
            if (rotation == -270) {
                at.translate(xPoint + textBoxWidth, yPoint);
                at.rotate(Math.toRadians(rotation));
            }
            // For quarter turns the text is laid out in rotated axes starting at 0,0, so the box
            // width and height are swapped.
            if (rotation == -90 || rotation == -270) {
                xPoint = 0f;
                yPoint = 0f;
                float aux = textBoxWidth;
                textBoxWidth = textBoxHeight;
                textBoxHeight = aux;
            }

            // The rotated transform is installed only when rotation is non-zero; the original is
            // restored after drawing.
            if (rotation != 0) {
                currentGraphics.setTransform(at);
            }

            // A non-empty fontsList means getLineBreaks already measured this text (an auto-shrink
            // cell), so its arrays are reused; otherwise the text is measured here with font-size
            // checking off.
            if (fontsList.isEmpty()) {
                textTotalHeight = new float[1];
                lineWidths = new float[lineCount];
                lineHeights = new float[lineCount];
                baselineOffsets = new float[lineCount];
                fontsList = renderTextBlock(text, lineWidths, lineHeights, baselineOffsets, textTotalHeight, false);
            }

            // Handle Vertical Alignment (Horizontal alignment done on a per line basis)
            if (text.getVAlign() == 1) {
                // middle
                yPoint = yPoint + (textBoxHeight - textTotalHeight[0]) / 2;
            } else if (text.getVAlign() == 2) {
                // bottom
                yPoint = yPoint + textBoxHeight - textTotalHeight[0];
            }

            // yPoint is now the top of the text block after vertical alignment: in a 100 pixel box
            // with 40 pixels of text, middle adds 30 and bottom adds 60. Each line then moves it
            // down to that line's baseline.
            for (int line = 0; line < lineCount; line++) {

                float xDelta = 0f;
                float xCurrent = 0f;

                // Right-to-left lines start from the right edge of the box and move leftward
                // fragment by fragment.
                if (isRtl) {
                    xDelta = xPoint + textBoxWidth;
                } else {
                    xDelta = xPoint;
                }

                // Handle Horizontal Alignment
                if (text.getHAlign() == 0) {
                    // left
                    if (isRtl) {
                        // Horizontal alignment uses the slack between box and line width: in a 200
                        // pixel box with a 120 pixel line, centre starts left-to-right text at x +
                        // 40, and left alignment of right-to-left text starts at x + 120 so the
                        // line ends at x.
                        xDelta -= textBoxWidth - lineWidths[line];
                    }
                } else if (text.getHAlign() == 1) {
                    // center
                    if (isRtl) {
                        xDelta -= (textBoxWidth - lineWidths[line]) / 2;
                    } else {
                        xDelta += (textBoxWidth - lineWidths[line]) / 2;
                    }
                } else if (text.getHAlign() == 2) {
                    // right
                    if (!isRtl) {
                        xDelta += textBoxWidth - lineWidths[line];
                    }
                }

                Style[] styleFragments = text.getStyleFragments(line);
                String[] textFragments = text.getTextFragments(line);

                // A leading of -1 means measured metrics: the first line drops by its ascent and
                // each later line by its own height. Otherwise the leading is scaled by resolution
                // / 1152; 192 units at 72 dpi is 12 pixels, and with a 14 pixel line height and an
                // 11 pixel ascent the first baseline sits 9 pixels down.
                if (text.getLeading() == -1) {
                    if (line == 0) {
                        topLineAscent = baselineOffsets[line];
                        yPoint = yPoint + topLineAscent;
                    } else {
                        yPoint += lineHeights[line];
                    }
                } else {
                    if (line == 0) {
                        topLineAscent = baselineOffsets[line];
                        yPoint = yPoint + (((float) text.getLeading() / ((float) 16 / ((float) resolution / (float) 72))) - (lineHeights[line] - topLineAscent));
                    } else {
                        yPoint += ((float) text.getLeading() / ((float) 16 / ((float) resolution / (float) 72)));
                    }
                }

                // fontCounter moves only for non-null fragments and indexes fontsList in the order
                // renderTextBlock built it.
                for (int i = 0; i < styleFragments.length; i++) {
                    if (textFragments[i] != null) {
                        Font font = (Font) fontsList.get(fontCounter);
                        String textFrag = removeTabs(textFragments[i]);
                        xCurrent = (float) font.getStringBounds(textFrag, currentGraphics.getFontRenderContext()).getWidth();
                        currentGraphics.setColor(styleFragments[i].getColor().toColor());

                        // Right-to-left fragments step left by their own width before drawing, so
                        // each fragment ends where the previous one began.
                        if (isRtl) {
                            xDelta -= xCurrent;
                        }

                        // The explicit run direction makes TextLayout order the glyphs to match
                        // the direction used for placement.
                        AttributedString as = new AttributedString(textFrag);
                        as.addAttribute(TextAttribute.FONT, font);

                        if (isRtl) {
                            as.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL);
                        } else {
                            as.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_LTR);
                        }

                        TextLayout tl = new TextLayout(as.getIterator(), frc);
                        // TextLayout draws with y as the baseline.
                        tl.draw(currentGraphics, xDelta, yPoint);

                        // The underline is raised by a resolution-dependent amount: 0 up to 72
                        // dpi, resolution / 18 up to 144, / 16 up to 288 and / 14 above that, so
                        // 300 dpi raises it by about 21.4 pixels.
                        if (styleFragments[i].getFace().indexOf("underline") != -1) {
                            LineMetrics lineMetrics = font.getLineMetrics(textFrag, currentGraphics.getFontRenderContext());
                            float pixRemove = 0f;
                            if (resolution > (float) 72)
                                if (resolution <= 144) {
                                    pixRemove = resolution / 18f;
                                }
                            if (resolution > 144)
                                if (resolution <= 288) {
                                    pixRemove = resolution / 16f;
                                }
                            if (resolution > 288) {
                                pixRemove = resolution / 14f;
                            }
                            // The descent is scaled by resolution / 1152, the same factor used for
                            // template units, before the raise is subtracted.
                            float yPointUnderline = (lineMetrics.getDescent() / ((float) 16 / ((float) resolution / (float) 72))) - pixRemove;

                            underlineFragment(xDelta, yPoint, (float) font.getStringBounds(textFrag, currentGraphics.getFontRenderContext()).getWidth(),
                                    yPointUnderline, font.isBold());
                        }

                        // Left-to-right fragments move the pen right after drawing, by the width
                        // measured above.
                        if (!isRtl) {
                            xDelta += xCurrent;
                        }
                        fontCounter++;
                    }
                }
            }
            // The rotation is read again to decide whether to restore the transform that was saved
            // before rotating.
            if (text.getRotation() != 0) {
                currentGraphics.setTransform(originalTransform);
            }

        }
        // Cleared whether or not anything was drawn, so the next renderText measures its own text
        // unless getLineBreaks refills the shared fields first.
        fontsList.clear();

    }

    /**
     * This method implements the kind of rendering necessary to draw a TemplateCell on a java.awt.Graphics2D.
     * 
     * @param cell
     *            The TemplateCell to render
     */
    public void renderCell(TemplateCell cell) {

        // The template structure and the data are gated separately, so a data-only job draws
        // values without frames.
        if (shouldRender(cell)) {
            if (contentParams.isIncludeTemplate()) {
                renderCellStructure(cell);
            }

            if (contentParams.isIncludeData()) {
                renderCellData(cell);
            }
        }

    }

    /**
     * Renders the structural components of the cell (fills, title text, frames and lines).
     */
    protected void renderCellStructure(TemplateCell cell) {

        // Fills come first so that the title text, frames, divider and rules are drawn over them.
        renderCellFills(cell);
        renderCellTitleText(cell);
        renderCellFrames(cell);
        renderCellDividerLine(cell);
        renderCellRuleLines(cell);

    }

    /**
     * Renders the data components of the cell (all row text/checkbox/signature/picture content).
     */
    protected void renderCellData(TemplateCell cell) {

        // The data style is passed to this renderer before any row value is drawn.
        cell.getDataStyle().render(this);

        // Rows beyond the cell's stored values are skipped inside renderCellRowData.
        for (int i = 0; i < cell.getVisibleRowCount(); i++) {
            renderCellRowData(cell, i);
        }

    }

    /**
     * Renders the fill background of the cell title and/or data, as applicable.
     */
    protected void renderCellFills(TemplateCell cell) {

        // fill the title area
        if (cell.getTitlePosition() != -1) {
            // A title position of -1 skips every title step in these cell methods: fill, text,
            // frame and divider.
            if (!cell.getTitleFill().isTransparent()) {
                fillRect(cell.getTitleBounds(), cell.getTitleFill());
            }
        }

        // fill the data area if not displaying a checkbox
        if (cell.getCheckBoxStyle() == TemplateCell.CB_NONE) {
            // Checkbox cells leave the data area unfilled here; their fill is drawn with the
            // checkbox shape in renderCellCheckboxFrame.
            if (!cell.getDataFill().isTransparent()) {
                fillRect(cell.getDataBounds(), cell.getDataFill());
            }
        }

        // fill the data area if displaying column data
        if (cell.isColumn()) {
            // Column cells fill the data area without checking isTransparent.
            fillRect(cell.getDataBounds(), cell.getDataFill());
        }

    }

    /**
     * Renders the cell's title text, if applicable.
     */
    protected void renderCellTitleText(TemplateCell cell) {

        if (cell.getTitlePosition() != -1) {
            // Title text is drawn only when it holds text data.
            if (cell.getTitleText().getTextData() != null) {
                cell.getTitleText().render(this);
            }
        }

    }

    /**
     * Renders the frame around the cell title and data, as applicable.
     */
    protected void renderCellFrames(TemplateCell cell) {

        // frame the title area
        if (cell.getTitlePosition() != -1) {
            if (!cell.getTitlePen().isTransparent()) {
                // The title side flags decide which sides of the title frame are stroked.
                drawRect(cell.getTitleBounds(), cell.getTitlePen(), cell.getTitleSideFlags());
            }
        }

        // frame the data area, if applicable
        if (cell.getCheckBoxStyle() != TemplateCell.CB_NONE && cell.getVisibleRowCount() == 1) {
            // A single-row checkbox cell draws its checkbox shape instead of the data frame; a
            // checkbox cell with several visible rows falls through to the normal data frame.
            renderCellCheckboxFrame(cell);
        } else if (!cell.getDataPen().isTransparent()) {
            drawRect(cell.getDataBounds(), cell.getDataPen(), cell.getDataSideFlags());
        }

    }

    /**
     * Renders the divider line between the cell title and data, as applicable.
     */
    protected void renderCellDividerLine(TemplateCell cell) {

        if (cell.getTitlePosition() != -1) {
            // The cell builds its own divider line; a null result means there is none to draw.
            Line line = cell.makeDividerLineRendering();
            if (line != null) {
                line.render(this);
            }
        }

    }

    /**
     * Renders lines representing the filled rows
     */
    protected void renderCellRuleLines(TemplateCell cell) {

        // A rule height of -1 draws a single baseline underline, 0 draws nothing, and a positive
        // value is the spacing between rules in template units.
        int ruleIntervals = cell.getRuleHeight();

        // short circuit if not rendering rules
        if (!cell.getRulesOn() || ruleIntervals == 0 || cell.getRulePen().isTransparent()) {
            return;
        }

        Style cellDataStyle = cell.getDataStyle();
        // The descent is measured on the cell's display name in the data font.
        float fontDescent = getFontDescent(cellDataStyle, cell.getDisplayName());
        float fontSize = cellDataStyle.getFontSize();
        Rect bounds = cell.getDataBounds();
        int cellLeft = bounds.getX();
        int cellTop = bounds.getY();
        int cellWidth = bounds.getWidth();
        int cellHeight = bounds.getHeight();
        // With top alignment the underline sits at font size plus descent below the top of the
        // data area.
        float baselineY = fontSize + fontDescent;

        // single line in data area, just draw underline
        if (ruleIntervals == -1) {

            // adjust the location of the line baseline based on the vertical alignment setting
            switch (cell.getDataVAlign()) {
                // Middle alignment adds half of the space left below the font size, and bottom
                // adds all of it: with a 400 unit cell and a 160 unit font, middle adds 120.
                case 1: // middle
                    baselineY += (float) (cellHeight - fontSize) / 2;
                    break;
                case 2: // bottom
                    baselineY += ((float) cellHeight - fontSize);
                    break;
                default:
                    break;
            }

            // The underline spans the full data width at the computed baseline, truncated to whole
            // template units.
            Line topLine = new Line(cell, cellLeft, cellTop + (int) baselineY, cellLeft + cellWidth, cellTop + (int) baselineY, cell.getRulePen());
            topLine.render(this);

        }
        // render a rule for each line
        else {

            // draw top line for each row
            for (float i = ruleIntervals; cellTop + i < cellTop + cellHeight; i += ruleIntervals) {
                // Rules fall at each multiple of the interval strictly inside the data height:
                // height 1000 with interval 300 gives rules at 300, 600 and 900, and none at the
                // top edge.
                Line topLine = new Line(cell, cellLeft, cellTop + (int) i, cellLeft + cellWidth, cellTop + (int) i, cell.getRulePen());
                topLine.render(this);
            }

        }

    }

    /**
     * Renders the boundary of the checkbox at the data area of the cell, as applicable.
     */
    private void renderCellCheckboxFrame(TemplateCell cell) {

        // Styles 0, 1, 2, 3 and 7 draw a box and 6 an oval; 4 and 5 draw only a bottom underline;
        // 1 and 3 add a drop shadow; any other style draws nothing.
        switch (cell.getCheckBoxStyle()) {
            case 0:
                Box checkbox = new Box(cell, cell.getCheckboxBounds(), cell.getDataPen(), cell.getDataFill());
                checkbox.render(this);
                break;
            case 1:
                Box checkboxShadowed = new Box(cell, cell.getCheckboxBounds(), cell.getDataPen(), cell.getDataFill());
                checkboxShadowed.render(this);
                dropCheckboxShadow(cell);
                break;
            case 2:
                Box checkbox3d = new Box(cell, cell.getCheckboxBounds(), cell.getDataPen(), cell.getDataFill());
                checkbox3d.render(this);
                break;
            case 3:
                Box checkbox3dShadowed = new Box(cell, cell.getCheckboxBounds(), cell.getDataPen(), cell.getDataFill());
                checkbox3dShadowed.render(this);
                dropCheckboxShadow(cell);
                break;
            case 4:
            case 5: {
                // Underline styles draw a single line along the bottom edge of the checkbox
                // bounds.
                Rect rect = cell.getCheckboxBounds();
                int left = rect.getX();
                int right = rect.getX() + rect.getWidth();
                int bottom = rect.getY() + rect.getHeight();
                Line underline = new Line(cell, left, bottom, right, bottom, cell.getDataPen());
                underline.render(this);
                break;
            }
            case 6:
                Oval roundedCheckboxOval = new Oval(cell, cell.getCheckboxBounds(), cell.getDataPen(), cell.getDataFill());
                roundedCheckboxOval.render(this);
                break;
            case 7:
                Box recCheckbox = new Box(cell, cell.getCheckboxBounds(), cell.getDataPen(), cell.getDataFill());
                recCheckbox.render(this);
                break;
            default:
        }

    }

    /**
     * Used to craft a true "shadow" of the checkbox frame, as applicable.
     */
    private void dropCheckboxShadow(TemplateCell cell) {

        // The cell's own data pen is doubled for the shadow and set back at the end, so the
        // template keeps its width.
        int savedWidth = cell.getDataPen().getWidth();
        cell.getDataPen().setWidth(cell.getDataPen().getWidth() * 2);
        // The right shadow edge sits one original pen width right of the box and shifted down by
        // the same amount: a box at x 100 with width 200 and pen 10 gets the line at x 310, from
        // top + 10 down by the box height.
        int left = cell.getCheckboxBounds().getX() + cell.getCheckboxBounds().getWidth() + savedWidth;
        int top = cell.getCheckboxBounds().getY() + savedWidth;
        int bottom = top + cell.getCheckboxBounds().getHeight();
        Line rightSide = new Line(cell, left, top, left, bottom, cell.getDataPen());
        rightSide.render(this);
        left = cell.getCheckboxBounds().getX() + savedWidth;
        // The bottom shadow edge runs from one pen width right of the box's left side to two pen
        // widths past its right side: 110 to 320 in the same example.
        int right = left + cell.getCheckboxBounds().getWidth() + savedWidth;
        Line bottomSide = new Line(cell, left, bottom, right, bottom, cell.getDataPen());
        bottomSide.render(this);
        cell.getDataPen().setWidth(savedWidth);

    }

    /**
     * Renders the specified row data for columns.
     */
    protected void renderCellRowData(TemplateCell cell, int rowNum) {

        // Column cells with several visible rows page through their values: with 5 visible rows on
        // overflow page 2, row 1 reads value index 11.
        int r = rowNum;
        if (cell.getVisibleRowCount() > 1) {
            r = r + (int) form.getFormProperty(FormPropertyType.OverflowPage).getValue().asNumber() * cell.getVisibleRowCount();
        }

        ValueImpl value = new ValueImpl();
        // The runtime cell is looked up by the template cell's name; values come from it, while
        // layout comes from the template cell.
        CellImpl c = (CellImpl) form.getCells().get(cell.getName());
        // An index outside the value list keeps the new default ValueImpl; a non-column cell uses
        // its single value for any in-range index.
        if (r >= 0 && r < c.getValueCount()) {
            value = c.isColumn() ? c.getValue(r) : c.getValue();
        }

        if (!value.isNull()) {
            // Get correct checkbox bounds in case they vary by cell row
            Rect rowBounds = calculateCheckBoxBounds(cell, rowNum);
            // Picture and signature values take priority, then checkbox style, and everything else
            // is formatted and drawn as text.
            if (value.isPicture()) {
                renderCellPictureData(cell, value, rowBounds);
            } else if (value.isSignature()) {
                renderCellSignatureData(cell, value, rowBounds);
            } else if (cell.getCheckBoxStyle() != TemplateCell.CB_NONE) {
                renderCellCheckboxData(cell, value, rowBounds);
            } else {
                renderCellTextData(cell, cell.getFormatter().format(value), rowBounds);
            }
        }

    }

    /**
     * One-shot handoff from the Rect overload to the int overload: when non-null, the row bounds
     * come from this expanded row rectangle, and the int overload resets it to null after use.
     */
    private Rect expandedRowBounds;

    /**
     * Used by expandable tables, whose rows come with their own rectangle; the row index is always
     * 0 because the rectangle already sits at the row.
     */
    private Rect calculateCheckBoxBounds(TemplateCell cell, Rect rowBounds) {

        expandedRowBounds = rowBounds;
        return calculateCheckBoxBounds(cell, 0);

    }

    /**
     * Computes the padded rectangle for one row: the cell bounds moved down by whole row heights
     * and inset by the pen width plus 26 units on every side.
     */
    private Rect calculateCheckBoxBounds(TemplateCell cell, int rowNum) {

        Rect dataBounds = null;
        // Checkbox cells start from the checkbox bounds and text cells from the data bounds.
        if (expandedRowBounds == null) {
            dataBounds = cell.getCheckBoxStyle() != TemplateCell.CB_NONE ? cell.getCheckboxBounds() : cell.getDataBounds();
        } else {
            dataBounds = cell.getCheckboxBounds(expandedRowBounds);
        }

        int borderWidth = cell.getDataPen().getWidth();
        int cellLeft = dataBounds.getX();
        int cellTop = dataBounds.getY();
        int cellWidth = dataBounds.getWidth();
        int cellHeight = dataBounds.getHeight();
        // A row height of 0 means a single row filling the whole cell height.
        int rowHeight = cell.getRowHeight();

        rowHeight = rowHeight == 0 ? cellHeight : rowHeight;

        // The fixed padding is 26 template units, about 1.6 pixels at 72 dpi.
        int inset = 26;

        // For bounds at (1000, 2000) of size 3000 by 1000 with pen 10, row height 500 and row 1,
        // this gives left 1036, top 2536, width 2928 and height 428.
        int rowLeft = cellLeft + borderWidth + inset;
        int rowTop = cellTop + (rowHeight * rowNum) + borderWidth + inset;
        int rowWidth = cellWidth - (2 * borderWidth) - (2 * inset);
        int rowHeightMinusPadding;

        // checkboxes use the whole bounds height, text uses one row
        if (cell.getCheckBoxStyle() != TemplateCell.CB_NONE) {
            // Checkboxes use the whole bounds height, while text rows use one row height.
            rowHeightMinusPadding = cellHeight - (2 * borderWidth) - (2 * inset);
        } else {
            rowHeightMinusPadding = rowHeight - (2 * borderWidth) - (2 * inset);
        }

        // Reset so that the next call without an expanded rectangle uses the cell's own bounds.
        expandedRowBounds = null;

        return new Rect(cell, rowLeft, rowTop, rowWidth, rowHeightMinusPadding);

    }

    /**
     * Renders the specified row data for scalar picture data.
     */
    protected void renderCellPictureData(TemplateCell cell, ValueImpl value, Rect dataBounds) {

        // Drawn for column cells not marked print-on-overflow, scalar cells marked
        // print-on-overflow, or any cell on overflow page 0; a scalar cell without the flag
        // therefore draws its picture only on the first page.
        if (((cell.isColumn() && !cell.isPrintOnOverflow()) || (!cell.isColumn() && cell.isPrintOnOverflow()) || (int) form.getFormProperty(
                FormPropertyType.OverflowPage).getValue().asNumber() == 0)) {
            PictureDetailImpl pictureDetailImpl = value.asPicture();
            // A value whose picture detail is null draws nothing.
            if (pictureDetailImpl != null) {
                renderCellPicture(pictureDetailImpl.getContent(), dataBounds, cell.getDataAlignment());
            }
        }

    }

    /**
     * Renders the specified row data for scalar signature data. Drops through to text in error condition.
     */
    protected void renderCellSignatureData(TemplateCell cell, ValueImpl value, Rect dataBounds) {

        // Render signature image if available, otherwise fall through to text
        if (cell.isPrintOnOverflow() || (int) form.getFormProperty(FormPropertyType.OverflowPage).getValue().asNumber() == 0) {
            // Signatures draw on page 0, or on every page when print-on-overflow is set; without
            // image bytes the signer name is drawn as text instead.
            byte[] sigArray = value.asSignature().getImage();
            if (sigArray != null) {
                renderSignaturePicture(sigArray, dataBounds);
            } else {
                renderCellTextData(cell, value, dataBounds);
            }
        }

    }

    /**
     * Renders the specified row data for scalar checkbox data.
     */
    protected void renderCellCheckboxData(TemplateCell cell, ValueImpl value, Rect dataBounds) {

        // Same page condition as renderCellPictureData.
        if (((cell.isColumn() && !cell.isPrintOnOverflow()) || (!cell.isColumn() && cell.isPrintOnOverflow()) || (int) form.getFormProperty(
                FormPropertyType.OverflowPage).getValue().asNumber() == 0)) {

            // An unchecked value draws nothing, because the empty frame is drawn by the structure
            // pass.
            boolean checked = value.forceBoolean();

            if (checked) {

                // The mark uses the data text color; the shared data pen has its color changed
                // temporarily and set back at the end of this block.
                Fill fill = new Fill(cell, cell.getDataStyle().getColor());

                PenSettings checkPen = cell.getDataPen();
                ColorSetting origColor = checkPen.getColor();
                checkPen.setColor(cell.getDataStyle().getColor());

                // Only the oval style (6) shrinks the mark, to half the row bounds.
                float scale = 1; // full bounds by default

                if (cell.getCheckBoxStyle() == 6) {
                    scale = (float) .5; // the filled oval uses half the bounds
                }

                Rect checkBounds = cell.getCheckboxBounds();
                // The scaled size comes from the row bounds, but the centring offsets come from
                // the template checkbox bounds: bounds 200 wide with row bounds 148 wide give a 74
                // wide oval offset 63.
                int scaledWidth = (int) (dataBounds.getWidth() * scale);
                int scaledHeight = (int) (dataBounds.getHeight() * scale);
                int horizontalOffset = (checkBounds.getWidth() - scaledWidth) / 2;
                int verticalOffset = (checkBounds.getHeight() - scaledHeight) / 2;
                int left = dataBounds.getX();
                int right = dataBounds.getX() + dataBounds.getWidth();
                int top = dataBounds.getY();
                int bottom = dataBounds.getY() + dataBounds.getHeight();

                switch (cell.getCheckBoxStyle()) {
                    case 0:
                    case 1:
                    case 4:

                        // Styles 0, 1 and 4 draw an X corner to corner across the row bounds.
                        Line left2right = new Line(cell, left, top, right, bottom, checkPen);
                        left2right.render(this);

                        Line right2left = new Line(cell, right, top, left, bottom, checkPen);
                        right2left.render(this);
                        break;

                    case 2:
                    case 3:
                    case 5:

                        // Styles 2, 3 and 5 draw a tick from the left edge two thirds of the way
                        // down, to the bottom one third across, then to the top right: for a 300
                        // by 300 box at the origin, (0,200), (100,300), (300,0).
                        int xSplit = left + (right - left) / 3;
                        int ySplit = top + (2 * (bottom - top) / 3);

                        Line left2rightMid = new Line(cell, left, ySplit, xSplit, bottom, checkPen);
                        left2rightMid.render(this);

                        Line xSplit2top = new Line(cell, xSplit, bottom, right, top, checkPen);
                        xSplit2top.render(this);
                        break;

                    case 6:

                        // The oval is placed by the checkbox bounds, so it is centred in the
                        // template checkbox rather than the row bounds.
                        int scaledLeft = checkBounds.getX() + horizontalOffset;
                        int scaledTop = checkBounds.getY() + verticalOffset;

                        Oval roundedCheckboxOval = new Oval(cell, new Rect(cell, scaledLeft, scaledTop, scaledWidth, scaledHeight), checkPen, fill);
                        roundedCheckboxOval.render(this);
                        break;

                    case 7:

                        // Style 7 fills the whole row bounds with a box in the data color.
                        Box recCheckbox = new Box(cell, dataBounds, checkPen, fill);
                        recCheckbox.render(this);
                        break;
                    default:
                }
                checkPen.setColor(origColor);
            }
        }

    }

    /**
     * Renders the specified row data for scalar text data.
     */
    protected void renderCellTextData(TemplateCell cell, ValueImpl value, Rect rect) {

        // The overflow page decides which slice of wrapped scalar text appears on this page.
        int overflowPage = (int) form.getFormProperty(FormPropertyType.OverflowPage).getValue().asNumber();
        // The number of lines that fit is derived from the rectangle height passed in, which for
        // rows is the padded row band.
        int numLines = cell.getDisplayLines(rect.getHeight());
        String cellData;

        // Signature values show the signer name, or UnnamedSigner if it is empty, and the signing
        // time in brackets when the formatter's show-date option is on.
        if (value.isSignature()) {

            SignatureDetailImpl signatureDetail = value.asSignature();
            String cellDataTmp = signatureDetail.getSignerName();
            cellData = cellDataTmp != null && cellDataTmp.length() > 0 ? cellDataTmp : SignatureDetailImpl.UnnamedSigner;

            if (((SignatureFormatter) cell.getFormatter()).isShowDate()) {
                ValueImpl vImpl = new ValueImpl(new DateDetailImpl(signatureDetail.getSigningTime()));
                cellData = cellData + " (" + (vImpl.asString()) + ")";
            }

        } else {
            cellData = value.asString();
        }
        // Null or empty text draws nothing.
        if (cellData == null || cellData.length() <= 0) {
            return;
        }

        String[] textLines = null;
        // Single-line cells that do not shrink are cut to the longest prefix narrower than the
        // rectangle; a null result means even one character is too wide, so nothing is drawn.
        if (!cell.isAutoShrink() && cell.getDisplayLines(rect.getHeight()) == 1) {
            cellData = truncateCellData(cell, new String[] { cellData }, rect);
            if (cellData == null) {
                return;
            }
        }

        // Wraps the text to the rectangle width; for auto-shrink cells this also sets sizedText
        // and the measurement fields that renderText reuses.
        textLines = getLineBreaks(cellData, cell, cell.getDataStyle(), rect, cell.isAutoShrink());

        // handle overflow for scalar case
        if (!cell.isColumn()) {
            int startAt = overflowPage * numLines;
            if (numLines > 1) {
                if (numLines < textLines.length) {
                    if (cell.isPrintOnOverflow()) {
                        startAt = 0;
                    }
                    if (startAt < textLines.length) {
                        int len = Math.min(numLines, textLines.length - startAt);
                        String[] lines = new String[len];
                        System.arraycopy(textLines, startAt, lines, 0, len);
                        textLines = lines;
                    } else {
                        if (textLines.length == 1) {
                            // keep data that fit in one line only
                        } else {
                            textLines = null;
                        }
                    }
                } else if (cell.isPrintOnOverflow() || overflowPage <= 0) {
                    // keep data
                } else
                    textLines = null;
            } else if (cell.isPrintOnOverflow() || overflowPage <= 0) {
                // keep data
            } else
                textLines = null;
        } else {// handle overflow for column case
            // Column cells keep only the first lines that fit, because paging for columns moves
            // through values instead of wrapped lines.
            int len = Math.min(textLines.length, numLines);
            String[] lines = new String[len];
            System.arraycopy(textLines, 0, lines, 0, len);
            textLines = lines;
        }

        if (textLines != null) {
            // Without positive rule spacing, the lines are drawn as one Text block.
            if (!cell.getRulesOn() || cell.getRuleHeight() <= 0) {
                if (cell.isAutoShrink()) {
                    // Auto-shrink cells draw sizedText from getLineBreaks, with the reduced font
                    // and cached measurements from that call.
                    sizedText.render(this);
                } else {

                    // Line breaks are character offsets into the joined string: ["ab", "cde"]
                    // becomes "abcde" with breaks [0, 2].
                    int[] lineBreaks = new int[textLines.length];
                    lineBreaks[0] = 0;

                    String concatTextLines = textLines[0];

                    for (int i = 1; i < textLines.length; i++) {
                        lineBreaks[i] = concatTextLines.length();
                        concatTextLines += textLines[i];
                    }

                    Text textRender = new Text(cell, concatTextLines, cell.getDataStyle(), rect);
                    textRender.setLineBreaks(lineBreaks);
                    textRender.setHAlign(cell.getDataHAlign());
                    textRender.setVAlign(cell.getDataVAlign());
                    textRender.setDataOriginBrowser(true);
                    textRender.render(this);
                }
            } else {

                // Ruled cells measure each line on its own, so the cache is cleared; the rectangle
                // is grown by 16 units per side and each line's box is inset back by 16, one rule
                // interval apart.
                fontsList.clear();
                int rectX = rect.getX() - 16;
                int rectY = rect.getY() - 16;
                int rectWidth = rect.getWidth() + 32;
                int rectHeight = rect.getHeight() + 32;
                int ruleIntervals = cell.getRuleHeight();

                ruleIntervals = ruleIntervals == 0 ? rectHeight : ruleIntervals;

                // At most one more line than whole intervals is drawn: a 968 unit rectangle grows
                // to 1000, and with 300 unit rules that allows 4 lines at offsets 0, 300, 600 and
                // 900.
                int ruleCount = (int) Math.floor(rectHeight / ruleIntervals);
                for (int i = 0; i < Math.min(ruleCount + 1, textLines.length); i++) {
                    Rect textRect = new Rect(cell, rectX + 16, rectY + ruleIntervals * i + 16, rectWidth - 32, ruleIntervals - 32);
                    Text textRender = new Text(cell, textLines[i], cell.getDataStyle(), textRect);
                    textRender.setHAlign(cell.getDataHAlign());
                    textRender.setVAlign(cell.getDataVAlign());
                    textRender.render(this);
                }

            }
        } else {
            // Cleared when nothing is drawn, so measurements left by getLineBreaks are not picked
            // up by a later renderText.
            fontsList.clear();
        }
    }

    /**
     * This method implements the kind of rendering necessary to draw a Button on a java.awt.Graphics2D.
     * 
     * @param button
     *            The Button to render
     */
    public void renderButton(Button button) {

        // Pen and fill visibility choose the variant: text only, fill and text, border and text,
        // or fill, border and text with an optional shadow.
        if (shouldRender(button)) {
            if (button.getPen().isTransparent()) {
                if (button.getFill().isTransparent()) { // text only
                    renderButtonLink(button);
                } else { // text and fill only
                    if (!button.getFill().isTransparent()) {
                        renderButtonWithFill(button);
                    }
                }
            } else {
                if (button.getFill().isTransparent()) { // border and text only
                    renderButtonWithoutFill(button);
                } else { // shadow, border, text and fill
                    // The shadow, compared without case against "shadowed", is drawn only when
                    // both pen and fill are visible, and before the button so the button covers
                    // most of it.
                    if ("shadowed".compareToIgnoreCase(button.getStyle()) == 0) {
                        renderButtonShadow(button);
                    }
                    renderButtonWithBorderAndFill(button);
                }
            }
        }
    }

    protected void renderButtonLink(Button button) {

        // A link-style button draws only its text.
        renderText(button.getButtonText());

    }

    protected void renderButtonWithFill(Button button) {

        // The fill is drawn before the text so the text stays visible.
        fillRect(button.getBounds(), button.getFill());
        renderText(button.getButtonText());

    }

    protected void renderButtonWithoutFill(Button button) {

        // The button's side flags decide which border sides are stroked.
        drawRect(button.getBounds(), button.getPen(), button.getButtonSideFlags());
        renderText(button.getButtonText());

    }

    protected void renderButtonWithBorderAndFill(Button button) {

        // Fill, then border, then text, so each layer lies on top of the previous one.
        fillRect(button.getBounds(), button.getFill());
        drawRect(button.getBounds(), button.getPen(), button.getButtonSideFlags());
        renderText(button.getButtonText());

    }

    protected void renderButtonShadow(Button button) {

        int lineWidth = button.getPen().getWidth();
        // The offset is the smallest multiple of the pen width that reaches 25 units: pen 10 gives
        // ceil(2.5) = 3, so 30; pen 25 gives 25; pen 40 gives 40.
        int offset = lineWidth * (int) Math.ceil(1f / lineWidth * 25f);

        ColorSetting fillColor = button.getFill().getColor();
        Rect shadowRect = new Rect(button, button.getBounds().getX() + offset, button.getBounds().getY() + offset,
                button.getBounds().getWidth(), button.getBounds().getHeight());
        try {
            // The rounding is cloned so the shadow rectangle has its own copy and not the
            // button's.
            shadowRect.setRounding((Rounding) button.getBounds().getRounding().clone());
        } catch (CloneNotSupportedException e) {
            throw new FormException(FormExceptionType.ChainedException, null, e);
        }
        // The shared fill object gets the pen color for the shadow and its original color back
        // right after the shadow is filled.
        button.getFill().setColor(button.getPen().getColor());
        fillRect(shadowRect, button.getFill());
        button.getFill().setColor(fillColor);

    }

    /**
     * This method implements the kind of rendering necessary to draw a Table on a java.awt.Graphics2D.
     * 
     * @param table
     *            The Table to render
     */
    public void renderTable(TemplateTable table) {

        if (shouldRender(table)) {
            if (contentParams.isIncludeTemplate()) {
                // Table title
                if (table.isShowTitle()) {
                    // The title fill and frame are drawn before any column so the columns paint
                    // over them.
                    renderTableTitleFills(table);
                    renderTableTitleFrame(table);
                }

                // Column fills go down before the alternate row stripes, so the stripes cover the
                // column backgrounds.
                for (TemplateCell column : (ArrayList<TemplateCell>) table.getColumns()) {
                    renderCellFills(column);
                }

                // Alternate row fill first
                if (!table.isExpandableRows()) {
                    // Fixed-height rows use even spacing; expandable rows use the row positions
                    // computed for the current overflow page.
                    renderTableAltRowFills(table);
                } else {
                    renderExpandedTableAltRowFills(table);
                }

                // Column headers and frames come after the stripes, so frames are stroked over
                // them.
                int totalColumnCount = table.getColumns().size();
                for (int x = 0; x < totalColumnCount; x++) { // Render all header text and frames

                    TemplateCell column = (TemplateCell) table.getColumns().get(x);
                    renderCellTitleText(column);

                    // Apply the table rounding to the first and last columns
                    if (table.getTableProperties().getDataRounding() != null) {
                        // The table's corner rounding goes to the outer corners of the first and
                        // last columns, whose rounding objects are changed in place; a one-column
                        // table gets all four corners.
                        if (x == 0) {
                            if (column.getDataRounding() == null) {
                                column.setDataRounding(new Rounding(column));
                            }
                            column.getTitleRounding().setTopLeft(table.getTableProperties().getDataRounding().getTopLeft());
                            column.getDataRounding().setBottomLeft(table.getTableProperties().getDataRounding().getBottomLeft());
                        }
                        if (x == totalColumnCount - 1) {
                            if (column.getDataRounding() == null) {
                                column.setDataRounding(new Rounding(column));
                            }
                            column.getTitleRounding().setTopRight(table.getTableProperties().getDataRounding().getTopRight());
                            column.getDataRounding().setBottomRight(table.getTableProperties().getDataRounding().getBottomRight());
                        }
                    }

                    // Each column is framed after its title text and before its divider.
                    renderCellFrames(column);
                    renderCellDividerLine(column);
                }

                renderTableDividerLine(table);

                // Row divider lines last
                if (!table.isExpandableRows()) {
                    // Row lines are drawn last, over every frame.
                    renderTableRowLines(table);
                } else {
                    renderExpandableTableRowLines(table);
                }
            }

            // Table data
            if (contentParams.isIncludeData()) {

                // Data is drawn after every structural element, so it lies on top.
                if (!table.isExpandableRows()) {
                    renderTableData(table);
                } else {
                    renderExpandableTableData(table);
                }

            }

        }

    }

    /**
     * Fills the table title area unless the title fill is transparent.
     */
    protected void renderTableTitleFills(TemplateTable table) {

        if (!table.getTableProperties().getTitleFill().isTransparent()) {
            fillRect(table.getTableProperties().getTitleBounds(), table.getTableProperties().getTitleFill());
        }

    }

    /**
     * Frames the title bounds using that rectangle's own side flags, then draws the title text
     * even when the frame pen is transparent.
     */
    protected void renderTableTitleFrame(TemplateTable table) {

        if (!table.getTableProperties().getTitlePen().isTransparent()) {
            drawRect(table.getTableTitleBounds(), table.getTableProperties().getTitlePen(), table.getTableTitleBounds().getSideFlags());
        }
        table.getTableProperties().getTitleText().render(this);

    }

    /**
     * Draws the line under the table title when the title is shown and the table builds one.
     */
    protected void renderTableDividerLine(TemplateTable table) {

        if (table.isShowTitle()) {
            Line divLine = table.makeDividerLineRendering();
            if (divLine != null) {
                divLine.render(this);
            }
        }

    }

    /**
     * Fills every other fixed-height row, starting with the second, in the alternate color.
     */
    protected void renderTableAltRowFills(TemplateTable table) {
        // Stripes need a visible alternate fill and a positive row height; with a row height of 0
        // the loop below would never advance.
        if (table.getAltFill() != null && !table.getAltFill().isTransparent() && table.getRowHeight() > 0) {

            int rectHeight = table.getRowHeight();

            Rect bounds = table.getTableProperties().getBounds();
            // y is the bottom of the whole table, which limits the stripes.
            int y = bounds.getY() + bounds.getHeight();

            int left = bounds.getX();
            int right = bounds.getX() + bounds.getWidth();

            // Start with 2nd row offset, fill every other row up to last partial row
            for (int row = table.getTopOfRows() + rectHeight; row < y; row += rectHeight * 2) {

                // The last stripe is cut to the table bottom: with rows starting at 1000, row
                // height 200 and bottom 1900, stripes cover 1200 to 1400 and 1600 to 1800; with
                // bottom 1700 the second stripe is only 100 high.
                if (row + rectHeight > y) {
                    rectHeight = y - row;
                }

                // The graphics color is saved and restored around each stripe.
                Color savedColor = currentGraphics.getColor();
                setColorForFill(table.getAltFill().getColor().toColor());
                Rectangle2D.Double rect = new Rectangle2D.Double(convertDimension(left), convertDimension(row), convertDimension(right - left),
                        convertDimension(rectHeight));
                currentGraphics.fill(rect);

                currentGraphics.setColor(savedColor);

            }

        }
    }

    /**
     * Stripes the rows of an expandable table using the row boundaries for the current overflow
     * page, and falls back to even spacing if anything fails.
     */
    protected void renderExpandedTableAltRowFills(TemplateTable table) {

        if (table.getAltFill() == null || table.getAltFill().isTransparent()) {
            return;
        }

        Rect bounds = table.getTableProperties().getBounds();

        int left = bounds.getX();
        int right = bounds.getX() + bounds.getWidth();

        Rect dataBounds = table.getTableProperties().getDataBounds();
        int top = dataBounds.getY();
        int bottom = top + dataBounds.getHeight();

        TemplateTableData templateTableData = table.getTemplateTableData();
        int currentOverflowPage = (int) form.getFormProperty(FormPropertyType.OverflowPage).getValue().asNumber();

        try {
            // getRows gives the y boundaries of the rows on this page; the data top is placed in
            // front so that consecutive entries bound each row.
            ArrayList rowList = templateTableData.getRows(currentOverflowPage);
            Iterator rowIterator = rowList.iterator();

            int[] rows = new int[rowList.size() + 1];
            rows[0] = top;
            int rowPosition = 0;

            while (rowIterator.hasNext()) {
                int row = (Integer) rowIterator.next();
                rows[rowPosition + 1] = row;
                ++rowPosition;
            }

            Color savedColor = currentGraphics.getColor();
            setColorForFill(table.getAltFill().getColor().toColor());

            // Odd intervals are filled, so the second row is striped first: with top 1000 and
            // boundaries 1200, 1500 and 1700, only 1200 to 1500 is filled.
            for (int i = 1; i < rows.length - 1; ++i) {
                if (i % 2 != 0) {

                    int rectY = rows[i];
                    int rectHeight = rows[i + 1];
                    // A row's lower edge is clamped to the bottom of the data area.
                    if (rectHeight > bottom) {
                        rectHeight = bottom;
                    }
                    rectHeight -= rectY;

                    Rectangle2D.Double rect = new Rectangle2D.Double(convertDimension(left), convertDimension(rectY), convertDimension(right - left),
                            convertDimension(rectHeight));

                    currentGraphics.fill(rect);
                }
            }
            // The color is restored only once all stripes are done.
            currentGraphics.setColor(savedColor);

        } catch (Throwable e) {
            // default to regular fill if below fails
            renderTableAltRowFills(table);
        }
    }

    /**
     * Draws a line at each fixed row boundary from the first row's bottom to the table bottom.
     */
    protected void renderTableRowLines(TemplateTable table) {

        // Whether to draw is decided by the divider pen, while the lines are stroked with the row
        // pen.
        if (!table.getTableProperties().getDivPen().isTransparent()) {
            if (table.getRowHeight() > 0) {

                int rectHeight = table.getRowHeight();
                Rect bounds = table.getTableProperties().getBounds();
                int y = bounds.getY() + bounds.getHeight();

                int left = bounds.getX();
                int right = bounds.getX() + bounds.getWidth();

                // Lines fall at every row height below the top of the rows: top 1000, rows 200
                // high and bottom 1700 give lines at 1200, 1400 and 1600.
                for (int row = table.getTopOfRows() + rectHeight; row < y; row += rectHeight) {

                    // Stroke and color are saved and restored around each line; the saved stroke
                    // is cast to BasicStroke.
                    BasicStroke savedStroke = (BasicStroke) currentGraphics.getStroke();
                    Color savedColor = currentGraphics.getColor();
                    currentGraphics.setStroke(makePen(table.getRowPen(), BasicStroke.CAP_BUTT));
                    currentGraphics.setColor(table.getRowPen().getColor().toColor());
                    Line2D.Double line = new Line2D.Double(convertDimension(left), convertDimension(row), convertDimension(right), convertDimension(row));
                    currentGraphics.draw(line);
                    currentGraphics.setStroke(savedStroke);
                    currentGraphics.setColor(savedColor);

                }

            }
        }
    }

    /**
     * Draws a line at each row boundary of the current overflow page across the full table width,
     * falling back to fixed spacing if anything fails.
     */
    protected void renderExpandableTableRowLines(TemplateTable table) {

        TemplateTableData templateTableData = table.getTemplateTableData();
        int currentOverflowPage = (int) form.getFormProperty(FormPropertyType.OverflowPage).getValue().asNumber();

        try {
            ArrayList dataBounds = templateTableData.getRows(currentOverflowPage);
            Iterator i = dataBounds.iterator();

            BasicStroke savedStroke = (BasicStroke) currentGraphics.getStroke();
            Color savedColor = currentGraphics.getColor();
            currentGraphics.setStroke(makePen(table.getRowPen(), BasicStroke.CAP_BUTT));
            currentGraphics.setColor(table.getRowPen().getColor().toColor());
            Rect bounds = table.getTableProperties().getBounds();
            int left = bounds.getX();
            int right = bounds.getX() + bounds.getWidth();

            while (i.hasNext()) {
                int y = (Integer) i.next();

                // A boundary within 20 units of the data area bottom is skipped: with the bottom
                // at 3000, a boundary at 2990 draws no line.
                if (Math.abs(y - (table.getTableProperties().getDataBounds().getY() + table.getTableProperties().getDataBounds().getHeight())) > 20) {

                    Line2D.Double line = new Line2D.Double(convertDimension(left), convertDimension(y), convertDimension(right), convertDimension(y));
                    currentGraphics.draw(line);
                }
            }

            // Stroke and color are restored only when drawing completes; the fallback path saves
            // and restores on its own.
            currentGraphics.setStroke(savedStroke);
            currentGraphics.setColor(savedColor);

        } catch (Throwable e) {
            // default to regular row line if below fails
            renderTableRowLines(table);
        }

    }

    protected void renderTableData(TemplateTable table) {

        // Fixed tables draw each column's values through the normal cell data path.
        for (Iterator itTableCells = table.getColumns().iterator(); itTableCells.hasNext();) {
            renderCellData((TemplateCell) itTableCells.next());
        }

    }

    /**
     * Draws the ready-made Text pieces of an expandable table's current overflow page, turning
     * checkbox columns into check marks.
     */
    protected void renderExpandableTableData(TemplateTable table) {

        TemplateTableData templateTableData = table.getTemplateTableData();
        int currentOverflowPage = (int) form.getFormProperty(FormPropertyType.OverflowPage).getValue().asNumber();

        // An overflow page past the table's data pages has no rows, so nothing is drawn.
        if (currentOverflowPage >= templateTableData.getSize()) {
            return; // no rows for this overflow page
        } else {

            // Each entry is a Text already placed in its row; its parent cell decides whether it
            // is drawn as text or as a checkbox.
            ArrayList dataCells = templateTableData.getData(currentOverflowPage);
            Iterator itCells = dataCells.iterator();

            while (itCells.hasNext()) {
                Text text = (Text) itCells.next();
                TemplateCell cell = (TemplateCell) text.getParentObject();
                if (cell.getCheckBoxStyle() == TemplateCell.CB_NONE) {
                    text.render(this);
                } else {
                    // The checkbox state is parsed from the text, and the row bounds come from the
                    // text's own bounds through the expanded row overload.
                    renderCellCheckboxData(cell, ValueImpl.parseBoolean(text.getTextData()), calculateCheckBoxBounds(cell, text.getBounds()));
                }
            }

        }
    }

    /**
     * Converts the dimension as expressed in the units defined in the metric defined by the template to the
     * corresponding dimension in pixels. Graphic rendering on screen operates in pixel dimensions.
     * 
     * @param templateDimension
     *            a floating point number
     * @return the corresponding graphic dimension in pixels at the current resolution
     */
    public float convertDimension(float templateDimension) {

        // There are 1152 template units per inch, so 1152 units at 300 dpi is 300 pixels; at 72
        // dpi this divides by 16, the same factor the text code writes as 16 / (resolution / 72).
        return templateDimension * resolution / 1152.0F;

    }

    /**
     * Converts the dimension specified in pixels to the corresponding dimension in the units defined in the metric
     * defined by the template.
     * 
     * @param screenDimension
     *            a floating point number
     * @return the corresponding template dimension expressed according to the metric defined by the template
     */
    public float invertDimension(float screenDimension) {

        // Inverse of convertDimension: 300 pixels at 300 dpi gives 1152 units.
        return screenDimension * 1152.0F / resolution;

    }

    /**
     * Determines if the passed <code>TemplateObject</code> should be rendered by this instance of the
     * <code>RendererImpl</code>.
     * 
     * @param templateObject
     *            an implementation of the <code>TemplateObject</code> iface that is being tested
     * @return <code>true</code> if <code>getContentParameters().isIncludeHiddenObjects()</code> returns
     *         <code>true</code> or if the passed <code>templateObject</code> has no attributes; returns the value of
     *         <code>getAttributes().isPrint()</code> otherwise
     */
    protected boolean shouldRender(TemplateObject templateObject) {

        // Checks run in order and stop at the first true result, so getAttributes is called only
        // when hidden objects are excluded.
        return contentParams.isIncludeHiddenObjects() || templateObject.getAttributes() == null || templateObject.getAttributes().isPrint();

    }

    /**
     * Sets the desired resolution when rendering into a new <code>Graphics2d</code> instance.
     * 
     * @param res
     *            an integer value representing dots per inch
     */
    protected void setResolution(int res) {

        // Affects every later conversion, font and pen; prepareJob sizes the off screen image from
        // it, so it must be set before the job starts.
        resolution = res;

    }

    /**
     * Retrieve the resolution used within this renderer.
     * 
     * @return the desired resolution when rendering into a new <code>Graphics2d</code> instance.
     */
    public int getResolution() {

        return resolution;

    }

    /**
     * Utility method to create a java.awt.Stroke pen based on all data members.
     * 
     * @param p
     *            the pen settings expressed in user space units
     * @param capStyle
     *            an int value representing a valid endcap style as defined by the <code>java.awt.BasicStroke</code>
     *            class
     * @return a <code>java.awt.BasicStroke</code> that can be used to draw on a Graphics2D object
     */
    private BasicStroke makePen(PenSettings p, int capStyle) {

        // The factors turn dash lengths given in points into pixels, and are raised further for
        // thick pens.
        float baseDist = 72.0f;
        float factorFirst = resolution / baseDist;
        float factorSecond = resolution / baseDist;

        // The template pen width is converted to pixels and becomes the stroke width.
        float width = convertDimension(p.getWidth());
        if (width == 0 && p.getWidth() > 0) {
            width = 1;
        }

        String dash = p.getDash();
        BasicStroke basicStroke;

        // Dashed lines use 6.5 on and 3.5 off, in points scaled to pixels; pens of exactly 4 or 6
        // points, or 8 and over, stretch the pattern by 1.2, 1.8 or 2.35. A 6 point pen at 72 dpi
        // gives 11.7 on and 6.3 off.
        if ("dashed".compareTo(dash) == 0) {
            if (width / (resolution / baseDist) == 4) {
                factorFirst *= (float) 1.2;
                factorSecond *= (float) 1.2;
            } else if (width / (resolution / baseDist) == 6) {
                factorFirst *= (float) 1.8;
                factorSecond *= (float) 1.8;

            } else if (width / (resolution / baseDist) >= 8) {
                factorFirst *= (float) 2.35;
                factorSecond *= (float) 2.35;
            }

            float[] dashConf = { 6.5f * factorFirst, 3.5f * factorSecond };
            basicStroke = new BasicStroke(width, capStyle, BasicStroke.JOIN_MITER, 10.0f, dashConf, 0.0f);

        } else if ("longDash".compareTo(dash) == 0) {
            if (width / (resolution / baseDist) == 6) {
                factorFirst *= 2;
                factorSecond *= 2;
            } else if (width / (resolution / baseDist) >= 8) {
                factorFirst *= (float) 2.5;
                factorSecond *= (float) 2.5;
            }

            // Long dashes use 9.1 on and 4.1 off, stretched by 2 for 6 point pens and 2.5 for 8
            // points and over.
            float[] dashConf = { 9.1f * factorFirst, 4.1f * factorSecond };
            basicStroke = new BasicStroke(width, capStyle, BasicStroke.JOIN_MITER, 10.0f, dashConf, 0.0f);

        } else if ("dashDot".compareTo(dash) == 0) {
            if (width / (resolution / baseDist) == 6) {
                factorFirst *= (float) 1.8;
                factorSecond *= (float) 1.8;
            } else if (width / (resolution / baseDist) >= 8) {
                factorFirst *= (float) 2.35;
                factorSecond *= (float) 2.35;
            }

            // Dash-dot alternates a 9.2 point dash and a dot as long as the pen is wide, each
            // followed by a 4.7 point gap.
            float[] dashConf = { 9.2f * factorFirst, 4.7f * factorSecond, width, 4.7f * factorSecond };
            basicStroke = new BasicStroke(width, capStyle, BasicStroke.JOIN_MITER, 10.0f, dashConf, 0.0f);

        } else if ("squareDot".compareTo(dash) == 0) {
            // Square dots use dashes and gaps equal to the pen width, so with square caps each dot
            // becomes a square.
            float[] dashConf = { width, width };
            basicStroke = new BasicStroke(width, capStyle, BasicStroke.JOIN_MITER, 10.0f, dashConf, 0.0f);

        } else {
            // Any other dash value is solid: a 1000 pixel dash with a zero gap.
            float[] dashConf = { 1000f, 0f };
            basicStroke = new BasicStroke(width, capStyle, BasicStroke.JOIN_MITER, 10.0f, dashConf, 0.0f);
        }
        return basicStroke;

    }

    /**
     * Utility method to create a java.awt.Rectangle2D.Float rectangle based on all data members.
     * 
     * @param rect
     *            the rectangle expressed in user space units
     * @return a <code>java.awt.Rectangle2D.Float</code> with pixel units based on the rectangle converted
     */
    private Rectangle2D.Float makeRect(Rect rect) {

        // Converts all four values, so the rectangle is in pixels with its origin unchanged in
        // meaning.
        return new Rectangle2D.Float(convertDimension(rect.getX()), convertDimension(rect.getY()), convertDimension(rect.getWidth()),
                convertDimension(rect.getHeight()));

    }

    /**
     * Utility method to create points for a Polygon.
     * 
     * @param poly
     *            a polygon
     * @return an array of points
     */
    private Point2D.Float[] makePoints(Polygon poly) {

        // The array length is the polygon's point count, and each point is converted to pixels.
        Point2D.Float[] points = new Point2D.Float[poly.getPointsCount()];

        for (int i = 0; i < poly.getPointsCount(); i++) {
            int[] point = poly.getPoint(i);
            points[i] = new Point2D.Float(convertDimension(point[0]), convertDimension(point[1]));
        }

        return points;

    }

    /**
     * Copies the truncated coordinates of the points into the x and y arrays.
     */
    private void setXYPoints(int[] xPoints, int[] yPoints, Point2D.Float[] points) {

        // Truncation toward zero, so 10.9 pixels becomes 10.
        for (int i = 0; i < points.length; i++) {
            xPoints[i] = (int) points[i].getX();
            yPoints[i] = (int) points[i].getY();
        }

    }

    /**
     * Draws a solid underline at y - yUnderline + 4 pixels, 1.5 pixels thick for bold and 1 pixel
     * otherwise at every resolution, then restores the caller's stroke.
     */
    protected void underlineFragment(float x, float y, float width, float yUnderline, boolean isBold) {

        y = y - yUnderline + 4f;
        BasicStroke originalStroke = (BasicStroke) currentGraphics.getStroke();
        int endCap = BasicStroke.CAP_BUTT;
        int lineJoin = BasicStroke.JOIN_MITER;
        float miterLimit = 1.0f;
        float[] dashArray = { 1000f, 0f };
        float dashPhase = 0f;
        float pointedSize;
        if (isBold)
            pointedSize = 1.5f;
        else
            pointedSize = 1.0f;
        BasicStroke penUnderline = new BasicStroke(pointedSize, endCap, lineJoin, miterLimit, dashArray, dashPhase);
        currentGraphics.setStroke(penUnderline);
        currentGraphics.draw(new Line2D.Float(x, y, x + width, y));
        currentGraphics.setStroke(originalStroke);
    }

    /**
     * Returns the descent of the passed text in the font of the given style.
     */
    protected float getFontDescent(Style dataStyle, String text) {

        // The data font is set only while measuring and the previous graphics font is set back
        // before returning.
        Font cellLabelFont = FontMapper.getInstance().makeFont(dataStyle, resolution);
        Font originalFont = currentGraphics.getFont();
        currentGraphics.setFont(cellLabelFont);
        FontRenderContext frc = currentGraphics.getFontRenderContext();
        float fontDescent = cellLabelFont.getLineMetrics(text, frc).getDescent();
        currentGraphics.setFont(originalFont);
        return fontDescent;

    }

    /**
     * Returns the longest prefix of the first string whose width is strictly below the data width,
     * trying from the full length down; if no prefix fits, including for an empty string, the
     * result is null.
     */
    public String truncateCellData(TemplateCell cell, String[] cellData, Rect dataBounds) {
        String[] textLines = new String[1];

        float maxDisplayWidth = convertDimension(dataBounds.getWidth());

        for (int i = cellData[0].length(); i > 0; --i) {
            if (stringWidth(cellData[0].substring(0, i), cell.getDataStyle()) < maxDisplayWidth) {
                textLines[0] = cellData[0].substring(0, i);
                break;
            }
        }
        return textLines[0];
    }

    /**
     * Splits the text at line separators, wraps each part greedily to the data width, and for
     * auto-shrink cells shrinks the font and clips lines until the block fits, leaving the final
     * measurements in the shared fields.
     */
    public String[] getLineBreaks(String cellData, TemplateCell cell, Style style, Rect dataBounds, boolean checkFontSize) {

        if (cellData == null) {
            return null;
        }

        // make a copy of the style object so the template's style is not changed
        Style copyStyle = null;
        try {
            // The style is cloned so that shrinking the font size never changes the template's
            // style.
            copyStyle = (Style) style.clone();
        } catch (CloneNotSupportedException e) {
            throw new FormException(FormExceptionType.ChainedException, null, e);
        }

        ArrayList lines = new ArrayList();
        float maxDisplayWidth = convertDimension(dataBounds.getWidth());
        String[] dataByLine = { cellData };

        // split mult-line data so it handles each line burst independently
        if (cellData.indexOf("\r\n") != -1) {
            // The first separator kind found decides the split, with "\r\n" tested before "\r" and
            // "\n" so it is not split twice; a text mixing separator kinds is split only on the
            // first kind found.
            dataByLine = cellData.split("\r\n");
        } else if (cellData.indexOf("\n\r") != -1) {
            dataByLine = cellData.split("\n\r");
        } else if (cellData.indexOf("\r") != -1) {
            dataByLine = cellData.split("\r");
        } else if (cellData.indexOf("\n") != -1) {
            dataByLine = cellData.split("\n");
        }

        // A line breaks only when a non-whitespace character overflows: it ends after the last
        // whitespace, or just after the overflowing character if there was none. Where 5
        // characters fit, "abc def" gives "abc " and "def".
        for (int i = 0; i < dataByLine.length; i++) {
            int lastValidPos = 0;
            int softPos = 0;
            int end = dataByLine[i].length();
            for (int pos = 0; pos < end; pos++) {
                if (stringWidth(dataByLine[i].substring(lastValidPos, pos + 1), copyStyle) > maxDisplayWidth) {
                    if (!Character.isWhitespace(dataByLine[i].charAt(pos))) {
                        if (softPos == lastValidPos) {
                            softPos = pos + 1;
                        }
                        lines.add(dataByLine[i].substring(lastValidPos, softPos));
                        lastValidPos = softPos;
                    }
                } else if (Character.isWhitespace(dataByLine[i].charAt(pos))) {
                    softPos = pos + 1;
                }
            }
            // drop residual data into a line by itself
            lines.add(dataByLine[i].substring(lastValidPos, end));
        }
        String[] textLines = new String[lines.size()];
        lines.toArray(textLines);

        // calculating how the text will fit the width of the rect.
        // Recursion is made to recalculate the word wrapping process if text is to big
        // if so the font size will be reduced by 8

        if (cell.isAutoShrink() && checkFontSize && cellData.length() > 0) {
            // The wrapped lines are measured as one block; if its height in template units reaches
            // the data height while the font is above 48, the size drops by 8 and wrapping starts
            // again, so 120 can go 112, 104 and on to 48 at the lowest.
            int[] lineBreaks = new int[textLines.length];
            String concatTextLines = textLines[0];
            float yTotalHeight[] = new float[1];
            float[] xLineWidths;
            float[] yLineHeights;
            float[] yBaselineOffsets;

            xLineWidths = new float[textLines.length];
            yLineHeights = new float[textLines.length];
            yBaselineOffsets = new float[textLines.length];

            lineBreaks[0] = 0;
            for (int i = 1; i < textLines.length; i++) {
                lineBreaks[i] = concatTextLines.length();
                concatTextLines += textLines[i];
            }
            // sizedText and the measurement fields are set here so that renderCellTextData can
            // draw sizedText and renderText can reuse the cache instead of measuring again.
            sizedText = new Text(cell, concatTextLines, copyStyle, dataBounds);
            sizedText.setLineBreaks(lineBreaks);
            sizedText.setHAlign(cell.getDataHAlign());
            sizedText.setVAlign(cell.getDataVAlign());
            fontsList = renderTextBlock(sizedText, xLineWidths, yLineHeights, yBaselineOffsets, yTotalHeight, checkFontSize);
            textTotalHeight = yTotalHeight;
            lineWidths = xLineWidths;
            lineHeights = yLineHeights;
            baselineOffsets = yBaselineOffsets;
            // The pixel height times 16 / (resolution / 72) turns it back into template units for
            // comparison with the data height.
            if (((yTotalHeight[0] * (float) 16) / ((float) resolution / (float) 72) >= dataBounds.getHeight()) && copyStyle.getFontSize() > 48) {
                copyStyle.setFontSize(copyStyle.getFontSize() - 8);
                return getLineBreaks(cellData, cell, copyStyle, dataBounds, checkFontSize);
            } else {
                // When no further shrinking applies, trailing lines are dropped until the block
                // fits.
                return clipTextBlock(cell, copyStyle, dataBounds, textLines);

            }
        }
        return textLines;

    }

    /**
     * Drops lines from the end until the measured height fits the data height, but always keeps at
     * least one line even if that one does not fit.
     */
    private String[] clipTextBlock(TemplateCell cell, Style cellDataStyle, Rect dataBounds, String[] textLines) {
        boolean fitted = false;
        int len = textLines.length;
        String tempTextLines[];

        do {
            tempTextLines = new String[len];
            System.arraycopy(textLines, 0, tempTextLines, 0, len);
            int[] lineBreaks = new int[len];
            String concatTextLines = tempTextLines[0];
            lineBreaks[0] = 0;
            for (int i = 1; i < len; i++) {
                lineBreaks[i] = concatTextLines.length();
                concatTextLines += tempTextLines[i];
            }
            float yTotalHeight[] = new float[1];
            float[] xLineWidths;
            float[] yLineHeights;
            float[] yBaselineOffsets;

            xLineWidths = new float[len];
            yLineHeights = new float[len];
            yBaselineOffsets = new float[len];

            sizedText = new Text(cell, concatTextLines, cellDataStyle, dataBounds);
            sizedText.setLineBreaks(lineBreaks);
            // Measured with font-size checking on, so line heights come from font metrics;
            // sizedText is rebuilt on each pass and ends up holding the lines that are returned.
            renderTextBlock(sizedText, xLineWidths, yLineHeights, yBaselineOffsets, yTotalHeight, true);

            if (((yTotalHeight[0] * (float) 16) / ((float) resolution / (float) 72) <= dataBounds.getHeight())) {
                fitted = true;
            }

        } while (!fitted && --len > 0);

        return tempTextLines;

    }

    private float stringWidth(String s, Style style) {

        // A font is built for each call, so every width reflects the style's current size.
        Font font = FontMapper.getInstance().makeFont(style, resolution);
        return (float) font.getStringBounds(s, currentGraphics.getFontRenderContext()).getWidth();

    }

    /**
     * Replaces each tab with three spaces and keeps every other character in order, so "a\tb"
     * becomes "a   b"; on an exception the text converted so far is returned.
     */
    protected String removeTabs(String textFrag) {

        StringBuffer sb = new StringBuffer(textFrag);
        StringBuffer sb2 = new StringBuffer(textFrag.length());

        int countChar = 0;
        int tabsRemoved = 0;
        for (int i = 0; i < sb.length(); i++) {
            try {
                if (sb.charAt(i) == '\t') {
                    for (int j = 0; j < 3; j++) {
                        sb2.insert(sb2.length(), " ");
                        countChar++;
                    }
                    tabsRemoved++;
                } else {
                    // The insert index always equals the current buffer length, so each character
                    // is appended after what was written before.
                    sb2.insert(countChar - tabsRemoved + i, sb.charAt(i));
                }
            } catch (Exception e) {
                return sb2.toString();
            }
        }
        return sb2.toString();
    }

    /**
     * The one place fills pick their color; overriding it changes how every fill in this class is
     * colored.
     */
    protected void setColorForFill(Color color) {

        currentGraphics.setColor(color);

    }

    /**
     * Returns true if any character in any fragment of any line is right-to-left or right-to-left
     * Arabic.
     */
    protected boolean isRtlText(Text text) {
        boolean rtlText = false;
        int lines = text.getLineCount();
        for (int i = 0; i < lines; i++) {

            String[] fragments = text.getTextFragments(i);
            for (int j = 0; j < fragments.length; j++) {
                String textFrag = fragments[j];
                for (int k = 0; k < textFrag.length(); k++) {
                    char charTxt = textFrag.charAt(k);
                    if (Character.getDirectionality(charTxt) == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                            || Character.getDirectionality(charTxt) == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                        rtlText = true;
                        // The break leaves only the character loop; the remaining fragments and
                        // lines are still scanned, but the result stays true.
                        break;
                    }
                }
            }
        }
        return rtlText;

    }

    /**
     * The same right-to-left check as isRtlText, for a single fragment.
     */
    protected boolean isRtlFragment(String textFrag) {
        boolean rtlText = false;

        for (int k = 0; k < textFrag.length(); k++) {
            char charTxt = textFrag.charAt(k);
            if (Character.getDirectionality(charTxt) == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                    || Character.getDirectionality(charTxt) == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                rtlText = true;
                break;
            }
        }
        return rtlText;
    }

    /**
     * The pageSet member is created in <code>prepareJob()</code> and is used by multiple methods during the
     * processing of a form.
     */
    protected GraphicPageSet pageSet = null;

    /**
     * The renderingHints is the rendering hints instance that is set on a graphics2d.
     */
    protected RenderingHints renderingHints;

    /**
     * ContentParameters used during rendering.
     */
    protected ContentParameters contentParams = null;

    /**
     * The resolution currently used by this renderer.
     */
    protected int resolution = 72;

    /**
     * The off screen graphics object created in <code>prepareJob()</code>.
     */
    protected Graphics2D initialGraphics = null;

    /**
     * The target graphics object which is to be used for all subsequent drawing operations.
     */
    protected Graphics2D currentGraphics = null;

    /**
     * Counts drawRect's nested calls for the double line types; it is 0 between calls, and each
     * call sets it back to 0 before returning.
     */
    private int counter = 0;

    /**
     * A PageImpl that is set as the current page prior to rendering a Form if the Designer had it selected.
     */
    protected PageImpl currentPage = null;

    /**
     * A CellImpl that is set as the current cell prior to rendering a Form if the Designer had it selected.
     */
    protected CellImpl currentCell = null;

    /**
     * The last auto-shrink Text built by getLineBreaks or clipTextBlock; renderCellTextData draws
     * it for auto-shrink cells.
     */
    protected Text sizedText;

    /**
     * Fonts per fragment from the last measurement; when non-empty, renderText uses them together
     * with the arrays below instead of measuring, and clears the list when it finishes.
     */
    protected ArrayList fontsList = new ArrayList();

    /**
     * One-element array holding the measured total text height in pixels.
     */
    protected float[] textTotalHeight;

    /**
     * Measured width in pixels of each line, used for horizontal alignment in renderText.
     */
    protected float[] lineWidths;

    /**
     * Measured height in pixels of each line, used to step from one baseline to the next.
     */
    protected float[] lineHeights;

    /**
     * Measured ascent in pixels of each line, used to place the first baseline.
     */
    protected float[] baselineOffsets;

}
