/*
 * Renders one template page as a complete HTML document in which texts, pictures, cells, tables
 * and buttons are absolutely positioned elements over a background image fetched through a
 * callback URL. JavaScript registers a client proxy for each control. After render stores the
 * browser and URL builder, renderPage builds the CSS class table, walks the master page and the
 * page, and renderView writes the html, js, style, calendarSetup and imgmap buffers into the
 * response in a fixed order. Per-cell fields are set for each row and cleared afterwards, while
 * htmlIndex and tableIndex count across the page.
 */
package com.fentanix.eforms.core.renderers;

import com.fentanix.eforms.api.EntryType;
import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.api.FormatType;
import com.fentanix.eforms.core.files.File;
import com.fentanix.eforms.core.http.Browser;
import com.fentanix.eforms.core.http.ResponseBuilder;
import com.fentanix.eforms.core.http.UrlBuilder;
import com.fentanix.eforms.core.integration.Integration;
import com.fentanix.eforms.core.integration.services.DataCache;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.js.JSWriter;
import com.fentanix.eforms.core.pagesets.HtmlViewPageSet;
import com.fentanix.eforms.core.pagesets.IPageSet;
import com.fentanix.eforms.core.templatemodel.Button;
import com.fentanix.eforms.core.templatemodel.CSSStyle;
import com.fentanix.eforms.core.templatemodel.CSSStyleSheet;
import com.fentanix.eforms.core.templatemodel.Fill;
import com.fentanix.eforms.core.templatemodel.Picture;
import com.fentanix.eforms.core.templatemodel.Rect;
import com.fentanix.eforms.core.templatemodel.Style;
import com.fentanix.eforms.core.templatemodel.TemplateCell;
import com.fentanix.eforms.core.templatemodel.TemplatePage;
import com.fentanix.eforms.core.templatemodel.TemplateTable;
import com.fentanix.eforms.core.templatemodel.Text;
import com.fentanix.eforms.core.templatemodel.formatters.DateFormatter;
import com.fentanix.eforms.core.templatemodel.formatters.DateTimeFormatter;
import com.fentanix.eforms.core.templatemodel.formatters.TextFormatter;
import com.fentanix.eforms.core.utilities.ConversionUtils;
import com.fentanix.eforms.core.utilities.DotNetStringFormat;
import com.fentanix.eforms.core.utilities.Misc;
import com.fentanix.eforms.core.utilities.UrlEncoding;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Renders a template page as an HTML view.
 * 
 */
public class HtmlViewRendererImpl extends RendererImpl {

    /**
     * Creates a new HtmlViewRenderer.
     * 
     * @param pageName
     *            The name of the page to render.
     */
    public HtmlViewRendererImpl(String pageName) {
        // Only the page name is stored here. The page is looked up lazily by getPageSet, and the
        // browser and URL builder arrive only through render.
        this.pageName = pageName;
    }

    /**
     * Browser and URL builder must be stored before delegating to the base render, because every
     * render method below reads them. handCursor becomes "hand" for IE6 and later before any
     * button or link embeds it in a style attribute.
     */
    public void render(Browser browser, UrlBuilder urlBuilder, ResponseBuilder responseBuilder) {
        this.browser = browser;

        if (browser.isIE6OrGreater()) {
            handCursor = "hand";
        }
        this.urlBuilder = urlBuilder;
        render(responseBuilder);
    }

    /**
     * Left empty: this renderer needs no per-page preparation.
     */
    protected void preparePage(TemplatePage templatePage) {
        // no-op
    }

    /**
     * Left empty: nothing has to be finished after the page.
     */
    protected void finalizePage(TemplatePage templatePage) {
    }

    /**
     * Render template page.
     * 
     * @param page
     */
    protected void renderPage(TemplatePage page) {
        // The order is required. The initial script and calendar constants start the js and
        // calendarSetup buffers. The stylesheet must exist before any text or cell asks it for a
        // class index. The master page is walked before the page, so its elements come earlier in
        // the HTML. renderView runs last because it only copies the finished buffers into the
        // response.
        renderInitialJavaScript(page);
        renderCalendarConstants();
        renderStylesheet(page);
        if (page.getMasterPage() != null) {
            super.renderPage(page.getMasterPage());
        }
        super.renderPage(page);

        renderView(page);
    }

    /**
     * Converts a dimension in 1/12k points to a size in points.
     * 
     * @param f
     *            Measurement in 1/12k points.
     * @return Measurement in points.
     */
    protected float convertDimension(float f) {
        // The factor 72 / (12 * 96) reduces to 1/16, the same scale as to72. For example, 1152
        // units become 72 points and 160 units become 10.
        return f * 72f / (12 * 96);
    }

    public void renderPicture(Picture picture) {
        // A picture without a reference URL produces no output at all, not even an empty image
        // tag.
        if (picture.getRefURL().length() > 0) {
            // Positions are moved one pixel right and down from the margin-adjusted origin. For X
            // = 480 units, x72 gives 30 + 15 = 45, so the image left is 46.
            double topIE = y72(picture.getBounds().getY()) + 1;
            double leftIE = x72(picture.getBounds().getX()) + 1;
            double widthIE = to72(picture.getBounds().getWidth());
            double heightIE = to72(picture.getBounds().getHeight());

            String filename = picture.getRefURL();
            
            // value, contentType and resolved track where the image bytes came from. resolved
            // stays false unless the referenced file was found, and that decides below whether the
            // reference URL is kept or replaced by a cached callback URL.
            byte[] value = null;
            String contentType = "";
            boolean resolved = false;
            
            if (filename.length() > 0) {
                // The reference is resolved to stored file content. A null result leaves value
                // null, so the fallbacks below are tried.
                File file = picture.resolveReference();
                if (file != null) {
                    value = file.getContent();
                    contentType = file.getContentType();
                    resolved = true;
                }
            }

            //attempt to load webcontent if refUrl does not contain something we can display
            if (value == null || !picture.isSupportedFormat(contentType) ) 
            {   
                // The low-resolution copy is taken only when the picture's own format string is
                // displayable. It also replaces resolved content whose content type is
                // unsupported.
                if (picture.getLowResContent().length > 0 && picture.isSupportedFormat(picture.getFormatStr()) ) {
                    // Check the low res image first
                    value = picture.getLowResContent();
                }                
                // Web content is a last resort, used only when nothing has been chosen yet. If
                // both copies are empty, value can stay null or keep the unsupported resolved
                // bytes.
                if (null == value && picture.getWebContent().length > 0)
                    // If it's in the web content then use it
                    value = picture.getWebContent();
            }              

            // When resolved is true, the reference URL is emitted as is, even if the bytes were
            // replaced above. Otherwise, non-empty fallback bytes are cached and served through a
            // thumbnail callback.
            if (value != null && value.length > 0 &&  ! resolved )
            {
                // prefer the resolved content type over the picture's own format
                String contentTypeString = (contentType != null && contentType.length() > 0) ? contentType : picture.getFormatStr();
                
                // The fallback bytes are wrapped in a File and stored in the data cache. The
                // returned id is kept in tempids so that renderView can hand the list to the
                // client inside load().
                File f = new File(value, contentTypeString, "******WebCache******");   
                String rid = DataCache.put(null, f);
                tempids.add(rid);
                
                com.fentanix.eforms.core.utilities.StringBuilder sb = new com.fentanix.eforms.core.utilities.StringBuilder();
                // The thumbnail request names the cached entry and the image's pixel size,
                // truncated to whole pixels. For example, 3200 units wide gives w=200 and 1600
                // units high gives h=100.
                sb.appendFormat("cmd=getThumbnail&w={0}&h={1}&bg=ffffff&rid={2}&emb=true", new Object[] {
                        ConversionUtils.getString(new Double(widthIE).intValue()),
                        ConversionUtils.getString(new Double(heightIE).intValue()),
                        rid });

                filename = urlBuilder.getCallbackUrl(sb.toString());
            }

            // The tag carries its own absolute coordinates and sits on z-index 1, above the
            // background image at 0 and below textareas, inputs and text. The URL is HTML-escaped
            // because a callback query contains '&' separators.
            html.appendFormat("<img  src=\"{0}\" style=\"width:{1}px; height:{2}px;top:{3}px; left:{4}px; z-index:1;\" />",
                    new Object[] {
                            StringEscapeUtils.escapeHtml(filename),
                            ConversionUtils.getObject(widthIE),
                            ConversionUtils.getObject(heightIE),
                            ConversionUtils.getObject(topIE),
                            ConversionUtils.getObject(leftIE) });
        }
    }

    public void renderText(Text text) {
        // The text-in-image flag is read from page 0 of the parent template, not from the page
        // being rendered, so one setting governs every page of the template.
        if (text.getParentTemplate().getPages().get(0).isTextInImage() || text.getRotation() != 0) {
            // text drawn into the page image, or rotated: no HTML text
            return;
        }
        html.append("<div ");
        // The first style fragment gives the div's class. Later fragments with the same class
        // index skip their span, which keeps the markup short.
        CSSStyle parentStyle = text.getStyle(0).makeStyle();
        int parentStyleIndex = stylesheet.findStyle(parentStyle);
        html.append("class=c" + parentStyleIndex);
        Rect bounds = text.getBounds();
        // Height of text canvas
        int height = 0;
        // The canvas height is the sum of all line heights in template units, so vertical
        // alignment can place the whole block inside the text's bounds.
        for (int i = 0; i < text.getLineCount(); i++) {
            height += text.getLineHeight(i);
        }

        // Offset text canvas according to the text's VAlignment
        switch (text.getVAlign()) {
        // VAlign 0 keeps the top, 1 centers the canvas and 2 places it at the bottom. For example,
        // bounds Y 1000, bounds height 800 and text height 320 give Y = 1000 + 240 = 1240 for
        // VAlign 1. Any other value keeps the original bounds and their full height.
        case 0:
            // IE5 on Mac OS gets the top-aligned block moved down by 32 units, which is two
            // pixels.
            if (browser.isIE5() && browser.isMacOS()) {
                bounds = new Rect(text, bounds.getX(), bounds.getY() + 32,
                        bounds.getWidth(), height);
            } else {
                bounds = new Rect(text, bounds.getX(), bounds.getY(),
                        bounds.getWidth(), height);
            }
            break;
        case 1:
            bounds = new Rect(text, bounds.getX(),
                    bounds.getY() + (bounds.getHeight() - height) / 2, bounds
                            .getWidth(), height);
            break;
        case 2:
            bounds = new Rect(text, bounds.getX(), bounds.getY()
                    + bounds.getHeight() - height, bounds.getWidth(), height);
            break;
        }

        // Horizontal offsets are in template units. Left moves the box 2 px right and widens it by
        // 492 units. Center moves it 6 px left and widens it by 12 px, so it grows equally on both
        // sides. Right moves it 12 px left while widening it by 12 px, so the right edge stays
        // where it was.
        switch (text.getHAlign()) {
        case 0:
            bounds = new Rect(text, bounds.getX() + 32, bounds.getY(), bounds
                    .getWidth() + 492, bounds.getHeight());
            break;
        case 1:
            bounds = new Rect(text, bounds.getX() - 96, bounds.getY(), bounds
                    .getWidth() + 192, bounds.getHeight());
            break;
        case 2:
            bounds = new Rect(text, bounds.getX() - 192, bounds.getY(), bounds
                    .getWidth() + 192, bounds.getHeight());
        default:
            // nothing to do
        }

        // z-index 5 keeps text above images at 1 and form fields at 2 and 3. bounds.render then
        // writes top, left, width and height inside this same style attribute.
        html.append(" style=\"z-index:5;");
        bounds.render(this);
        // Left alignment needs no rule here. HAlign 1 and 2 map to center and right.
        switch (text.getHAlign()) {
        case 1:
            html.append("text-align:center;");
            break;
        case 2:
            html.append("text-align:right;");
        }
        html.append("\"'");

        html.append(">");
        String strText;
        Style s;
        CSSStyle cssStyle;
        int styleIndex;
        // Each line is a run of fragments with a parallel style array, so styleFragments[j] must
        // exist for every fragments[j]. Every line after the first starts with a br tag.
        for (int i = 0; i < text.getLineCount(); i++) {
            String[] fragments = text.getTextFragments(i);
            Style[] styleFragments = text.getStyleFragments(i);
            if (i > 0)
                html.append("<br>");
            for (int j = 0; j < fragments.length; j++) {
                s = styleFragments[j];
                cssStyle = s.makeStyle();
                styleIndex = stylesheet.findStyle(cssStyle);
                // take advantage of parent style sheet
                if (styleIndex != parentStyleIndex) {
                    html.append("<span class=c" + styleIndex + ">");
                }
                strText = Misc.liveTextEscape(fragments[j]);
                html.append(strText);
                // The closing span uses the same test as the opening one, so span tags always come
                // in pairs.
                if (styleIndex != parentStyleIndex)
                    html.append("</span>");
            }
        }
        html.append("</div>");
    }

    public void renderCell(TemplateCell cell) {
        // 1st render cell title text
        if (cell.getTitlePosition() != -1) {
            // A title position of -1 means the cell has no title. Otherwise the title Text renders
            // itself with this renderer before any row.
            cell.getTitleText().render(this);
        }

        // render one cell instance per visible row
        int row = 1;
        // Rows are numbered from 1, because getCellPosition offsets by row - 1 row heights and
        // element ids end in the row number. A visible row count of 0 renders only the title.
        for (; row <= cell
                .getVisibleRowCount(); ++row) {
            // The proxy is written first. getCellProxyAttrsHtml reads htmlIndex before it is
            // advanced for this row, and prepareCellVariables then recomputes the same position
            // fields for the HTML element.
            renderCellProxy(cell.getIndex(),
                    htmlIndex,
                    row,
                    cell.getTabOrder(),
                    cell);
            prepareCellVariables(cell, row);
            renderCellIE(cell, row);
            // Picture cells do not consume an HTML index, and their proxy receives -1 instead.
            // Signature and date inputs use this running number as their tabIndex.
            if (cell.getFormatType() != FormatType.Picture) {
                htmlIndex++;
            }
            // Clearing the per-cell fields after every row keeps values such as cc, mxch and
            // multiLine from carrying into the next row or cell.
            resetCellVariables();
        }
    }

    public void renderTable(TemplateTable table) {
        boolean scrollBar = table.isShowScrollBar();

        // 1st render table title
        if (table.isShowTitle()) {
            // The table title comes from the table properties, not from any column cell.
            table.getTableProperties().getTitleText().render(this);
        }
        // 2nd render cell instances inside cell
        for (TemplateCell templateCell : (ArrayList<TemplateCell>) table.getColumns()) {
            // Each column cell renders itself with this renderer before the table proxy is queued.
            // Whatever output the cells produce therefore comes before the table proxy in the js
            // buffer.
            templateCell.render(this);
        }

        // 3rd render table functionality in javascript
        ArrayList tableColumns = table.getColumns();
        // A table without columns gets no proxy. Otherwise the first column's tab order is passed
        // as the table's tab order.
        if (tableColumns.size() > 0) {
            TemplateCell tableFirstColumnCell = (TemplateCell) tableColumns.get(0);
            renderTableProxy(tableFirstColumnCell.getTabOrder(),
                    scrollBar,
                    table.isShowScrollBarAlways(),
                    table.getExitTableWhen());
        }
        // 4th render table scroll bar
        if (scrollBar) {
            // Scroll controls are emitted only when the scroll bar is enabled. They read
            // tableIndex, so the counter must still hold this table's number here.
            renderTableScrollBar(table);
        }

        // The counter is advanced last, so all ids built for this table, such as tp_0_up and
        // blank0, share one index.
        tableIndex++;
    }

    public void renderButton(Button templateButton) {
        // The proxy goes to the js buffer and the visible element to html. Both are keyed by the
        // button name.
        renderButtonProxy(templateButton);
        renderHyperlinkButton(templateButton);
    }

    private void renderButtonProxy(Button templateButton) {
        js.append("frm.$newButtonProxy(");
        // A name that equals "</script>", ignoring case, is passed through escapeScriptTag. Every
        // other name is converted with toJavaScript.
        if ("</script>".equalsIgnoreCase(templateButton.getName())) {
            js.append(JSWriter.escapeScriptTag(templateButton.getName()));
        } else {
            js.append(JSWriter.toJavaScript(templateButton.getName()));
        }
        js.append(");\n");
    }

    private void renderHyperlinkButton(Button templateButton) {
        // Bounds are converted once to pixels (x and y include the margins) and boxed as Integer
        // for the format calls below. hl also feeds the padding calculation.
        Integer xl = ConversionUtils.getObject(x72(templateButton.getBounds().getX()));
        Integer wl = ConversionUtils.getObject(to72(templateButton.getBounds().getWidth()));
        Integer yl = ConversionUtils.getObject(y72(templateButton.getBounds().getY()));
        Integer hl = ConversionUtils.getObject(to72(templateButton.getBounds().getHeight()));
        double topMarginTxt = 0;
        // Top padding centers the text lines vertically, assuming 1.3 times the font size per
        // line. For example, hl 40, font 160 units (10 px) and one line give (40 - 13) / 2 = 13.5.
        // Netscape and buttons without text data keep 0.
        if (templateButton.getButtonText().getTextData() != null
                && !browser.isNetscape()) {
            topMarginTxt = (hl - ((templateButton.getTextStyle().getFontSize() / 16) * 1.3 * templateButton
                    .getButtonText().getLineCount())) / 2;
        }

        // A button counts as having text only when its text is non-null and not blank after
        // trimming. The branches below then choose markup by pen and fill transparency, and by
        // style and rounding.
        if (templateButton.getButtonText().getTextData() != null
                && !templateButton.getButtonText().getTextData().trim()
                        .equalsIgnoreCase("")) {
            // button with text and without border
            if (templateButton.getPen().isTransparent()) {
                // No pen and no fill gives a transparent clickable div. It is positioned by the
                // button text bounds, not by the button bounds.
                if (templateButton.getFill().isTransparent()) {
                    html.append("<div");
                    html
                            .appendFormat(
                                    " id=\"btn_{0}\" name=\"{1}\" style=\"top:{2}px;left:{3}px;width:{4}px;height:{5}px;background-color:transparent;cursor:"
                                            + handCursor
                                            + "; "
                                            + "text-align:{6};padding-top:{7};text-decoration:{8};font-family:{9};font-weight:{10};font-size:{11}; color:{12};\"",
                                    new Object[] {
                                            StringEscapeUtils.escapeHtml(templateButton
                                                    .getName()),
                                            StringEscapeUtils.escapeHtml(templateButton
                                                    .getName()),
                                            ConversionUtils.getObject(y72(templateButton
                                                    .getButtonText().getBounds().getY())),
                                            ConversionUtils.getObject(x72(templateButton
                                                    .getButtonText().getBounds().getX())),
                                            ConversionUtils.getObject(to72(templateButton
                                                    .getButtonText().getBounds().getWidth())),
                                            ConversionUtils.getObject(to72(templateButton
                                                    .getButtonText().getBounds().getHeight())),
                                            getButtonHAlignment(templateButton),
                                            ConversionUtils.getObject(topMarginTxt),
                                            templateButton.getTextStyle().getFace(),
                                            templateButton.getTextStyle().getFontName(),
                                            templateButton.getTextStyle().getWeight(),
                                            ConversionUtils.getObject(templateButton
                                                    .getTextStyle().getFontSize() / 16),
                                            templateButton.getTextStyle().getColor()
                                                    .toHtml()
                                    });

                    // The button name is encoded by JSWriter.toHtml before it is placed inside the
                    // quoted handler attribute.
                    html.appendFormat(" onClick =\"frm.$onCtlClick('{0}', event);\"",
                            JSWriter.toHtml(templateButton.getName()));
                    html.append(" ></div> ");
                }
                // no border, with background color
                else if (!templateButton.getFill().isTransparent()) {
                    // No pen but a fill gives the same kind of div, positioned by the button
                    // bounds and painted with the fill color.
                    html.append("<div");
                    html
                            .appendFormat(
                                    " id=\"btn_{0}\" name=\"{1}\" style=\"border:none;top:{2}px;left:{3}px;width:{4}px;height:{5}px; background-color:{6};cursor:"
                                            + handCursor
                                            + ";text-align:{7};padding-top:{8};text-decoration:{9};"
                                            + "font-family:{10};font-weight:{11};font-size:{12};color:{13};\"",
                                    new Object[] {
                                            StringEscapeUtils.escapeHtml(templateButton
                                                    .getName()),
                                            StringEscapeUtils.escapeHtml(templateButton
                                                    .getName()),
                                            yl,
                                            xl,
                                            wl,
                                            hl,
                                            templateButton.getFill().getColor().toHtml(),
                                            getButtonHAlignment(templateButton),
                                            ConversionUtils.getObject(topMarginTxt),
                                            templateButton.getTextStyle().getFace(),
                                            templateButton.getTextStyle().getFontName(),
                                            templateButton.getTextStyle().getWeight(),
                                            ConversionUtils.getObject(templateButton
                                                    .getTextStyle().getFontSize() / 16),
                                            templateButton.getTextStyle().getColor()
                                                    .toHtml()
                                    });
                    html.appendFormat(" onClick =\"frm.$onCtlClick('{0}', event);\"",
                            JSWriter.toHtml(templateButton.getName()));
                    html.append(" ></div> ");
                }
            }
            // bordered button that is not shadowed, or has no fill
            else if ((!templateButton.getStyle().equalsIgnoreCase("shadowed") && templateButton
                    .getRounding() <= 160) || templateButton.getFill().isTransparent()) {
                // border without fill color
                if (templateButton.getFill().isTransparent()) {
                    // have some border
                    double penWidth = (double) templateButton.getPen().getWidth() / 16;
                    // Pen width is in template units, and dividing by 16 gives pixels. Widths
                    // under one pixel, such as 8 units (0.5), are raised to 1.
                    if (penWidth < 1)
                        penWidth = 1;

                    html.append("<div");
                    html
                            .appendFormat(
                                    " id=\"btn_{0}\" name=\"{1}\" style=\"background-color:transparent;border-width:{2};border-style:solid;border-color:{3};top:{4}px;left:{5}px;width:{6}px;height:{7}px; cursor:"
                                            + handCursor
                                            + ";text-align:{8};padding-top:{9};text-decoration:{10};font-family:{11};font-weight:{12};font-size:{13};color:{14};\"",
                                    new Object[] {
                                            StringEscapeUtils.escapeHtml(templateButton
                                                    .getName()),
                                            StringEscapeUtils.escapeHtml(templateButton
                                                    .getName()),
                                            ConversionUtils.getObject(penWidth),
                                            templateButton.getPen().getColor().toHtml(),
                                            yl,
                                            xl,
                                            wl,
                                            hl,
                                            getButtonHAlignment(templateButton),
                                            ConversionUtils.getObject(topMarginTxt),
                                            templateButton.getTextStyle().getFace(),
                                            templateButton.getTextStyle().getFontName(),
                                            templateButton.getTextStyle().getWeight(),
                                            ConversionUtils.getObject(templateButton
                                                    .getTextStyle().getFontSize() / 16),
                                            templateButton.getTextStyle().getColor()
                                                    .toHtml()
                                    });

                    html.appendFormat(" onClick =\"frm.$onCtlClick('{0}', event);\"",
                            JSWriter.toHtml(templateButton.getName()));
                    html.append(" ></div> ");
                }
                // border with background color
                else if (!templateButton.getFill().isTransparent()) {
                    // have border and have fill color
                    double penWidth = (double) templateButton.getPen().getWidth() / 16;
                    if (penWidth < 1)
                        penWidth = 1;

                    // With both a border and a fill, the div draws the border and the background
                    // itself.
                    html.append("<div");
                    html
                            .appendFormat(
                                    " id=\"btn_{0}\" name=\"{1}\" style=\"border-width:{2};border-style:solid;border-color:{3};top:{4}px;left:{5}px;width:{6}px;height:{7}px; background-color:{8};cursor:"
                                            + handCursor
                                            + ";text-align:{9};padding-top:{10};text-decoration:{11};"
                                            + "font-family:{12};font-weight:{13};font-size:{14};color:{15};\"",
                                    new Object[] {
                                            StringEscapeUtils.escapeHtml(templateButton
                                                    .getName()),
                                            StringEscapeUtils.escapeHtml(templateButton
                                                    .getName()),
                                            ConversionUtils.getObject(penWidth),
                                            templateButton.getPen().getColor().toHtml(),
                                            yl,
                                            xl,
                                            wl,
                                            hl,
                                            templateButton.getFill().getColor().toHtml(),
                                            getButtonHAlignment(templateButton),
                                            ConversionUtils.getObject(topMarginTxt),
                                            templateButton.getTextStyle().getFace(),
                                            templateButton.getTextStyle().getFontName(),
                                            templateButton.getTextStyle().getWeight(),
                                            ConversionUtils.getObject(templateButton
                                                    .getTextStyle().getFontSize() / 16),
                                            templateButton.getTextStyle().getColor()
                                                    .toHtml()
                                    });
                    html.appendFormat(" onClick =\"frm.$onCtlClick('{0}', event);\"",
                            JSWriter.toHtml(templateButton.getName()));
                    html.append(" ></div> ");
                }
            }
            // Shadowed button with text
            else {
                // Shadowed or strongly rounded filled buttons use an outer div that carries the
                // tooltip and font, with a native button inside. tabindex -1 keeps the inner
                // button out of the keyboard tab order.
                html
                        .appendFormat(
                                " <div title=\"{0}\" style=\"top:{1}px;left:{2}px;width:{3}px;height:{4}px;text-decoration:{5};font-family:{6};font-weight:{7};font-size:{8}; color:{9};\" > ",
                                new Object[] {
                                        StringEscapeUtils.escapeHtml(templateButton.getToolTip()),
                                        yl,
                                        xl,
                                        wl,
                                        hl,
                                        templateButton.getTextStyle().getFace(),
                                        templateButton.getTextStyle().getFontName(),
                                        templateButton.getTextStyle().getWeight(),
                                        ConversionUtils.getObject(templateButton
                                                .getTextStyle().getFontSize() / 16),
                                        templateButton.getTextStyle().getColor().toHtml()
                                });
                html.append("<button type=\"button\"");
                html.appendFormat(" id=\"btn_{0}\" name=\"{1}\" tabindex=\"-1\" "
                        + "style=\"top:{2}px;left:{3}px;width:{4}px;height:{5}px;"
                        + "cursor:" + handCursor + ";\"", new Object[] {
                        StringEscapeUtils.escapeHtml(templateButton.getName()),
                        StringEscapeUtils.escapeHtml(templateButton.getName()),
                        yl,
                        xl,
                        wl,
                        hl });
                html.appendFormat(" onClick =\"frm.$onCtlClick('{0}', event);\"",
                        JSWriter.toHtml(templateButton.getName()));
                html.append("></button></div>\n");
            }

        }
        // button without text: rendered only without border and fill
        else if (templateButton.getPen().isTransparent()
                && templateButton.getFill().isTransparent()) {
            // This branch is reached only when pen and fill are both transparent. A text-less
            // button with a border or a fill gets no HTML element, only its proxy. IE6+ and
            // Netscape 7+ get a read-only textarea; other browsers get a div.
            if (browser.isIE6OrGreater() || browser.isNetscape7OrGreater()) {
                html.append("<textarea");
                html
                        .appendFormat(
                                " id=\"btn_{0}\" name=\"{1}\" class=\"{2}\" style=\"top:{3}px;left:{4}px;width:{5}px;height:{6}px;\" readonly=\"true\" final=\"final\" title=\"{7}\"",
                                new Object[] {
                                        StringEscapeUtils.escapeHtml(templateButton
                                                .getName()),
                                        StringEscapeUtils.escapeHtml(templateButton
                                                .getName()), "transparentBtn",
                                        yl,
                                        xl,
                                        wl,
                                        hl,
                                        StringEscapeUtils.escapeHtml(templateButton.getToolTip())
                                });
                html.appendFormat(" onClick =\"frm.$onCtlClick('{0}', event);\" >", JSWriter
                        .toHtml(templateButton.getName()));
                // The element is padded with spaces sized to its box: i is the width in characters
                // and j the height in lines. For example, wl 120 with font 160 units gives 12, and
                // hl 30 with line height 240 units gives 2, so appendSpaces writes 39 spaces.
                int i = wl / (templateButton.getTextStyle().getFontSize() / 16);
                int j = hl / (templateButton.getTextStyle().getLineHeight() / 16);
                html.append(appendSpaces(i, j));
                html.append("</textarea>");
            } else {
                // The div variant writes its name attribute before id and class, and uses the same
                // transparentBtn class and tooltip as the textarea variant.
                html.append("<div");
                html.appendFormat(" name=\"{0}\"", StringEscapeUtils.escapeHtml(templateButton.getName()));
                html
                        .appendFormat(
                                " id=\"btn_{0}\" class=\"{1}\" style=\"top:{2}px;left:{3}px;width:{4}px;height:{5}px;\" title=\"{6}\"",
                                new Object[] {
                                        StringEscapeUtils.escapeHtml(templateButton
                                                .getName()),
                                        "transparentBtn",
                                        yl,
                                        xl,
                                        wl,
                                        hl,
                                        StringEscapeUtils.escapeHtml(templateButton.getToolTip())
                                });
                html.appendFormat(" onClick =\"frm.$onCtlClick('{0}', event);\"", JSWriter.toHtml(templateButton.getName()));
                int i = wl / (templateButton.getTextStyle().getFontSize() / 16);
                int j = hl / (templateButton.getTextStyle().getLineHeight() / 16);
                html.append(appendSpaces(i, j));
                html.append("</div>");
            }
        }
    }

    // fill up whitespaces with columns and lines information
    private String appendSpaces(int columns, int lines) {
        com.fentanix.eforms.core.utilities.StringBuilder html = new com.fentanix.eforms.core.utilities.StringBuilder();
        // Both loops include their upper bound, so the result holds (columns + 1) * (lines + 1)
        // spaces, e.g. 39 for 12 and 2. A negative line count gives an empty string.
        for (int j = 0; j <= lines; j++) {
            for (int i = 0; i <= columns; i++) {
                html.append(" ");
            }
        }
        return html.toString();
    }

    public void renderRect(Rect rect) {
        // Only the four CSS box properties are written, so callers must already be inside a style
        // attribute. x and y include the 15-pixel margins; width and height do not.
        html.append("top:" + y72(rect.getY()) + "px;");
        html.append("left:" + x72(rect.getX()) + "px;");
        html.append("width:" + to72(rect.getWidth()) + "px;");
        html.append("height:" + to72(rect.getHeight()) + "px;");
    }

    public void renderCssStylesheet(CSSStyleSheet sheet) {
        // Fills the style buffer that renderView later copies into the head. The base rules make
        // every img, textarea, input, select, div and label absolutely positioned, so each element
        // is placed by top and left alone.
        this.style.append("<style type=\"text/css\">\n");
        style.append("img{position:absolute;}\n");
        style.append("textarea{");
        style.append("position:absolute;");
        // Stacking order is set here: textareas at 2, inputs and selects at 3, above images at 1.
        // Labels are hidden at 0.
        style.append("z-index:2;border:none;overflow:auto;}\n");
        style.append("input{position:absolute;");
        style.append("border:none;");
        // IE5 on Mac OS also gets outline:none on inputs and selects.
        if (browser.isIE5() && browser.isMacOS()) {
            style.append("outline:none;");
        }
        style.append("z-index:3}\n");

        style.append("select{position:absolute;background-color:transparent;border:none;z-index:3");
        if (browser.isIE5() && browser.isMacOS()) {
            style.append("outline:none;");
        }
        style.append("}\n");

        style.append("div{position:absolute;background-color:transparent;border:none;}\n");
        style.append("label{position:absolute;visibility:hidden;z-index:0;}\n");
        CSSStyle item;
        // Class names are .c plus the style's index in the sheet, which is the same number
        // stylesheet.findStyle returns to renderText and the cell methods. Each item writes its
        // body with this renderer.
        for (int i = 0; i < sheet.count(); i++) {
            style.append(".c" + i + "{");
            item = sheet.item(i);
            item.render(this);
            style.append("}\n");
        }
        style.append("</style>\n");
    }

    public void renderCssStyle(CSSStyle style) {
        // Font size is stored in template units and divided by 16 to get pixels. For example, 160
        // gives 10.0px; being a float, the value keeps its decimal part in the output.
        float fontSize = style.getFontSize();
        fontSize /= 16f;
        this.style.append("color:" + style.getFontColorAsHTML() + ";");
        // The font name is quoted and followed by its generic family as the fallback font.
        this.style.append("font-family:\"" + style.getFontName() + "\",\""
                + style.getGenericFont() + "\";");
        this.style.append("font-size:" + fontSize + "px;");
        if (style.isBold())
            this.style.append("font-weight:bold;");
        if (style.isItalic())
            this.style.append("font-style:italic;");
        if (style.IsUnderline())
            this.style.append("text-decoration:underline;");

        this.style.append("text-align:");
        switch (style.getHorizAlign()) {
        case 0:
            this.style.append("left;");
            break;
        case 1:
            this.style.append("center;");
            break;
        case 2:
            this.style.append("right;");
        }
    }

    protected IPageSet getPageSet() {
        // The page is looked up by name once and cached in page. Each call still wraps it in a new
        // HtmlViewPageSet.
        if (page == null) {
            page = template.getPage(pageName);
        }
        return new HtmlViewPageSet(page);
    }

    private void renderInitialJavaScript(TemplatePage page) {
        // Seeds the js buffer: the page preparation call comes first, then the template id and the
        // parent page number are assigned as properties of frm.
        js.append("frm.$preparePage();\n");
        js.appendFormat("frm.imgTID=\"{0}\";\n", page.getParentTemplate()
                .getTemplateID());
        js.appendFormat("frm.currentPage={0};\n", ConversionUtils.getObject(page.getParentPage().getNumber()));
    }

    private void renderCalendarConstants() {
        // Calendar strings go into calendarSetup, which renderView places inside load(). They
        // therefore run only after the body has loaded. Day and month names come from the parent
        // window's user locale object.
        this.calendarSetup.append("Zapatec.Calendar._DN = parent.$.$Locale.userLocale.kDayNames;\n");
        this.calendarSetup.append("Zapatec.Calendar._SDN = parent.$.$Locale.userLocale.kDayAbbrev;\n");
        this.calendarSetup.append("Zapatec.Calendar._MN = parent.$.$Locale.userLocale.kMonthNames;\n");
        this.calendarSetup.append("Zapatec.Calendar._SMN = parent.$.$Locale.userLocale.kMonthAbbrev;\n");

        this.calendarSetup.append("Zapatec.Calendar._TT = {};\n");
        // Each label is looked up with UserContext.getString, using an English default, and
        // converted to a JavaScript literal with toJavaScript.
        this.calendarSetup.appendFormat("Zapatec.Calendar._TT[\"INFO\"] = {0};\n", JSWriter
                .toJavaScript(UserContext.getString("HtmlViewRendererImpl.renderCalendarConstants.INFO", "About the calendar")));
        this.calendarSetup.appendFormat("Zapatec.Calendar._TT[\"ABOUT\"] = {0};\n", JSWriter
                .toJavaScript(UserContext
                        .getString(
                                "HtmlViewRendererImpl.renderCalendarConstants.ABOUT",
                                "DHTML Date/Time Selector\n (c) zapatec.com 2002-2004\n For latest version visit: http://www.zapatec.com\n\n\n"
                                        + " Date selection:\n - Use the <<, "
                                        + ">> buttons to select year\n - Use the <,"
                                        + "> buttons to select month\n - Hold mouse button on any of the above buttons"
                                        + " for faster selection.")));
        this.calendarSetup
                .appendFormat(
                        "Zapatec.Calendar._TT[\"ABOUT_TIME\"] = {0};\n",
                        JSWriter
                                .toJavaScript(UserContext
                                        .getString(
                                                "HtmlViewRendererImpl.renderCalendarConstants.ABOUT_TIME",
                                                "\n\nTime selection:\n - Click on any of the time parts to increase it\n"
                                                        + " - or Shift-click to decrease it\n - or click and drag for faster selection.")));
        this.calendarSetup
                .appendFormat(
                        "Zapatec.Calendar._TT[\"PREV_YEAR\"] = {0};\n",
                        JSWriter.toJavaScript(UserContext.getString(
                                "HtmlViewRendererImpl.renderCalendarConstants.PREV_YEAR",
                                "Prev. year (hold for menu)")));
        this.calendarSetup
                .appendFormat(
                        "Zapatec.Calendar._TT[\"PREV_MONTH\"] = {0};\n",
                        JSWriter.toJavaScript(UserContext.getString(
                                "HtmlViewRendererImpl.renderCalendarConstants.PREV_MONTH",
                                "Prev. month (hold for menu)")));
        this.calendarSetup.appendFormat("Zapatec.Calendar._TT[\"GO_TODAY\"] = {0};\n", JSWriter
                .toJavaScript(UserContext.getString("HtmlViewRendererImpl.renderCalendarConstants.GO_TODAY", "Go Today")));
        this.calendarSetup
                .appendFormat(
                        "Zapatec.Calendar._TT[\"NEXT_MONTH\"] = {0};\n",
                        JSWriter.toJavaScript(UserContext.getString(
                                "HtmlViewRendererImpl.renderCalendarConstants.NEXT_MONTH",
                                "Next month (hold for menu)")));
        this.calendarSetup
                .appendFormat(
                        "Zapatec.Calendar._TT[\"NEXT_YEAR\"] = {0};\n",
                        JSWriter.toJavaScript(UserContext.getString(
                                "HtmlViewRendererImpl.renderCalendarConstants.NEXT_YEAR",
                                "Next year (hold for menu)")));
        this.calendarSetup.appendFormat("Zapatec.Calendar._TT[\"SEL_DATE\"] = {0};\n", JSWriter
                .toJavaScript(UserContext.getString("HtmlViewRendererImpl.renderCalendarConstants.SEL_DATE", "Select date")));
        this.calendarSetup.appendFormat("Zapatec.Calendar._TT[\"DRAG_TO_MOVE\"] = {0};\n", JSWriter
                .toJavaScript(UserContext.getString("HtmlViewRendererImpl.renderCalendarConstants.DRAG_TO_MOVE",
                        "Drag to move")));
        this.calendarSetup.appendFormat("Zapatec.Calendar._TT[\"PART_TODAY\"] = {0};\n", JSWriter
                .toJavaScript(UserContext.getString("HtmlViewRendererImpl.renderCalendarConstants.PART_TODAY", "(today)")));
        this.calendarSetup.appendFormat("Zapatec.Calendar._TT[\"DAY_FIRST\"] = {0};\n", JSWriter
                .toJavaScript(UserContext.getString("HtmlViewRendererImpl.renderCalendarConstants.DAY_FIRST",
                        "Display %s first")));
        this.calendarSetup.appendFormat("Zapatec.Calendar._TT[\"CLOSE\"] = {0};\n",
                JSWriter.toJavaScript(UserContext.getString("HtmlViewRendererImpl.renderCalendarConstants.CLOSE", "Close")));
        this.calendarSetup.appendFormat("Zapatec.Calendar._TT[\"TODAY\"] = {0};\n",
                JSWriter.toJavaScript(UserContext.getString("HtmlViewRendererImpl.renderCalendarConstants.TODAY", "Today")));
        this.calendarSetup
                .appendFormat(
                        "Zapatec.Calendar._TT[\"TIME_PART\"] = {0};\n",
                        JSWriter.toJavaScript(UserContext.getString(
                                "HtmlViewRendererImpl.renderCalendarConstants.TIME_PART",
                                "(Shift-)Click or drag to change value")));
        this.calendarSetup.appendFormat("Zapatec.Calendar._TT[\"WK\"] = {0};\n",
                JSWriter.toJavaScript(UserContext.getString("HtmlViewRendererImpl.renderCalendarConstants.WK", "wk")));
        // The date and time display formats are taken from the same parent locale object, not from
        // the server.
        this.calendarSetup
                .append("Zapatec.Calendar._TT[\"DEF_DATE_FORMAT\"] = parent.$.$Locale.userLocale.fmtDate;\n");
        this.calendarSetup
                .append("Zapatec.Calendar._TT[\"TT_DATE_FORMAT\"] = parent.$.$Locale.userLocale.fmtTime;\n");

        // move the locale day and month names into the translation table
        this.calendarSetup.append("if(Zapatec.Calendar._DN) Zapatec.Calendar._TT._DN = Zapatec.Calendar._DN;\n"
                + "\tif(Zapatec.Calendar._SDN) Zapatec.Calendar._TT._SDN = Zapatec.Calendar._SDN;\n"
                + "\tif(Zapatec.Calendar._SDN_len) Zapatec.Calendar._TT._SDN_len = Zapatec.Calendar._SDN_len;\n"
                + "\tif(Zapatec.Calendar._MN) Zapatec.Calendar._TT._MN = Zapatec.Calendar._MN;\n"
                + "\tif(Zapatec.Calendar._SMN) Zapatec.Calendar._TT._SMN = Zapatec.Calendar._SMN;\n"
                + "\tif(Zapatec.Calendar._SMN_len) Zapatec.Calendar._TT._SMN_len = Zapatec.Calendar._SMN_len;\n"
                + "\tZapatec.Calendar._DN = Zapatec.Calendar._SDN = Zapatec.Calendar._SDN_len"
                + " = Zapatec.Calendar._MN = Zapatec.Calendar._SMN = Zapatec.Calendar._SMN_len = null;");
    }

    private void renderStylesheet(TemplatePage page) {

        // A fresh sheet is built for each page, associated with the template and rendered with
        // this renderer. This must happen before the master page and page are walked, because
        // renderText and the cell methods call stylesheet.findStyle.
        stylesheet = new CSSStyleSheet(page);
        page.getParentTemplate().associateStylesheet(stylesheet);
        stylesheet.render(this);
    }

    /**
     * Renders HTML form page (helper).
     * 
     * @param page
     *            The TemplatePage to render.
     */
    private void renderView(TemplatePage page) {
        // A form element is written only when the page or its master page has cells. A page
        // without cells gets a small ihide div with a key handler instead.
        boolean hasCells = false;
        if (page.getCells().count() > 0
                || (page.getMasterPage() != null && page.getMasterPage().getCells().count() > 0)) {
            hasCells = true;
        }
        responseBuilder.write("<html><head>\n");
        // signature ink control
        if (browser.isWindows() && browser.isIE() && template.isISignInkRequired()) {
            responseBuilder.write("<script language = \"JavaScript\">\n");
            responseBuilder.write("var iinkSupported = true;\n");
            responseBuilder.write("function loadError(){\n");
            responseBuilder.write("iinkSupported = false;\n");
            responseBuilder.write("}\n");
            responseBuilder.write("</script>\n");
            responseBuilder
                    .write("<object id=\"ISignInk\" classid=\"CLSID:06696EF0-0EC5-42F9-BD58-CA4A548AF4BC\" onError=\"loadError();\" ");
            responseBuilder.write(DotNetStringFormat.format("codebase=\"{0}#version=1,1,0,2\">",
                    urlBuilder.getFormsUrl("misc/eFormsWeb.cab")));

            responseBuilder.write("</object>");
        } else {
            responseBuilder.write("<script language = \"JavaScript\">\n");
            responseBuilder.write("var iinkSupported = false;");
            responseBuilder.write("</script>\n");
        }

        // The base element makes relative URLs in the page resolve against the builder's base URL.
        responseBuilder.write(DotNetStringFormat.format("<base href=\"{0}\">\n",
                urlBuilder.getBaseUrl()));

        if (browser.isIE6OrGreater()) {
            responseBuilder.write("<meta http-equiv=\"imagetoolbar\" content=\"no\">\n");
        }
        responseBuilder
                .write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n");

        // IE6+ gets forms.css; all other browsers get forms_mozilla.css.
        if (browser.isIE6OrGreater()) {
            responseBuilder.write(DotNetStringFormat
                    .format("<link rel=\"stylesheet\" href=\"{0}\" type=\"text/css\">\n",
                            urlBuilder.getFormsUrl("css/forms.css")));
        } else {
            // mozilla, firefox or safari
            responseBuilder.write(DotNetStringFormat.format(
                    "<link rel=\"stylesheet\" href=\"{0}\" type=\"text/css\">\n", urlBuilder
                            .getFormsUrl("css/forms_mozilla.css")));
        }

        // Stylesheet order matters for the cascade: system css, then application, then custom
        // integration styles, then the per-page classes from the style buffer. With equal
        // specificity, later sheets win.
        responseBuilder.write(DotNetStringFormat
                .format("<link rel=\"stylesheet\" href=\"{0}\" type=\"text/css\">\n",
                        urlBuilder.getFormsUrl("css/system.css")));
        // Application stylesheet after the system css
        responseBuilder.write(Integration.getApplicationStylesheetTag());
        // Custom classes injected by integration API
        responseBuilder.write(Integration.getCustomStylesheetTag());
        // Dynamic styles injected by the template
        responseBuilder.write(this.style.toString());
        responseBuilder.write("\n");
        // Scripts
        responseBuilder.write("<script language=\"JavaScript\">\n");
        // frm is bound to the parent window's form object before the js buffer is written, because
        // that buffer calls frm.$newCellProxy, frm.$newTableProxy and frm.$newButtonProxy.
        responseBuilder.write("var frm = parent.$.$frm;\n");
        responseBuilder.write("</script>\n");
        responseBuilder.write(DotNetStringFormat
                .format("<script language=\"JavaScript\" src=\"{0}\"></script>\n",
                        urlBuilder.getFormsUrl("script/PageUtil.js")));
        responseBuilder.write(DotNetStringFormat.format(
                "<script language=\"JavaScript\" src=\"{0}\"></script>\n", urlBuilder
                        .getFormsUrl("script/utils.js")));
        responseBuilder.write(DotNetStringFormat.format(
                "<script language=\"JavaScript\" src=\"{0}\"></script>\n", urlBuilder
                        .getFormsUrl("script/Calendar.js")));
        responseBuilder.write(DotNetStringFormat.format(
                "<script language=\"JavaScript\" src=\"{0}\"></script>\n", urlBuilder
                        .getFormsUrl("script/calendar-setup.js")));
        responseBuilder.write(DotNetStringFormat.format(
                "<script language=\"JavaScript\" src=\"{0}\"></script>\n", urlBuilder
                        .getFormsUrl("script/ComboBox.js")));

        // The js buffer runs while the head is parsed, so the proxies are registered before the
        // body exists. Work that needs the elements is placed in load(), which the body's onload
        // calls.
        responseBuilder.write("<script language=\"JavaScript\">\n");
        responseBuilder.write(js.toString());

        // load(), called from the body's onload event
        responseBuilder.write("function load()\n");
        responseBuilder.write("{\n");
        // load() runs the calendar setup first, then asks the parent's form proxy to render the
        // page, and finally publishes the cached picture ids.
        responseBuilder.write(calendarSetup.toString());
        responseBuilder.write("parent.$.$frmProxy.$renderPage();\n");
        // tempids is written only when renderPicture cached at least one fallback image. Each id
        // is written exactly as DataCache.put returned it.
        if (tempids.size() > 0) {
            responseBuilder.write("var tempids = new Array();\n");

            for (int idx = 0; idx < tempids.size(); idx++) {
                responseBuilder.write("tempids[" + idx + "] = " + tempids.get(idx) + ";\n");
            }

            responseBuilder.write("frm.tempids = tempids;\n");
        }
        responseBuilder.write("}\n");
        responseBuilder.write("</script>\n");

        responseBuilder.write("</head>\n");
        responseBuilder
                .write("<body class=\"form\" style=\"margin: 0px;\" onload=\"load()\" onclick=\"frm.$handleFormClick(event)\">\n");

        // bgImage must be the bottom layer z-Index = 0
        String bgImageUrl = urlBuilder.getCallbackUrl(DotNetStringFormat.format(
                "cmd=bgImage&template={0}&page={1}", UrlEncoding.encode(form.getTemplate()
                        .getUri()), UrlEncoding.encode(pageName)));

        responseBuilder.write("<div name=\"bgImage\" id=\"bgImage\" style=\"top:" + kMarginY
                + "px;left:" + kMarginX + "px;\">");
        responseBuilder.write(DotNetStringFormat.format("<img name=\"BACKIMG\" id=\"BACKIMG\" src=\"{0}\"",
                bgImageUrl));
        responseBuilder.write(" style=\"");
        responseBuilder.write("border:none;");
        responseBuilder.write("position:relative;z-index:0;\"");
        // Only IE links the background image to the image map.
        if (browser.isIE()) {
            responseBuilder.write("usemap=\"#imgMap\"");
        }
        responseBuilder.write(" /></div>\n");
        responseBuilder
                .write("<div id=\"BORDER\" style=\"left:0;top:0;width:0;height:0;border:1px solid black;z-index:0\"></div>\n");
        if (hasCells) {
            responseBuilder
                    .write("<form id=\"FORM1\" name=\"FORM1\" onsubmit=\"return false;\" method=\"post\" action=\"\">\n");
        } else {
            responseBuilder
                    .write("<div onkeydown=\"$noCellKeyHandler(event)\" name=\"ihide\" id=\"ihide\" "
                            + "style=\"background-color:transparent;border:none;left:15px;top:15px;"
                            + "height:10px;width:10px;cursor:pointer;\" ></div>");
        }

        // The body markup collected by the render methods goes here, inside the form when there is
        // one.
        if (html.length() > 0) {
            responseBuilder.write(html.toString());
        }

        if (hasCells) {
            responseBuilder.write("</form>");
        }
        responseBuilder
                .write("<div id=\"scrollLimit\" style=\"left:0;top:0;width:0;height:15px;border:none;\">&nbsp;</div>");
        // Safari receives no map element; other browsers get the contents of imgmap.
        if (!browser.isSafari()) {
            responseBuilder.write("<map name=\"imgMap\">\n");
            responseBuilder.write(imgmap.toString());
            responseBuilder.write("</map>\n");
        }
        responseBuilder.write("</body></html>\n");
    }

    /**
     * Renders cell as a regular and interactive proxy (helper).
     * 
     * @param index
     *            The cell's position in the Cells collection.
     * @param htmlIdx
     *            The cell's position in the HTML DOM.
     * @param row
     *            The row associated with the cell.
     * @param tabOrder
     *            The cell's tab order.
     * @param cell
     *            The cell being rendered.
     */
    private void renderCellProxy(int index, int htmlIdx, int row, int tabOrder,
            TemplateCell cell) {
        // Queues one frm.$newCellProxy call with the argument list from getCellProxyAttrsHtml. As
        // a side effect, that call sets xPos, yPos, width and height through getCellPosition.
        js.append("frm.$newCellProxy(");
        js.append(getCellProxyAttrsHtml(index, htmlIdx, row, tabOrder, cell));
        js.append(");\n");
    }

    /**
     * Renders cell element as HTML (helper).
     * 
     * @param cell
     *            TemplateCell object.
     * @param row
     *            The subTabOrder of the row being rendered.
     */
    private void renderCellIE(TemplateCell cell, int row) {
        // xo, yo, wo and ho keep the box computed by prepareCellVariables. The browser adjustments
        // below start from these originals, so they do not accumulate.
        int xo = xPos;
        int yo = yPos;
        int wo = width;
        int ho = height;

        if (cell.getTitlePosition() > -1) {
            // Checkbox cells get a styled label, centered vertically in the title bounds using the
            // same line-height sum as renderText. Other cells get a bare label. Both labels point
            // at the cell id through the for attribute.
            if (cb) {
                Text title = cell.getTitleText();
                int nHeight = 0;
                if (title.getTextData() != null) {
                    for (int nLine = 0; nLine < title.getLineCount(); ++nLine) {
                        nHeight += title.getLineHeight(nLine);
                    }
                } else {
                    nHeight = 0;
                }
                Rect titleBounds = cell.getTitleText().getBounds();

                // Example: title bounds Y 500, height 400 and two lines of 160 units give Y = 500
                // + 40 = 540 and a height of 320.
                Rect newTitleRect = new Rect(cell,
                        titleBounds.getX(),
                        titleBounds.getY() + (titleBounds.getHeight() - nHeight) / 2,
                        titleBounds.getWidth(),
                        nHeight);

                html.appendFormat("<label for=\"{0}\" class=\"{1}\" style=\"",
                        id,
                        "c"
                                + stylesheet
                                        .findStyle(cell.getDataStyle().makeStyle()));
                newTitleRect.render(this);
                html.append("\">");
                html.append(StringEscapeUtils.escapeHtml(cell.getTitleText()
                        .getTextData()));
                html.append("</label>\n");

            } else {
                html.appendFormat("<label for=\"{0}\">{1}</label>\n", id,
                        StringEscapeUtils.escapeHtml(cell.getTitleText().getTextData()));
            }
        }

        // Picture cells go to a browser-specific picture renderer and return early, skipping the
        // offsets and handlers below. Safari first moves the box 2 px right and down and shrinks
        // it by 2 px.
        if ("p".compareTo(fmt) == 0) {
            if (browser.isSafari()) {
                yPos += 2;
                xPos += 2;
                width -= 2;
                height -= 2;
            }

            // The factory throws FormException for browsers it does not handle, and the exception
            // propagates out of renderCellIE.
            AbstractPictureCellRenderer picCell = new PictureCellRendererFactory()
                    .getPictureCell();
            html.append(picCell.render(id,
                    yPos,
                    xPos,
                    width,
                    height,
                    bgColor,
                    htmlIndex,
                    cell.getName()));

            return;
        }

        // Offsets are in pixels from the original box. Safari gives x + 2, width - 1, same y,
        // height + 1. Gecko gives +3 on x and y and -3 on width and height, with one more pixel
        // off the height when multiline. Other browsers get +1 and -1. For example, box 100, 200,
        // 150, 20 in Gecko becomes 103, 203, 147, 17.
        if (browser.isSafari()) {
            xPos = xo + 2;
            width = wo - 1;
            yPos = yo;
            height = ho + 1;
        }
        // Gecko - Firefox and Mozilla
        else if (browser.isNetscape7OrGreater() || browser.isFirefox()) {
            xPos = xo + 3;
            width = wo - 3;
            yPos = yo + 3;
            height = multiLine ? (ho - 3 - 1) : ho - 3;
        }
        // other browsers
        else {
            xPos = xo + 1;
            width = wo - 1;
            yPos = yo + 1;
            height = ho - 1;
        }

        // Signature cells become a read-only, underlined text input whose padding positions the
        // text inside it. Default padding is 20 left and 3 top, or 35 and 16 once the box is
        // taller than 32 px.
        if ("s".compareTo(fmt) == 0) {
            int buttonLeft = 20, buttonTop = 3;
            if (height > 32) {
                buttonLeft = 35;
                buttonTop = 16;
            }

            // Line height is converted from template units to pixels by 72 / 1152, which is /16.
            // VAlign 1 centers one line and VAlign 2 puts it 3 px above the bottom. For example,
            // height 40 and line height 192 (12 px) give 14 or 25.
            int lineHeightPixels = (int) (72 * cell.getDataStyle().getLineHeight() / (12 * 96f));
            switch (cell.getDataVAlign()) {
            case 1:
                buttonTop = (height - lineHeightPixels) / 2;
                break;
            case 2:
                buttonTop = (height - lineHeightPixels) - 3;
                break;
            }

            html.append("<input type=\"text\"");
            if (cell.getHelpText().length() > 0) {
                html.appendFormat(" title=\"{0}\"",
                        StringEscapeUtils.escapeHtml(cell.getHelpText()));
            }

            // The name and id are both the cell id, and tabIndex is the running htmlIndex.
            html.appendFormat(" name=\"{0}\"", id);

            html
                    .appendFormat(
                            "id=\"{0}\" class=\"{1}\" tabIndex=\"{2}\" readonly=\"readonly\" style=\"top:{3}px;left:{4}px;width:{5}px;height:{6}px;padding-left:{7}; padding-top:{8};background-color:{9};text-align:{10};text-decoration:underline;\"",
                            new Object[] {
                                    id,
                                    "c"
                                            + stylesheet.findStyle(cell.getDataStyle()
                                                    .makeStyle()),
                                    ConversionUtils.getObject(htmlIndex),
                                    ConversionUtils.getObject(yPos),
                                    ConversionUtils.getObject(xPos),
                                    ConversionUtils.getObject(width),
                                    ConversionUtils.getObject(height),
                                    ConversionUtils.getObject(buttonLeft),
                                    ConversionUtils.getObject(buttonTop),
                                    bgColor,
                                    getCellHAlignment(cell)

                            });

            html.appendFormat(" onblur =\"frm.$onCtlBlur('{0}', this);\"", JSWriter.toHtml(cell.getName()));
            html.appendFormat(" onfocus =\"frm.$cellOnFocus('{0}', this, event);\"",
                    JSWriter.toHtml(cell.getName()));
            html.append("/>\n");
            // The sign link, ink image and three status buttons follow right after the input. All
            // are positioned from the same adjusted xPos, yPos, width and height.
            html.append(getSignatureCellHtml(cell));

            return;
        }

        // Date and date-time cells are text inputs whose mouse handlers call functions named after
        // the cell id. getCalendarHtml defines those functions and the icon, so both must use the
        // same id.
        if ("d".compareTo(fmt) == 0 || "x".compareTo(fmt) == 0) {
            html.append("<input type=\"text\"");
            html.appendFormat(" name=\"{0}\"", id);
            html
                    .appendFormat(
                            " id=\"{0}\" class=\"{1}\" tabIndex=\"{2}\" style=\"top:{3}px; left:{4}px; width:{5}px; height:{6}px; background-color:{7}; text-align:{8}; \"",
                            new Object[] {
                                    id,
                                    "c"
                                            + stylesheet.findStyle(cell.getDataStyle()
                                                    .makeStyle()),
                                    ConversionUtils.getObject(htmlIndex),
                                    ConversionUtils.getObject(yPos),
                                    ConversionUtils.getObject(xPos),
                                    ConversionUtils.getObject(width),
                                    ConversionUtils.getObject(height),
                                    bgColor,
                                    getCellHAlignment(cell)

                            });
            html.append(" value=\"  \"");
            html.appendFormat(" onMouseOver= \"{0}_onMouseOver()\"", id);
            html.appendFormat(" onMouseOut= \"{0}_onMouseOut()\"", id);
            html.appendFormat(" onblur =\"frm.$onCtlBlur('{0}', this);\"", JSWriter.toHtml(cell.getName()));

            html.appendFormat(" onfocus =\"frm.$cellOnFocus('{0}', this, event);\"",
                    JSWriter.toHtml(cell.getName()));
            html.append("/> \n");
            html.append(this.getCalendarHtml(cell, row));

            return;
        }
        // for other field types
        if (multiLine) {
            // The remaining formats become a textarea when prepareCellVariables marked the cell
            // multiline, and an input otherwise.
            html.append("<textarea ");
        } else {
            // Add checkbox style radio button style
            if (cb) {
                // Checkbox and radio cells get an image overlay, placed by getCbImageStyle from
                // the already adjusted position. Its click passes the image's own id to
                // frm.$delegateFocus.
                html
                        .append("<img id=\"" + id + "_img\"" + " src=\""
                                + getCbImageSource(cc)
                                + "\" "
                                + "style=\""
                                + getCbImageStyle(cc) + "\"" + getCbImageScript()
                                + " />");
            }

            html.append("<input type=");
            if (!cb) {
                html.append("\"text\"");
                // maxlength is written only when mxch is non-zero, that is, when the text
                // formatter's maximum or else the comb count is set.
                if (mxch != 0) {
                    html.appendFormat(" maxlength={0}", ConversionUtils.getObject(mxch));
                }
            } else {

                // A non-zero cluster id makes a radio named CHK_<cc>. Radios with the same name
                // form one group, so the browser allows only one of them to be checked. Cluster 0
                // makes an independent checkbox.
                if (cc != 0) {
                    html.append("\"radio\"");
                    html.appendFormat(" name=\"CHK_{0}\"", ConversionUtils.getObject(cc));
                } else {
                    // cc == 0
                    html.append("\"checkbox\"");
                }
            }
        }

        // Text inputs get the cell id as id and id_text as name. Checkbox and radio inputs keep
        // the CHK_ name written above, or have no name.
        if (!cb) {
            html
                    .appendFormat(
                            " id=\"{0}\" name=\"{1}\" class=\"{2}\" "
                                    + "style=\"position:absolute; top:{3}px; left:{4}px; width:{5}px; "
                                    + "height:{6}; background-color:{7}; text-align:{8};",
                            new Object[] {
                                    id,
                                    id + "_text",
                                    "c"
                                            + stylesheet.findStyle(cell.getDataStyle()
                                                    .makeStyle()),
                                    ConversionUtils.getObject(yPos),
                                    ConversionUtils.getObject(xPos),
                                    ConversionUtils.getObject(width),
                                    ConversionUtils.getObject(height),
                                    bgColor,
                                    getCellHAlignment(cell)
                            });
            if (cb && browser.isNetscape6OrGreater()) {
                html.append("border:1px solid black;");
            }
        } else {
            // Checkbox and radio inputs are placed again from the original box, with offsetX one
            // seventh of the width. For wo 14, offsetX is 2: IE6+ gets x = xo - 1 and y = yo + 2,
            // and other browsers get offsetY = 36 / 14 = 2, so x = xo - 3 and y = yo - 1.
            if (browser.isIE6OrGreater()) {
                int offsetX = (int) ((wo) / 7f);
                xPos = xo - offsetX + 1;
                yPos = yo + offsetX;
                width = wo;
            } else {
                // netscape 6
                int offsetX = (int) ((wo) / 7f);
                int offsetY = (int) (36f / wo);
                xPos = xo - offsetX - 1;
                yPos = yo - offsetY + 1;
                width = wo;
            }
            // Both the width and height values are taken from width, so the box is square and as
            // wide as the original cell.
            html
                    .appendFormat(
                            " id=\"{0}\" class=\"{1}\" "
                                    + "style=\"left:{2}px;top:{3}px;width:{4}px;height:{5};",
                            new Object[] {
                                    id,
                                    "c"
                                            + stylesheet.findStyle(cell.getDataStyle()
                                                    .makeStyle()),
                                    ConversionUtils.getObject(xPos),
                                    ConversionUtils.getObject(yPos),
                                    ConversionUtils.getObject(width),
                                    ConversionUtils.getObject(width) });
        }
        // One closing quote ends whichever style attribute was opened above.
        html.append("\"");

        // Text, checkbox and radio elements report focus and blur to frm by cell name.
        html.appendFormat(" onblur =\"frm.$onCtlBlur('{0}', this);\"", JSWriter.toHtml(cell.getName()));
        html.appendFormat(" onfocus =\"frm.$cellOnFocus('{0}', this, event);\"",
                JSWriter.toHtml(cell.getName()));

        String sTooltip = cell.getHelpText();
        if (sTooltip != null && sTooltip.length() > 0) {
            html.appendFormat(" title=\"{0}\"", StringEscapeUtils.escapeHtml(sTooltip));
        }

        // append multiLine textarea end
        if (!multiLine) {
            // An input is closed here directly, while a textarea gets its closing tag with no
            // initial content.
            html.append(">\n");
        } else {
            html.append("></textarea>\n");
        }
    }

    /**
     * Get string path/URL of an image to represent the checkbox
     * 
     * @param clusterId
     *            The cluster id of the checkbox group the checkbox or radio
     *            button belongs to.
     * @return String containing the source URL.
     */
    private String getCbImageSource(int clusterId) {
        String imageSource;
        // The unchecked image is chosen for the browser family (IE6+, Safari or others). Each
        // family has a radio variant for non-zero cluster ids and a checkbox variant for cluster
        // 0.
        if (browser.isIE6OrGreater()) {
            if (clusterId != 0)
                imageSource = urlBuilder.getFormsUrl("images/rb_unchecked_ie.gif");
            else
                imageSource = urlBuilder.getFormsUrl("images/cb_unchecked_ie.gif");
        } else if (browser.isSafari()) {
            if (clusterId != 0)
                // Radio button has cluster id
                imageSource = urlBuilder.getFormsUrl("images/rb_unchecked_safari.gif");
            else
                // Check box does not have cluster id
                imageSource = urlBuilder.getFormsUrl("images/cb_unchecked_safari.gif");
        } else {
            if (clusterId != 0) {
                // radio button, not check box
                imageSource = urlBuilder.getFormsUrl("images/rb_unchecked_nn.gif");
            } else {
                imageSource = urlBuilder.getFormsUrl("images/cb_unchecked_nn.gif");
            }
        }

        return imageSource;
    }

    /**
     * Get string defining the interactive style of a checkbox image.
     * 
     * @param clusterId
     *            The cluster id of the checkbox group the checkbox or radio
     *            button belongs to.
     * @return String containing the style information.
     */
    private String getCbImageStyle(int clusterId) {
        String sStyle = "";

        // Reads the position fields after the browser adjustments in renderCellIE, then insets the
        // image per browser. IE6+ moves 2 right and 3 down and is 4 smaller; Safari moves 2 and 4
        // and is 4 smaller; others move 3 and 2 and are 2 smaller.
        int xl = xPos;
        int yl = yPos;
        int wl = width;
        int hl = height;

        Integer left, top, width, height;
        if (browser.isIE6OrGreater()) {
            left = ConversionUtils.getObject(xl + 2);
            top = ConversionUtils.getObject(yl + 3);
            width = ConversionUtils.getObject(wl - 4);
            height = ConversionUtils.getObject(hl - 4);
        } else if (browser.isSafari()) {
            left = ConversionUtils.getObject(xl + 2);
            top = ConversionUtils.getObject(yl + 4);
            width = ConversionUtils.getObject(wl - 4);
            height = ConversionUtils.getObject(hl - 4);
        } else {
            left = ConversionUtils.getObject(xl + 3);
            top = ConversionUtils.getObject(yl + 2);
            width = ConversionUtils.getObject(wl - 2);
            height = ConversionUtils.getObject(hl - 2);
        }

        // The image starts hidden and sits at z-index 10, above the input at 3.
        sStyle = "position:absolute;left:"
                + left.toString()
                + ";top:"
                + top.toString()
                + ";width:"
                + width.toString()
                + ";height:"
                + height.toString()
                + ";visibility:hidden"
                + ";z-index:10";
        return sStyle;
    }

    /**
     * Get string defining the script handling a click on the checkbox.
     * 
     * @return String containing the script.
     */
    private String getCbImageScript() {
        // Inside the handler, this.id is the overlay image's id, which is the cell id plus _img.
        String script = " onclick=\"frm.$delegateFocus(this.id);\"";
        return script;
    }

    /**
     * Helper to render the table proxy.
     * 
     * @param tabOrder
     *            The first column's tab order.
     * @param showScrollBar
     *            Whether to show the table's scrollbar.
     * @param showScrollBarAlways
     *            Whether to show the table's scrollbar always.
     * @param exitTableWhen
     *            When to exit the table for data entry.
     */
    private void renderTableProxy(int tabOrder, boolean showScrollBar,
            boolean showScrollBarAlways, int exitTableWhen) {
        // The arguments are written as JavaScript literals in this order: tab order, show scroll
        // bar, always show, exit rule.
        js.appendFormat("frm.$newTableProxy({0},{1},{2},{3});\n", new Object[] {
                ConversionUtils.getObject(tabOrder),
                ConversionUtils.getObject(showScrollBar),
                ConversionUtils.getObject(showScrollBarAlways),
                ConversionUtils.getObject(exitTableWhen) });
    }

    /**
     * Helper to render the table's scrollbar.
     * 
     * @param templateTable
     *            The TemplateTable object.
     */
    private void renderTableScrollBar(TemplateTable templateTable) {
        // The bounds are in template units. xp is the table's right edge in pixels including the
        // left margin, yp its top and yp1 its bottom.
        int x = templateTable.getTableProperties().getBounds().getX();
        int y = templateTable.getTableProperties().getBounds().getY();
        int height = templateTable.getTableProperties().getBounds().getHeight();
        int width = templateTable.getTableProperties().getBounds().getWidth();

        int xp = x72(x) + to72(width);
        int yp = y72(y);
        int yp1 = yp + to72(height);
        boolean blnAlwaysOn = templateTable.isShowScrollBarAlways();
        String name;
        // up scroll link html
        name = "tp_" + tableIndex + "_up";
        String tooltip = UserContext.getString(
                "HtmlViewRendererImpl.renderTableScrollBar.rowUpButtonToolTip",
                "Scroll up one row");
        // The controls form a column on a 16-pixel pitch just right of the table: up at yp, page
        // up at +16, insert at +32 and delete at +48.
        html.append(getLinkControlHtml(name,
                "table",
                tooltip,
                "up",
                xp + 1,
                yp,
                blnAlwaysOn,
                true));

        name = "tp_" + tableIndex + "_dn";
        tooltip = UserContext.getString(
                "HtmlViewRendererImpl.renderTableScrollBar.rowDownButtonToolTip",
                "Scroll down one row");
        // Tables taller than 96 px put down and page down at the bottom, at yp1 - 16 and yp1 - 32.
        // Shorter tables continue the column at yp + 80 and yp + 64, so the six controls do not
        // overlap. For example, a 1280-unit table is 80 px high and uses the fixed positions.
        if (to72(height) > 96) {
            html.append(getLinkControlHtml(name,
                    "table",
                    tooltip,
                    "down",
                    xp + 1,
                    yp1 - 16,
                    blnAlwaysOn,
                    true));
        } else {
            html.append(getLinkControlHtml(name,
                    "table",
                    tooltip,
                    "down",
                    xp + 1,
                    yp + 80,
                    blnAlwaysOn,
                    true));
        }
        // page up link html
        name = "tp_" + tableIndex + "_pup";
        tooltip = UserContext.getString(
                "HtmlViewRendererImpl.renderTableScrollBar.pageUpButtonToolTip",
                "Scroll multiple rows up");

        html.append(getLinkControlHtml(name,
                "table",
                tooltip,
                "uu",
                xp + 1,
                yp + 16,
                blnAlwaysOn,
                true));
        // page down link
        name = "tp_" + tableIndex + "_pdn";
        tooltip = UserContext.getString(
                "HtmlViewRendererImpl.renderTableScrollBar.pageDownButtonToolTip",
                "Scroll multiple rows down");
        // use alternative position when the table is small
        if (to72(height) > 96) {
            html.append(getLinkControlHtml(name,
                    "table",
                    tooltip,
                    "dd",
                    xp + 1,
                    yp1 - 32,
                    blnAlwaysOn,
                    true));
        } else
            html.append(getLinkControlHtml(name,
                    "table",
                    tooltip,
                    "dd",
                    xp + 1,
                    yp + 64,
                    blnAlwaysOn,
                    true));
        // insrow link
        name = "tp_" + tableIndex + "_ins";
        tooltip = UserContext.getString(
                "HtmlViewRendererImpl.renderTableScrollBar.insertButtonToolTip",
                "Insert row above");
        html.append(getLinkControlHtml(name,
                "table",
                tooltip,
                "insrow",
                xp + 1,
                yp + 32,
                blnAlwaysOn,
                true));
        // delrow link
        name = "tp_" + tableIndex + "_del";
        tooltip = UserContext
                .getString("HtmlViewRendererImpl.renderTableSCrollBar.deleteButtonToolTip",
                        "Delete selected row");
        html.append(getLinkControlHtml(name,
                "table",
                tooltip,
                "delrow",
                xp + 1,
                yp + 48,
                blnAlwaysOn,
                true));
        // blank scroll bar background
        String id = "blank" + tableIndex;
        html.appendFormat("<div id=\"{0}\" name=\"{0}\"", id);
        html.append(" style=\"z-index:4;visibility:");
        if (blnAlwaysOn) {
            html.append("visible;");
        } else {
            html.append("hidden;");
        }
        // When the table x is -1, the background div gets neither its gray color nor its geometry.
        if (x != -1) {
            html.append("background-color:#999999;");
            html
                    .appendFormat(
                            "left:{0}px;top:{1}px;height:{2}px;width:16px;",
                            new Object[] {
                                    ConversionUtils.getObject(xp + 1),
                                    ConversionUtils.getObject(yp + 2),
                                    ConversionUtils.getObject(to72(height) - 2) });
        }
        html.append("\">");
        html.append(DotNetStringFormat.format("<img name=\"blank\" src=\"{0}\"",
                urlBuilder.getFormsUrl("images/transparent.gif")));
        html.append(" border=\"0\"");
        // The transparent spacer image is 2 px shorter than the table, and 16 px wide whenever the
        // table has a width.
        if (to72(height) != 0) {
            html.appendFormat(" height=\"{0}\"",
                    ConversionUtils.getObject(to72(height) - 2));
        }
        if (width != 0) {
            html.append(" width=\"16\"");
        }
        html.append("/>");
        html.append("</div>\n");
    }

    private String getCellProxyAttrsHtml(int index, int htmlIdx, int row, int tabOrder,
            TemplateCell cell) {
        // Builds a positional, comma-separated JavaScript argument list, so adding or moving a
        // value shifts every later argument. The order is index, HTML index, row, checkbox flag,
        // choice list, type letter, element id, CSS class, tab order, x, y, width, height, 0, font
        // size, name, cluster, tooltip, title, entry type, VAlign, HAlign, background color and an
        // optional length.
        com.fentanix.eforms.core.utilities.StringBuilder html = new com.fentanix.eforms.core.utilities.StringBuilder();
        FormatType formatType = cell.getFormatType();
        // Uses the same id format as prepareCellVariables so that proxy and element match. For
        // example, tab order 4, sub order 0 and row 2 give c_4_0_2.
        String id = "c_" + cell.getTabOrder() + "_" + cell.getSubTabOrder() + "_" + row;
        String bgColor = "#ffffff";
        // A transparent fill gives the template paper color for pictures and TRANSPARENT
        // otherwise. A filled table cell takes the table's alternate fill on even rows (2, 4, ...)
        // when one is set, and the cell color otherwise.
        if (cell.getDataFill().isTransparent()) {
            if (cell.getFormatType() == FormatType.Picture) {
                bgColor = template.getPaperColor().toHtml();
            } else {
                bgColor = "TRANSPARENT";
            }
        } else {
            if (cell.getParentTable() != null) {
                // Alternative fill alternate rows
                int rowColor = row % 2;
                if (cell.getParentObject().getParentTable().getAltFill() instanceof Fill
                        && rowColor == 0) {
                    bgColor = cell.getParentTable().getAltFillColorStr();
                } else {
                    bgColor = cell.getBgColor();
                }
            } else {
                bgColor = cell.getBgColor();
            }
        }

        html.append(index);
        // Picture cells pass -1 because they do not advance htmlIndex.
        if (formatType == FormatType.Picture) {
            html.append(",-1");
        } else {
            html.append("," + htmlIdx);
        }

        html.append("," + row);

        if (cell.getCheckBoxStyle() == TemplateCell.CB_NONE) {
            html.append(",0");
        } else {
            html.append(",1");
        }
        html.append("," + "\"" + cell.getChoiceListName() + "\"");
        html.append("," + "\"" + getDataType(formatType) + "\"");
        html.append("," + "\"" + id + "\"");
        html.append("," + "\"c"
                + stylesheet.findStyle(cell.getDataStyle().makeStyle()) + "\"");
        html.append("," + tabOrder);
        // getCellPosition appends ,x,y,width,height in pixels and also updates the shared position
        // fields.
        html.append(getCellPosition(cell, row));
        html.append("," + 0 + "," + cell.getDataStyle().getFontSize());
        // Cell name
        html.append(",\"" + Misc.JSEscape(cell.getName()) + "\"");
        // cell.CheckboxCluster
        html.append(",\"" + cell.getClusterID() + "\"");
        // Tool-tip
        html.append(",\"" + Misc.JSEscape(cell.getHelpText()) + "\"");
        // Cell title text
        html.append(",\"" + Misc.JSEscape(cell.getTitleText().getTextData()) + "\"");
        // Entry Type
        EntryType entryType = cell.getEntryType();
        // Entry type is encoded as 2 for required, 1 for recommended and 0 for anything else.
        if (entryType == EntryType.Recommended) {
            html.append(",1");
        } else if (entryType == EntryType.Required) {
            html.append(",2");
        } else {
            html.append(",0");
        }
        // VAlign
        html.append(DotNetStringFormat.format(",\"{0}\"", getCellVAlignment(cell)));
        // HAlign
        html.append(DotNetStringFormat.format(",\"{0}\"", getCellHAlignment(cell)));
        // bgColor
        html.append("," + "\"" + bgColor + "\"");

        int maxChars = 0;
        if (cell.getFormatter() instanceof TextFormatter) {
            TextFormatter formatter = (TextFormatter) cell.getFormatter();
            maxChars = formatter.getMaximumCharacters();
        }
        // The length argument appears only when a formatter maximum or a comb count exists.
        // Otherwise the list is one element shorter.
        if (maxChars != 0) {
            html.append("," + "\"" + maxChars + "\"");
        } else if (cell.getCombCount() > 0) {
            html.append("," + "\"" + cell.getCombCount() + "\"");
        }
        return html.toString();
    }

    private String getSignatureCellHtml(TemplateCell cell) {
        // Builds every signature control for the current cell from the shared id and position
        // fields, so it must run while renderCellIE still holds them.
        String cellName = JSWriter.toHtml(cell.getName());
        com.fentanix.eforms.core.utilities.StringBuilder signatureHtml = new com.fentanix.eforms.core.utilities.StringBuilder();

        String signId = "sg_" + id + "_" + "sign";
        String title = UserContext.getString(
                "HtmlViewRendererImpl.getSignatureCellHtml.signButtonToolTip",
                "Sign Form");
        String buttonHeight = "16";

        // The sign link is centered on the cell, shifted 50 px left and 10 px up from the center.
        // For example, x 100 and width 200 give left 150.
        signatureHtml.appendFormat("<a name=\"{0}\" id=\"{0}\" title=\"{2}\" ",
                new Object[] { signId, signId, title });
        signatureHtml
                .appendFormat(
                        " style=\"background-color:transparent;border:none;visibility:visible;position:absolute;left:{0}px;top:{1}px;z-index:5;cursor:"
                                + handCursor + ";" + "text-align:center;"
                                + "font-family:arial;font-size:8pt;color:#CCCCCC;\"",
                        new Object[] {
                                ConversionUtils.getObject(xPos + width / 2 - 50),
                                ConversionUtils.getObject(yPos + height / 2 - 10) });
        signatureHtml.appendFormat(" href=\"javascript:void(0);\" onclick=\"frm.$onCtlClick('{0}', event);\"",
                signId);
        signatureHtml.appendFormat(" onblur=\"frm.$onCtlBlur('{0}', this);\"", cellName);
        signatureHtml.appendFormat(" onfocus=\"frm.$cellOnFocus('{0}', this, event);\"",
                cellName);
        signatureHtml
                .appendFormat(
                        ">{0}</a>\n",
                        UserContext.getString(
                                "HtmlViewRendererImpl.getSignatureCellHtml.signatureIcon",
                                "Click Here To Sign"));
        // IE6+ also gets a hidden, zero-sized ink image placed 44 px above the bottom of the cell.
        if (browser.isIE6OrGreater()) {
            // signature ink element
            String iinkElementId = "sg_" + id + "_" + "iink";
            signatureHtml.appendFormat(
                    "<image name=\"{0}\" id=\"{1}\" src=" + urlBuilder.getFormsUrl("images/blank.jpg"),
                    new Object[] { iinkElementId, iinkElementId });

            signatureHtml
                    .appendFormat(
                            " style = \"border:none;visibility:hidden;position:absolute;left:{0}px;top:{1}px;z-index:5;cursor:default;width:{2};height:{3}\"",
                            new Object[] {
                                    ConversionUtils.getObject(xPos + width / 2 - 50),
                                    ConversionUtils.getObject(yPos + height - 44),
                                    ConversionUtils.getObject(0), ConversionUtils.getObject(0) });
            signatureHtml.appendFormat(" onblur=\"frm.$onCtlBlur('{0}', this, event);\"",
                    cellName);
            signatureHtml.appendFormat(" onfocus=\"frm.$cellOnFocus('{0}', this, event);\"",
                    cellName);
            signatureHtml.appendFormat(" onclick=\"frm.$cellOnFocus('{0}', this, event);\"",
                    cellName);
            signatureHtml.append(" />");
        }

        // Cells taller than 32 px use the 32-pixel status icons and shorter ones the 16-pixel
        // icons. The size becomes part of the style name, for example SigValid32.
        if (height > 32) {
            buttonHeight = "32";
        }
        int top;
        // Status icons follow the data VAlign: middle centers the icon, bottom leaves 3 px below
        // it, and anything else aligns it to the top. For example, yPos 100, height 40 and 32-px
        // icons give 104 for middle.
        switch (cell.getDataVAlign()) {
        case 1:
            top = yPos + (height - Integer.parseInt(buttonHeight)) / 2;
            break;
        case 2:
            top = yPos + (height - Integer.parseInt(buttonHeight) - 3);
            break;
        default:
            top = yPos;
            break;
        }

        // The three status buttons share one position, 3 px in and 1 px down, and
        // getButtonControlHtml writes all three hidden. Their ids end in _unkn, _vfy and _fail.
        signatureHtml.append(this.getButtonControlHtml("sg_" + id + "_unkn",
                "sig",
                UserContext.getString(
                        "HtmlViewRendererImpl.getSignatureCellHtml.unknownStatusToolTip",
                        "Status Unknown"),
                "SigUnknown" + buttonHeight,
                xPos + 3,
                top + 1,
                cellName));

        signatureHtml.append(this.getButtonControlHtml("sg_" + id + "_vfy",
                "sig",
                UserContext.getString(
                        "HtmlViewRendererImpl.getSignatureCellHtml.validStatusToolTip",
                        "Status Valid"),
                "SigValid" + buttonHeight,
                xPos + 3,
                top + 1,
                cellName));

        signatureHtml.append(this.getButtonControlHtml("sg_" + id + "_fail",
                "sig",
                UserContext.getString(
                        "HtmlViewRendererImpl.getSignatureCellHtml.invalidStatusToolTip",
                        "Status Invalid"),
                "SigInvalid" + buttonHeight,
                xPos + 3,
                top + 1,
                cellName));
        return signatureHtml.toString();
    }

    private String getCalendarHtml(TemplateCell cell, int row) {
        // The icon id cl_<id>_cal must match the id that the mouse functions from
        // getOnMouseJavascript look up.
        String name = "cl_" + id + "_" + "cal";
        String iconName = name;
        String title = UserContext.getString(
                "HtmlViewRendererImpl.getCalendarHtml.calendarToolTip", "Calendar");
        Calendar cal = Calendar.getInstance(UserContext.getTimeZone(), UserContext
                .getLocale());
        // zero-based first day of the week
        int firstDay = cal.getFirstDayOfWeek() - 1;
        String fmt;
        int left = 0;
        int top = 0;

        int span = 24; // span width of the calendar button

        // Right-aligned cells put the icon near the left edge at xPos + 10. Other cells put it 24
        // px in from the right edge. Both positions then move 4 px right.
        if (getCellHAlignment(cell).equalsIgnoreCase("right")) {
            left = xPos + 10;
        } else {
            left = xPos + width - span;
        }

        left = left + 4;
        top = yPos - 2;

        // The local fmt shadows the field of the same name. It first holds the type letter and,
        // for dates, is replaced by the converted calendar format.
        if ("d".compareTo(fmt = getDataType(cell.getFormatType())) == 0) {
            DateFormatter dateFormatter = (DateFormatter) cell.getFormatter();
            fmt = getCalendarDateFormat(dateFormatter.getFormatTokens());
            // add part to Calendar setup
            calendarSetup
                    .appendFormat(
                            "Zapatec.Calendar.setup({inputField:\"{0}\", firstDay:{1}, ifFormat:\"{2}\", button:\"{3}\"});\n",
                            new String[] { id, String.valueOf(firstDay), fmt,
                                    name });
        } else if ("x".compareTo(fmt) == 0) {
            DateTimeFormatter dateTimeFormatter = (DateTimeFormatter) cell.getFormatter();

            String calDateFmt = getCalendarDateFormat(dateTimeFormatter.getDateFormatTokens());
            String calTimeFmt = getCalendarTimeFormat(dateTimeFormatter.getTimeFormatTokens());

            String showsTime = "showsTime:false";
            String timeInterval = "";
            String timeFormat = "";

            // if time format is not specified, do not show time
            if (calTimeFmt != null && !"".equals(calTimeFmt)) {
                showsTime = "showsTime:true, ";
                timeInterval = "timeInterval:1, ";

                if (dateTimeFormatter.getFormatString().indexOf("HH24") == -1
                        && dateTimeFormatter.getFormatString().indexOf("H24") == -1
                        && dateTimeFormatter.getFormatString().indexOf("Military") == -1) {
                    timeFormat = "timeFormat:\"12\"";
                } else {
                    timeFormat = "timeFormat:\"24\"";
                }
            }
            // The input format joins date and time with a space, for example %d/%m/%Y %H:%M. A
            // null time format yields the date format alone.
            calendarSetup
                    .appendFormat(
                            "Zapatec.Calendar.setup({inputField:\"{0}\", firstDay:{1}, ifFormat:\"{2}\", button:\"{3}\","
                                    + showsTime
                                    + timeInterval
                                    + timeFormat
                                    + "});\n",
                            new String[] {
                                    id,
                                    String.valueOf(firstDay),
                                    calDateFmt
                                            + ((calTimeFmt != null) ? (" " + calTimeFmt)
                                                    : ("")),
                                    name });
        }

        com.fentanix.eforms.core.utilities.StringBuilder html = new com.fentanix.eforms.core.utilities.StringBuilder();
        // calendar button
        html.append(this.getCalButtonHtml(iconName,
                title,
                "calendar",
                left,
                top + height - 18,
                cell.getName(),
                row));

        // Both mouse functions for this id are written inline right after the icon, defining the
        // names used by the input's and the icon's handlers.
        html.append("\n<script type=\"text/javascript\" language=\"JavaScript\">");
        html.append(this.getOnMouseJavascript("hidden"));
        html.append(this.getOnMouseJavascript("visible"));
        html.append("</script>\n");
        return html.toString();
    }

    private String getCalendarDateFormat(String[] tokens) {
        com.fentanix.eforms.core.utilities.StringBuilder sb = new com.fentanix.eforms.core.utilities.StringBuilder();
        String token;

        // Maps form date tokens to the calendar's percent codes, ignoring case. Anything
        // unrecognized, such as a separator, is copied as is. For example, DD / MM / YYYY becomes
        // %d/%m/%Y.
        for (int i = 0; i < tokens.length; i++) {
            token = tokens[i];
            if (token.equalsIgnoreCase("Day")) // full-week day
                sb.append("%A");
            else if (token.equalsIgnoreCase("Dy")) // short week day
                sb.append("%a");
            else if (token.equalsIgnoreCase("DD") || token.equalsIgnoreCase("0D")
                    || token.equalsIgnoreCase("D")) // day of month
                sb.append("%d");
            else if (token.equalsIgnoreCase("Month")) // full-month name
                sb.append("%B");
            else if (token.equalsIgnoreCase("Mon")) // short-month name
                sb.append("%b");
            else if (token.equalsIgnoreCase("MM") || token.equalsIgnoreCase("0M")
                    || token.equalsIgnoreCase("M")) // numeric month
                sb.append("%m");
            else if (token.equalsIgnoreCase("YYYY"))
                sb.append("%Y");
            else if (token.equalsIgnoreCase("YY"))
                sb.append("%y");
            else
                sb.append(token);
        }
        return sb.toString();
    }

    private String getCalendarTimeFormat(String[] tokens) {
        // A null token array means there is no time part and returns null, which getCalendarHtml
        // treats as no time.
        if (tokens == null)
            return null;

        com.fentanix.eforms.core.utilities.StringBuilder sb = new com.fentanix.eforms.core.utilities.StringBuilder();
        String token;

        // Matching is case-sensitive here, unlike the date tokens, and M means minutes. For
        // example, HH : MM space AM becomes %I:%M %p, and Military becomes %H%M.
        for (int i = 0; i < tokens.length; i++) {
            token = tokens[i];
            if (token.equals("H")) {
                sb.append("%l");
            } else if (token.equals("H24")) {
                sb.append("%k");
            } else if (token.equals("HH")) {
                sb.append("%I");
            } else if (token.equals("HH24")) {
                sb.append("%H");
            } else if (token.equals("M") || token.equals("MM")) {
                sb.append("%M");
            } else if (token.equals("SS")) {
                sb.append("%S");
            } else if (token.equals("Military")) {
                sb.append("%H");
                sb.append("%M");
            } else if (token.equals("AM")) {
                sb.append("%p");
            } else
                sb.append(token);
        }
        return sb.toString();
    }

    private String getOnMouseJavascript(String visible) {
        // Builds <id>_onMouseOver or <id>_onMouseOut. The over version acts only when the field is
        // not read-only, while the out version always hides the icon.
        String visibility = visible.toLowerCase().trim();
        String jsFunction = "";

        if ("hidden".equals(visibility) || "visible".equals(visibility)) {
            com.fentanix.eforms.core.utilities.StringBuilder html = new com.fentanix.eforms.core.utilities.StringBuilder();
            html.append("\nfunction ");
            if ("visible".equals(visibility)) {
                html.append(id + "_onMouseOver()\n");
            } else {
                html.append(id + "_onMouseOut()\n");
            }
            html.append("{\n");
            if ("visible".equals(visibility)) {
                html.append("\tvar isMouseOver = true;\n");
            } else {
                html.append("\tvar isMouseOver = false;\n");
            }
            html.appendFormat("\tvar hField = document.getElementById(\"{0}\");\n", id);
            if ("visible".equals(visibility)) {
                html.append("\tif (!hField.readOnly)\n");
                html.append("\t{\n");
                html.append("\t");
            }

            html.appendFormat(
                    "\tdocument.getElementById(\"cl_{0}_cal\").style.visibility=\"{1}\";\n",
                    id,
                    visibility);
            html.append("\t\ttry\n");
            html.append("\t\t{\n");
            // The empty catch swallows any error from $showDropDown, so the handler still reaches
            // its return.
            html.append("\t\t\t$showDropDown(isMouseOver, hField.id, hField.offsetWidth, true);\n");
            html.append("\t\t}\n");
            html.append("\t\tcatch(e){}\n");

            if ("visible".equals(visibility)) {
                html.append("\t}\n");
            }

            html.append("\treturn false;\n");
            html.append("}\n");
            jsFunction = html.toString();
        } else {
            // Error: Invalid CSS visibility value
            throw new FormException(
                    FormExceptionType.InternalError,
                    UserContext
                            .getString(
                                    "HtmlViewRendererImpl.getOnMouseJavascript.invalidCSS",
                                    "Invalid CSS visibility value: {0}",
                                    visibility));
        }
        return jsFunction;
    }

    private String getButtonControlHtml(String name, String iconName, String title,
            String styleName, int left, int top, String cellName) {
        com.fentanix.eforms.core.utilities.StringBuilder html = new com.fentanix.eforms.core.utilities.StringBuilder();
        // visible only for the sign link
        String visible = "hidden";
        String suffix = "-nm";
        // The image path is built from styleName plus the -nm.gif suffix, for example
        // images/SigValid16-nm.gif.
        String imageName = urlBuilder.getFormsUrl("images/" + styleName + suffix + ".gif");
        html.appendFormat("<input type=\"image\" name=\"{0}\" id=\"{0}\" src=\"{1}\" title=\"{2}\"",
                new Object[] { name, imageName, title });
        if (styleName.equalsIgnoreCase("signlink"))
            visible = "visible";
        html.appendFormat(
                " style=\"visibility:{0};position:absolute;left:{1}px;"
                        + "top:{2}px;z-index:5;cursor:"
                        + handCursor
                        + ";\"",
                new Object[] { visible, ConversionUtils.getObject(left),
                        ConversionUtils.getObject(top) });

        html.appendFormat(
                " onClick =\"frm.$onCtlClick('{0}', event);\"",
                name);

        // Blur and focus report the owning cell name, while the click reports the button's own
        // name.
        html.appendFormat(" onblur=\"frm.$onCtlBlur('{0}', this, event);\"", cellName);
        html.appendFormat(" onfocus=\"frm.$cellOnFocus('{0}', this, event);\"", cellName);
        html.append(" />\n ");
        return html.toString();
    }

    private String getCalButtonHtml(String name, String title, String styleName,
            int left, int top, String cellName, int row) {
        com.fentanix.eforms.core.utilities.StringBuilder html = new com.fentanix.eforms.core.utilities.StringBuilder();
        String suffix = "-nm";
        // The icon starts hidden. Its mouse handlers call the same id-named functions as the
        // input, so hovering the icon shows it and leaving hides it.
        String imageName = urlBuilder.getFormsUrl("images/" + styleName + suffix + ".gif");
        html.appendFormat("<img name=\"{0}\" id=\"{0}\" src=\"{1}\" title=\"{2}\"",
                new Object[] { name, imageName, title });
        html.appendFormat(
                " style=\"visibility:hidden;position:absolute;left:{0}px;"
                        + "top:{1}px;z-index:5;cursor:"
                        + handCursor
                        + ";\"",
                new Object[] { ConversionUtils.getObject(left),
                        ConversionUtils.getObject(top) });

        html.appendFormat(" onMouseOver= \"{0}_onMouseOver()\"", id);
        html.appendFormat(" onMouseOut= \"{0}_onMouseOut()\"", id);
        // Pressing the icon focuses the cell, passing an extra true flag and the row number.
        html.appendFormat(" onmousedown =\"frm.$cellOnFocus('{0}', this, event, {1}, {2});\"",
                JSWriter.toHtml(cellName),
                "true",
                Integer.toString(row));
        html.append(" /> ");
        return html.toString();
    }

    private String getLinkControlHtml(String name, String styleName, String title,
            String iconName, int left, int top, boolean visible, boolean signatureLink) {

        com.fentanix.eforms.core.utilities.StringBuilder html = new com.fentanix.eforms.core.utilities.StringBuilder();

        String suffix = "-nm";
        // The icon is images/<iconName>-nm.gif inside a positioned div. The name serves as the
        // div's id, and the image is named img<name>.
        String imageName = urlBuilder.getFormsUrl("images/" + iconName + suffix + ".gif");
        String imgName = "img" + name;
        html.appendFormat("<div id=\"{0}\" name=\"{0}\"", name);
        html.append(" style=\"position:absolute;");
        html.appendFormat("left:{0}px;top:{1}px;",
                new Object[] { ConversionUtils.getObject(left),
                        ConversionUtils.getObject(top) });
        html.append("z-index:5;visibility:");
        // When visible is false the div gets visibility:hidden, but the control is still written.
        if (visible) {
            html.append("visible;");
        } else {
            html.append("hidden;");
        }
        // style end; > for div
        html.append("\">\n");
        html.append("<a");
        // Controls whose style is named cal get no click handler; all others call frm.$onCtlClick
        // with the control name.
        if (!styleName.equals("cal")) {
            html.appendFormat(" onclick=\"frm.$onCtlClick('{0}');", name);
        }
        html.append("\"");
        html.appendFormat(" onMouseOver=\"frm.$onCtlMouseOver('{0}');\"", name);
        html.append("\"");
        html.appendFormat(" onMouseOut=\"frm.$onCtlMouseOut('{0}');\"", name);
        html.append("\"");
        // end for anchor tag
        html.append(">");
        html.appendFormat(
                "<img name=\"{0}\" src=\"{1}\" alt=\"{2}\"",
                imgName,
                imageName,
                title);
        html.append(" border=0");
        html.append(" /></a>\n");
        html.append("</div>\n");
        return html.toString();
    }

    private String getCellPosition(TemplateCell cell, int row) {
        // Computes the box for one row in template units and then converts it. Text cells use
        // their data bounds: a zero row height falls back to the data height, while a non-zero one
        // replaces it. Checkbox cells use the checkbox bounds and keep their own height.
        int rowHeight = cell.getRowHeight();
        int xl, yl, wl, hl;

        if (cell.getCheckBoxStyle() == TemplateCell.CB_NONE) {
            Rect bounds = cell.getDataBounds();

            xl = bounds.getX();
            yl = bounds.getY();
            wl = bounds.getWidth();
            hl = bounds.getHeight();
            if (rowHeight == 0) {
                rowHeight = hl;
            } else {
                hl = rowHeight;
            }
        } else {
            Rect checkboxBounds = cell.getCheckboxBounds();

            xl = checkboxBounds.getX();
            yl = checkboxBounds.getY();
            wl = checkboxBounds.getWidth();
            hl = checkboxBounds.getHeight();
        }

        boolean isCombo = false;
        String combo = cell.getChoiceListName();

        if (combo != null && combo.length() > 0) {
            isCombo = true;
        }

        // Rows stack downward by the row height. For example, row 3 with a row height of 320 moves
        // the box 640 units, which is 40 px, below row 1.
        int useRow = row - 1;
        yl += useRow * rowHeight;

        // IE on Windows insets text cells by 32 units (2 px) on the left and top and shrinks them
        // by the same amount.
        if (cell.getCheckBoxStyle() == TemplateCell.CB_NONE
                && browser.isIE() && browser.isWindows()) {

            xl += 32;
            yl += 32;
            wl -= 32;
            hl -= 32;
        }

        // The shared fields are overwritten here. This is how both renderCellProxy and
        // prepareCellVariables leave xPos, yPos, width and height for the HTML that follows.
        xPos = x72(xl);
        yPos = y72(yl);
        width = to72(wl);
        height = to72(hl);

        // Returns the same four pixel values, each with a leading comma, for the proxy argument
        // list.
        return "," + x72(xl) + "," + y72(yl) + "," + to72(wl) + "," + to72(hl);
    }

    private String getCellBackgroundColor(TemplateCell cell, int row) {
        // Starts from the cell color and switches to the paper color or TRANSPARENT for a
        // transparent fill. For any cell in a table, that choice is then replaced by the alternate
        // fill on even rows or the cell color on odd rows.
        String bgColor = cell.getBgColor();

        if (cell.getDataFill().isTransparent()) {
            if (cell.getFormatType() == FormatType.Picture) {
                bgColor = template.getPaperColor().toHtml();
            } else {
                bgColor = "TRANSPARENT";
            }
        }
        if (cell.getParentTable() != null) {
            // Alternative fill alternate rows
            int nAltRow = row % 2;
            if (cell.getParentObject().getParentTable().getAltFill() instanceof Fill
                    && nAltRow == 0) {
                bgColor = cell.getParentTable().getAltFillColorStr();
            } else {
                bgColor = cell.getBgColor();
            }
        }
        return bgColor;
    }

    private String getCellHAlignment(TemplateCell cell) {
        // Maps data HAlign 1 and 2 to center and right; every other value, including 0, gives
        // left.
        String hAlignment = "left";
        // alignment of text inside cells
        switch (cell.getDataHAlign()) {
        case 1:
            hAlignment = "center";
            break;
        case 2:
            hAlignment = "right";
            break;
        default:
            hAlignment = "left";
            break;
        }
        return hAlignment;
    }

    private String getCellVAlignment(TemplateCell cell) {
        // Maps data VAlign 1 and 2 to middle and bottom; every other value gives top.
        String vAlignment = "top";
        // alignment of text inside cells
        switch (cell.getDataVAlign()) {
        case 1:
            vAlignment = "middle";
            break;
        case 2:
            vAlignment = "bottom";
            break;
        default:
            vAlignment = "top";
            break;
        }
        return vAlignment;
    }

    /**
     * Calculates the size attribute of a cell from its font size and the
     * current cell width.
     * 
     * @param fontSize
     *            The font size in template units.
     * @return The calculated size attribute.
     */
    private int getCellSizeAttribute(int fontSize) {
        // Estimates a character count for the current width, taking the font pixels plus one as
        // the character width. Windows adds 2 and other systems subtract 1, size 11 loses one
        // more, and the result is at least 1. For example, font 160 units gives size 11 and width
        // 110 gives 10, which becomes 12 on Windows and 11 after the size-11 rule.
        int size = fontSize / 16;
        size = size + 1;

        int w = width / size;

        int n = 1;

        if (browser.isWindows()) {
            w += 2;
        } else {
            w -= n;
        }

        if (size == 11) {
            w -= 1;
        }
        if (w < 1) {
            w = 1;

        }
        return w;
    }

    private void prepareCellVariables(TemplateCell cell, int row) {

        // The id must be built exactly as in getCellProxyAttrsHtml so that the client proxy and
        // the element share it.
        id = "c_" + cell.getTabOrder() + "_" + cell.getSubTabOrder() + "_" + row;
        // Called for its side effect: it recomputes the pixel box for this row into the shared
        // fields, and the returned string is discarded.
        getCellPosition(cell, row);
        multiLine = false;
        cb = cell.getCheckBoxStyle() != TemplateCell.CB_NONE;

        String combo = cell.getChoiceListName();
        cl = (combo != null && combo.length() > 0);

        // For non-checkbox cells, cc keeps the 0 left by resetCellVariables.
        if (cb)
            cc = cell.getClusterID();

        int maxChars = 0;
        if (cell.getFormatter() instanceof TextFormatter) {
            TextFormatter formatter = (TextFormatter) cell.getFormatter();
            maxChars = formatter.getMaximumCharacters();
        }

        // mxch is set only when a limit exists. Otherwise it stays 0 from the reset and no
        // maxlength is written.
        if (maxChars != 0) {
            mxch = maxChars;
        } else if (cell.getCombCount() > 0) {
            mxch = cell.getCombCount();
        }

        fmt = getDataType(cell.getFormatType());

        bgColor = getCellBackgroundColor(cell, row);

        // minimum height for a multiline cell
        int mheight = 0;

        // Only cells that are neither checkbox nor choice list can be multiline; they become
        // textareas once their height reaches two lines. Line height 192 units gives 12 + 2 = 14
        // px per line, so a 28-px cell qualifies. With no line height, font 160 gives 11 per line
        // and 22 for two lines.
        if (!cb && !cl) {
            int lheight = cell.getDataStyle().getLineHeight();
            if (lheight != 0) {
                lheight = lheight / 16 + 2;
                mheight = lheight * 2;
            } else {
                lheight = (int) (cell.getDataStyle().getFontSize() * 1.1 / 16);
                mheight = lheight * 2;
            }

            if (height >= mheight) {
                multiLine = true;
            }
        }
    }

    /**
     * Button text HAlign 1 and 2 map to center and right; anything else gives left.
     */
    private String getButtonHAlignment(Button templateButton) {
        String hAlignment = "left";
        // alignment of text inside the button
        switch (templateButton.getButtonText().getHAlign()) {
        case 1:
            hAlignment = "center";
            break;
        case 2:
            hAlignment = "right";
            break;
        default:
            hAlignment = "left";
            break;
        }
        return hAlignment;
    }

    /**
     * Button text VAlign 1 and 2 map to middle and bottom; anything else gives top.
     */
    private String getButtonVAlignment(Button templateButton) {
        String vAlignment = "top";
        // alignment of text inside the button
        switch (templateButton.getButtonText().getVAlign()) {
        case 1:
            vAlignment = "middle";
            break;
        case 2:
            vAlignment = "bottom";
            break;
        default:
            vAlignment = "top";
            break;
        }
        return vAlignment;
    }

    private void resetCellVariables() {
        // Restores every per-cell field to its starting value: fmt goes back to the text letter t,
        // and bgColor and id become empty.
        xPos = 0;
        yPos = 0;
        width = 0;
        height = 0;
        multiLine = false;
        cb = false;
        cl = false;
        cc = 0;
        mxch = 0;
        fmt = "t";
        bgColor = "";
        id = "";
    }

    // Converts template units to pixels, plus the left margin
    private int x72(int x) {
        // Integer division truncates. For example, x 487 gives 30 + 15 = 45, dropping the fraction
        // of a pixel.
        return (x / 16) + kMarginX;
    }

    // Converts template units to pixels, plus the top margin
    private int y72(int y) {
        // Same truncation as x72, with the top margin added instead.
        return (y / 16) + kMarginY;
    }

    // Converts template units to pixels
    private int to72(int n) {
        // Used for sizes, which carry no margin. For example, 24 units give 1 and 15 units give 0.
        return n / 16;
    }

    private String getDataType(FormatType formatType) {
        // Returns the letter codes compared in renderCellIE and getCalendarHtml and sent in the
        // proxy argument list. Any type not listed here, including Text, gives t.
        if (formatType == FormatType.Character)
            return "c";
        if (formatType == FormatType.Number)
            return "n";
        if (formatType == FormatType.Boolean)
            return "b";
        if (formatType == FormatType.Date)
            return "d";
        if (formatType == FormatType.Time)
            return "m";
        if (formatType == FormatType.DateTime)
            return "x";
        if (formatType == FormatType.Picture)
            return "p";
        if (formatType == FormatType.Signature)
            return "s";
        if (formatType == FormatType.Name)
            return "u";
        return "t"; // FormatType.Text
    }

    private class PictureCellRendererFactory {
        /**
         * IE5+ and Safari share the IE variant, while Netscape 7+ and Firefox get the Netscape 7
         * variant. Any other browser throws FormException naming its user agent. The image source
         * always starts as blank.jpg.
         */
        public AbstractPictureCellRenderer getPictureCell() {
            AbstractPictureCellRenderer cellRenderer;
            if (browser.isIE5OrGreater() || browser.isSafari()) {
                cellRenderer = new PictureCellRendererIE();
            } else if (browser.isNetscape7OrGreater() || browser.isFirefox()) {
                cellRenderer = new PictureCellRendererNetscape7();
            } else {
                throw new FormException(
                        FormExceptionType.InternalError,
                        UserContext
                                .getString(
                                        "HtmlViewRendererImpl.PictureCellRendererFactory.unsupportedBrowser",
                                        "Picture cells are not supported in this browser ({0}).",
                                        browser.getUserAgent()));
            }
            cellRenderer.setSrc(HtmlViewRendererImpl.this.urlBuilder
                        .getFormsUrl("images/blank.jpg"));
            return cellRenderer;
        }
    }

    private abstract class AbstractPictureCellHtml {
        com.fentanix.eforms.core.utilities.StringBuilder html = null;

        protected AbstractPictureCellHtml() {
        }

        /**
         * A blank value skips the attribute entirely. html must already have been created by a
         * subclass's render, or the append throws NullPointerException, as does a null value.
         */
        public void appendHtmlAttribute(String name, String value) {
            if (value.trim().length() > 0) {
                this.html.appendFormat(" {0}=\"{1}\"", name, value);
            }
        }
    }

    private abstract class AbstractPictureCellRenderer extends
            AbstractPictureCellHtml {
        /**
         * Geometry is in pixels, as passed from renderCellIE. A tabIndex of -1 means no tabindex
         * attribute is written.
         */
        protected int top;
        protected int left;
        protected int width;
        protected int height;
        protected int tabIndex = -1;
        protected String backgroundColor = "";
        protected String id = "";
        protected String name = "";
        protected String src = "";
        protected String imageType = "img";
        /**
         * The button order matters: getButtonsHtml uses each array index to space the bottom
         * buttons.
         */
        protected String[] buttons = { "insert", "delete", "save" };

        public AbstractPictureCellRenderer() {
        }

        public String getName() {
            return this.name;
        }

        public void setName(String value) {
            this.name = value;
        }

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        /**
         * Base horizontal inset for the bottom buttons; both subclasses raise it to 4.
         */
        protected int getButtonXOffset() {
            return 0;
        }

        /**
         * Spacing in pixels between bottom buttons.
         */
        protected int getButtonWidth() {
            return 24;
        }

        protected String getButtonsHtml() {
            com.fentanix.eforms.core.utilities.StringBuilder buttonHtml = new com.fentanix.eforms.core.utilities.StringBuilder();
            for (int i = 0; i < this.buttons.length; i++) {
                String button = this.buttons[i];
                int buttonLeft;
                int buttonTop;
                // The insert button is centered: one button width plus 10 px left of the middle,
                // and 10 px above it. Delete and save sit 24 px above the bottom, at the right
                // edge minus the offset minus (68 - 24 * index). With left 100, width 200 and
                // offset 4, delete lands at 252 and save at 276.
                if ("insert".equals(button)) {
                    buttonLeft = getLeft() + getWidth() / 2
                            - getButtonWidth() - 10;
                    buttonTop = getTop() + getHeight() / 2 - 10;
                } else {
                    buttonLeft = getLeft() + getWidth() - getButtonXOffset() - (68 - getButtonWidth()
                            * i);
                    buttonTop = getTop() + getHeight() - 24;
                }
                String buttonId;
                String title;
                // Element ids are pic_<id>_ins, pic_<id>_del and pic_<id>_save, while the image
                // files for insert and save use the names picins and picsave.
                if ("insert".equals(button)) {
                    buttonId = "ins";
                    title = UserContext.getString(
                            "AbstractPictureCellRenderer.getButtonsHtml.insertPicture",
                            "Insert Picture");
                } else if ("delete".equals(button)) {
                    buttonId = "del";
                    title = UserContext.getString(
                            "AbstractPictureCellRenderer.getButtonsHtml.removePicture",
                            "Remove Picture");
                } else {
                    buttonId = button;
                    title = UserContext.getString(
                            "AbstractPictureCellRenderer.getButtonsHtml.savePicture",
                            "Save Picture");
                }

                PictureCellButtonRendererIE imageButton = new PictureCellButtonRendererIE();
                String buttonElId = DotNetStringFormat.format("pic_{0}_{1}", getId(), buttonId);

                if ("save".equals(button)) {
                    button = "picsave";
                }

                if ("insert".equals(button)) {
                    button = "picins";
                }

                String imageName = urlBuilder.getFormsUrl("images/" + button + "-nm.gif");

                // Insert is not an image button but a text link inside a div, placed from the
                // enclosing renderer's xPos and yPos. Its click reports the link's own element id.
                if (button.equalsIgnoreCase("picins")) {
                    buttonHtml
                            .appendFormat("<div align=\"center\" style=\"visibility:visible;left:{0}px;"
                                    + "top:{1}px;width:{2}px;z-index:5; \" onclick=\"frm.$onCtlClick('{3}', event);\">\n",
                                    new Object[] {
                                            ConversionUtils.getObject(xPos),
                                            ConversionUtils.getObject(yPos + height / 2 - 10),
                                            ConversionUtils.getObject(getWidth()), JSWriter.toHtml(getName()),
                                            buttonElId });
                    buttonHtml.appendFormat(
                            "<a name=\"{0}\" id=\"{0}\" title=\"{1}\" ",
                            new Object[] { buttonElId, title });
                    buttonHtml
                            .append(" style=\"background-color:transparent;border:none;visibility:visible;z-index:5;cursor:"
                                    + handCursor
                                    + ";"
                                    + "font-family:arial;font-size:8pt;color:#CCCCCC;\"");

                    buttonHtml.appendFormat(" href=\"javascript:void(0);\" onclick=\"frm.$onCtlClick('{0}', event);\"",
                            buttonElId,
                            getName());
                    buttonHtml.appendFormat(" onblur=\"frm.$onCtlBlur('{0}', this);\"", JSWriter.toHtml(getName()));
                    buttonHtml.appendFormat(" onfocus=\"frm.$cellOnFocus('{0}', this, event);\"",
                            JSWriter.toHtml(getName()));

                    buttonHtml.appendFormat(
                            ">{0}</a>",
                            UserContext.getString(
                                    "AbstractPictureCellRenderer.getButtonsHtml.clickToInsert",
                                    "Click to insert"));
                    buttonHtml.append("\n</div>\n");
                } else {
                    // Delete and save become image buttons that start hidden and report focus and
                    // blur with the cell name.
                    buttonHtml.appendFormat(
                            "{0}\n",
                            imageButton.renderPictureButton(buttonElId,
                                    buttonTop,
                                    buttonLeft,
                                    imageName,
                                    title,
                                    getOnMouseOver(),
                                    getOnMouseOut(),
                                    getOnFocus(getName()),
                                    getOnBlur(getName())));
                }
            }
            return buttonHtml.toString();
        }

        protected String getInlineStyle() {
            com.fentanix.eforms.core.utilities.StringBuilder style = new com.fentanix.eforms.core.utilities.StringBuilder();
            // Uses the getters rather than the fields, so the Netscape 7 subclass's offsets apply
            // here. The image sits at z-index 0, and a background color is added only when it is
            // not blank.
            style
                    .appendFormat(
                            "top:{0}px;left:{1}px;width:{2}px;height:{3}px;z-index:0;",
                            new Object[] { new Integer(getTop()),
                                    new Integer(getLeft()), new Integer(getWidth()),
                                    new Integer(getHeight()) });
            if (this.backgroundColor.trim().length() > 0) {
                style.appendFormat("background-color:{0};", getBackgroundColor());
            }
            return style.toString();
        }

        @Override
        public String toString() {
            // Each call rebuilds the markup from the current field values.
            return render();
        }

        protected String getOnMouseJavascript(String visible) {
            String visibility = visible.toLowerCase().trim();
            String jsFunction = "";

            // Emits a function that sets the visibility of every button except insert, mapping
            // delete to the del suffix so the names match pic_<id>_del and pic_<id>_save. render
            // only asks for the hidden form, which defines <id>_onMouseOut.
            if ("hidden".equals(visibility) || "visible".equals(visibility)) {
                com.fentanix.eforms.core.utilities.StringBuilder html = new com.fentanix.eforms.core.utilities.StringBuilder();
                html.append("\nfunction ");
                if ("visible".equals(visibility)) {
                    html.append(getOnMouseOver());
                } else {
                    html.append(getOnMouseOut());
                }
                html.append(" {\n");
                for (int i = 0; i < buttons.length; i++) {
                    if (!buttons[i].equalsIgnoreCase("insert")) {
                        String buttonId = buttons[i];
                        if (buttonId.equals("delete")) {
                            buttonId = "del";
                        }
                        html.appendFormat("document.getElementById(\"pic_{0}_{1}\").style.visibility=\"{2}\";\n",
                                id,
                                buttonId,
                                visibility);
                    }
                }
                html.append("return false;\n}\n");
                jsFunction = html.toString();
            } else {
                // Error: Invalid CSS visibility value
                throw new FormException(FormExceptionType.InternalError, UserContext
                        .getString(
                                "AbstractPictureCellRenderer.getOnMouseJavascript.invalidCSS",
                                "Invalid CSS visibility value: {0}", visibility));
            }
            return jsFunction;
        }

        public String getOnMouseOver() {
            return "frm.$onCtlMouseOver('pic_" + this.id + "_" + "ins" + "');";
        }

        public String getOnMouseOut() {
            return this.id + "_onMouseOut()";
        }

        public String getOnBlur(String cellName) {
            return "frm.$onCtlBlur('" + JSWriter.toHtml(cellName) + "', this, event);";
        }

        public String getOnFocus(String cellName) {
            return "frm.$cellOnFocus('" + JSWriter.toHtml(cellName) + "', this, event);";
        }

        public String render(String id, int top, int left, int width,
                int height, String backgroundColor, int tabIndex, String name) {
            // The render overloads form a chain: this one sets the tab index, the next sets the
            // background color, the next sets id, geometry and name, and the last builds the
            // markup.
            setTabIndex(tabIndex);
            return render(id, top, left, width, height, backgroundColor, name);
        }

        public String render(String id, int top, int left, int width,
                int height, String backgroundColor, String name) {
            setBackgroundColor(backgroundColor);
            return render(id, top, left, width, height, name);
        }

        public String render(String id, int top, int left, int width,
                int height, String name) {
            setId(id);
            setTop(top);
            setLeft(left);
            setWidth(width);
            setHeight(height);
            setName(name);
            return render();
        }

        public String render() {
            // html is rebuilt from scratch in order: the image, then the action buttons, then the
            // mouse-out script, so each call yields a complete fragment.
            html = new com.fentanix.eforms.core.utilities.StringBuilder();

            html.append("\n<img");

            appendHtmlAttribute("id", getId());
            appendHtmlAttribute("name", getId());
            appendHtmlAttribute("src", getSrc());
            appendHtmlAttribute("style", getInlineStyle());

            // Safari also focuses the cell when the image is clicked.
            if (browser.isSafari()) {
                appendHtmlAttribute("onclick", getOnFocus(getName()));
            }

            appendHtmlAttribute("onblur", getOnBlur(getName()));
            appendHtmlAttribute("onfocus", getOnFocus(getName()));

            // tabindex is written only for non-negative values, because setTabIndex maps any
            // negative value to -1.
            if (getTabIndex() > -1) {
                appendHtmlAttribute("tabindex", String.valueOf(getTabIndex()));
            }
            html.append(" />\n");

            html.append(this.getButtonsHtml());

            html.append("\n<script type=\"text/javascript\" language=\"JavaScript\">");
            // add the onMouseOut() javascript function
            html.append(this.getOnMouseJavascript("hidden"));
            html.append("</script>\n");

            return html.toString();
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public int getLeft() {
            return left;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getTabIndex() {
            return tabIndex;
        }

        public void setTabIndex(int tabIndex) {
            if (tabIndex < 0) {
                this.tabIndex = -1;
            }

            else {
                this.tabIndex = tabIndex;
            }
        }
    }

    private class PictureCellRendererIE extends AbstractPictureCellRenderer {
        @Override
        protected int getButtonXOffset() {
            // IE variant: the bottom buttons sit 4 px further in from the right edge.
            return 4;
        }

        public PictureCellRendererIE() {
            super();
            this.imageType = "input";
        }
    }

    private class PictureCellRendererNetscape7 extends
            AbstractPictureCellRenderer {
        /**
         * Gecko variant: the box moves 2 px right and down and becomes 1 px narrower and shorter
         * (-2 + 1). For example, top 100 and width 200 become 102 and 199. Buttons inherit these
         * values through the getters.
         */
        private static final int VERTICAL_OFFSET = 2;
        private static final int HORIZONTAL_OFFSET = 2;

        public PictureCellRendererNetscape7() {
            super();
        }

        @Override
        public int getWidth() {
            return super.getWidth() - HORIZONTAL_OFFSET + 1;
        }

        @Override
        public int getHeight() {
            return super.getHeight() - VERTICAL_OFFSET + 1;
        }

        @Override
        public int getTop() {
            return super.getTop() + VERTICAL_OFFSET;
        }

        @Override
        public int getLeft() {
            return super.getLeft() + HORIZONTAL_OFFSET;
        }

        @Override
        protected int getButtonXOffset() {
            return 4;
        }
    }

    /**
     * Holds one image button's attributes and emits them as a single tag. Any attribute left blank
     * is omitted, and visibility defaults to hidden.
     */
    private abstract class AbstractPictureCellButtonRenderer extends
            AbstractPictureCellHtml {
        protected String name = "";
        protected String id = "";
        // element tag name, "img" or "input"
        protected String imageType = "img";
        protected String value = "";
        protected String title = "";
        protected String src = "";
        protected String onClick = "";
        protected String onKeyDown = "";
        protected String onMouseOver = "";
        protected String onMouseOut = "";
        protected String onBlur = "";
        protected String onFocus = "";
        protected int top;
        protected int left;
        protected boolean visible = false;

        public AbstractPictureCellButtonRenderer() {
        }

        public String renderPictureButton(String id, int top, int left, String src,
                String title, String onMouseOver, String onMouseOut, String onFocus,
                String onBlur) {
            setId(id);
            setTop(top);
            setLeft(left);
            setSrc(src);
            setTitle(title);
            setOnFocus(onFocus);
            setOnBlur(onBlur);
            // Click and key-down handlers are filled in only when no click handler was set
            // beforehand. They use getName, which falls back to the id, for example
            // frm.$onCtlClick('pic_c_4_0_1_del', event).
            if (this.getOnClick().length() < 1) {
                this.setOnClick(DotNetStringFormat.format(
                        "frm.$onCtlClick('{0}', event);",
                        this.getName()));
                this.setOnKeyDown(DotNetStringFormat.format(
                        "frm.$picDelOnKeyDown('{0}', this, event);",
                        this.getName()));
            }
            return this.render();
        }

        protected String getInlineStyle() {
            com.fentanix.eforms.core.utilities.StringBuilder style = new com.fentanix.eforms.core.utilities.StringBuilder();

            if (this.isVisible()) {
                style.append("visibility:visible;");
            } else {
                style.append("visibility:hidden;");
            }

            style.append("position:absolute;");

            style
                    .append("cursor:" + handCursor + ";");
            style.append("z-index:0;");
            style.appendFormat("top:{0}px;left:{1}px;",
                    new Object[] { new Integer(this.getTop()),
                            new Integer(this.getLeft()) });
            return style.toString();
        }

        public String render(String id, int top, int left, String src,
                String title, String onMouseOver, String onMouseOut,
                String onClick) {
            // This overload sets the click handler first, so the default click handler below is
            // not applied.
            this.setOnClick(onClick);
            return this.render(id, top, left, src, title, onMouseOver, onMouseOut);
        }

        public String render(String id, int top, int left, String src,
                String title, String onMouseOver, String onMouseOut) {
            this.setId(id);
            this.setTop(top);
            this.setLeft(left);
            this.setSrc(src);
            this.setTitle(title);
            this.setOnMouseOver(onMouseOver);
            this.setOnMouseOut(onMouseOut);
            // Without a preset click handler the default click call is used; unlike
            // renderPictureButton, no key-down handler is added here.
            if (this.getOnClick().length() < 1) {
                this.setOnClick(DotNetStringFormat.format(
                        "frm.$onCtlClick('{0}', event);",
                        this.getName()));
            }
            return this.render();
        }

        public String render() {
            html = new com.fentanix.eforms.core.utilities.StringBuilder();

            // The tag name comes from imageType, and input tags also get type=image so they act as
            // image buttons.
            html.appendFormat("<{0}", this.imageType);
            appendHtmlAttribute("name", this.getName());
            appendHtmlAttribute("id", this.getId());
            // image inputs need an explicit type
            if ("input".equals(this.imageType.toLowerCase().trim())) {
                appendHtmlAttribute("type", "image");
            }
            appendHtmlAttribute("value", this.getValue());
            appendHtmlAttribute("title", this.getTitle());
            appendHtmlAttribute("src", this.getSrc());
            appendHtmlAttribute("style", this.getInlineStyle());
            appendHtmlAttribute("onMouseOver", this.getOnMouseOver());
            appendHtmlAttribute("onMouseOut", this.getOnMouseOut());
            appendHtmlAttribute("onClick", this.getOnClick());
            appendHtmlAttribute("onkeydown", this.getOnKeyDown());
            appendHtmlAttribute("onfocus", this.getOnFocus());
            appendHtmlAttribute("onblur", this.getOnBlur());
            html.append(" />");
            return html.toString();
        }

        public String getName() {
            // A blank name falls back to the id, so the name and id attributes match by default.
            if (this.name.trim().length() < 1) {
                return this.getId();
            } else {
                return name;
            }
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public String getOnClick() {
            return onClick;
        }

        public void setOnClick(String onClick) {
            this.onClick = onClick;
        }

        public String getOnKeyDown() {
            return onKeyDown;
        }

        public void setOnKeyDown(String onKeyDown) {
            this.onKeyDown = onKeyDown;
        }

        public String getOnMouseOver() {
            return onMouseOver;
        }

        public void setOnMouseOver(String onMouseOver) {
            this.onMouseOver = onMouseOver;
        }

        public String getOnMouseOut() {
            return onMouseOut;
        }

        public void setOnMouseOut(String onMouseOut) {
            this.onMouseOut = onMouseOut;
        }

        public void setOnBlur(String onBlur) {
            this.onBlur = onBlur;
        }

        public void setOnFocus(String onFocus) {
            this.onFocus = onFocus;
        }

        public String getOnBlur() {
            return onBlur;
        }

        public String getOnFocus() {
            return onFocus;
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public int getLeft() {
            return left;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

    /**
     * IE button variant: emits input elements of type image rather than img tags.
     */
    private class PictureCellButtonRendererIE extends
            AbstractPictureCellButtonRenderer {
        public PictureCellButtonRendererIE() {
            super();

            this.imageType = "input";
        }
    }

    /** Name of the page to render. */
    private String pageName;

    /** Page that is being rendered. */
    private TemplatePage page = null;

    /** The URL Builder. */
    private UrlBuilder urlBuilder = null;

    /** The Browser. */
    private Browser browser = null;

    /** String builder for HTML output. */
    private com.fentanix.eforms.core.utilities.StringBuilder html = new com.fentanix.eforms.core.utilities.StringBuilder();

    /** String builder for JavaScript output. */
    private com.fentanix.eforms.core.utilities.StringBuilder js = new com.fentanix.eforms.core.utilities.StringBuilder();

    /** String builder for style output. */
    private com.fentanix.eforms.core.utilities.StringBuilder style = new com.fentanix.eforms.core.utilities.StringBuilder();

    /** String builder for image map output. */
    private com.fentanix.eforms.core.utilities.StringBuilder imgmap = new com.fentanix.eforms.core.utilities.StringBuilder();

    /** String builder for calendar setup output. */
    private com.fentanix.eforms.core.utilities.StringBuilder calendarSetup = new com.fentanix.eforms.core.utilities.StringBuilder();

    /** Stylesheet collection manager. */
    private CSSStyleSheet stylesheet;

    /** Cell index in the HTML document. */
    private int htmlIndex = 0;

    /** Table index in the HTML document. */
    private int tableIndex = 0;

    /** X coordinate, used for HTML positioning. */
    private int xPos;

    /** Y coordinate, used for HTML positioning. */
    private int yPos;

    /** Cell width. */
    private int width;

    /** Cell height. */
    private int height;

    /** Whether the cell is multiline. */
    private boolean multiLine = false;

    /** Whether the cell is a checkbox. */
    private boolean cb = false;

    /** Whether the cell is a combobox. */
    private boolean cl = false;

    /** Cluster ID (for checkboxes). */
    private int cc = 0;

    /** Maximum length of cell. */
    private int mxch = 0;

    /** Rendered format type (used for HTML formatting). */
    private String fmt = "t";

    /** Background colour to use. */
    private String bgColor;

    /** Cell ID. */
    private String id;

    /** Ids of cached picture content. */
    private ArrayList tempids = new ArrayList();

    /** Cursor style for clickable elements. */
    private String handCursor = "pointer";

    private static String[] fm = { "t", "t", "d", "m", "n", "p", "s", "t", "b" };

    /** Left margin of the rendered content, in pixels. */
    private static final int kMarginX = 15;

    /** Top margin of the rendered content, in pixels. */
    private static final int kMarginY = 15;
}
