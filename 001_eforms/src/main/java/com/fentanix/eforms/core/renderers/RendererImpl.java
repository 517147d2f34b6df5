package com.fentanix.eforms.core.renderers;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.http.ResponseBuilder;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.pagesets.IPageSet;
import com.fentanix.eforms.core.pagesets.TemplatePageSet;
import com.fentanix.eforms.core.platforms.interfaces.IFormImpl;
import com.fentanix.eforms.core.templatemodel.Arc;
import com.fentanix.eforms.core.templatemodel.Box;
import com.fentanix.eforms.core.templatemodel.Button;
import com.fentanix.eforms.core.templatemodel.CSSStyle;
import com.fentanix.eforms.core.templatemodel.CSSStyleSheet;
import com.fentanix.eforms.core.templatemodel.ColorSetting;
import com.fentanix.eforms.core.templatemodel.Fill;
import com.fentanix.eforms.core.templatemodel.Line;
import com.fentanix.eforms.core.templatemodel.Oval;
import com.fentanix.eforms.core.templatemodel.PenSettings;
import com.fentanix.eforms.core.templatemodel.Picture;
import com.fentanix.eforms.core.templatemodel.Polygon;
import com.fentanix.eforms.core.templatemodel.Rect;
import com.fentanix.eforms.core.templatemodel.Style;
import com.fentanix.eforms.core.templatemodel.TemplateCell;
import com.fentanix.eforms.core.templatemodel.TemplateImpl;
import com.fentanix.eforms.core.templatemodel.TemplateObject;
import com.fentanix.eforms.core.templatemodel.TemplatePage;
import com.fentanix.eforms.core.templatemodel.TemplateTable;
import com.fentanix.eforms.core.templatemodel.Text;
import com.fentanix.eforms.core.templatemodel.calculations.Calculation;

import java.util.Iterator;

/**
 * Implements methods to render form data.
 */
public abstract class RendererImpl
{
	/**
	 * Initializes a new {@link RendererImpl} with null parent.
	 */
	public RendererImpl()
	{
		// The form stays null until setForm is called, and render fails in assertForm until then.
		this(null);
	}

	/**
	 * Initializes a new {@link RendererImpl} with specified parent.
	 * 
	 * @param form
	 *            The parent form on which this renderer acts.
	 */
	public RendererImpl(final FormImpl form)
	{
		this.form = form;
	}

	/**
	 * Gets the form being rendered.
	 * 
	 * @return An {@link FormImpl} object.
	 */
	public IFormImpl getForm()
	{
		return this.form;
	}

	/**
	 * Sets the form being rendered.
	 * 
	 * @param value
	 *            An {@link FormImpl} object.
	 */
	public void setForm(IFormImpl value)
	{
		// Any IFormImpl that is not a FormImpl throws ClassCastException here. Null is accepted
		// and rejected later by assertForm.
		this.form = (FormImpl) value;
	}

	/**
	 * Renders the form.
	 */
	public void render()
	{
		render(null);
	}

	/**
	 * Renders the form and writes the rendered content using the specified response builder.
	 * 
	 * @param responseBuilder
	 *            {@link ResponseBuilder} to write rendered content.
	 */
	public void render(ResponseBuilder responseBuilder)
	{
		// This runs outside the try, so a missing form throws directly and neither failJob nor
		// finalizeJob is called.
		this.assertForm();
		// The builder may be null, because render() passes null. A subclass that writes output,
		// such as the TIFF renderer, needs a non-null builder.
		this.responseBuilder = responseBuilder;

		try
		{
			// Job hooks run in order: prepare, render, complete. If any of them throws, failJob
			// runs first and then finalizeJob. On success, only finalizeJob follows.
			this.prepareJob();

			this.renderJob();

			this.completeJob();
		}
		catch (Throwable t)
		{
			this.failJob();
			// Errors as well as exceptions become a FormException here. A page failure arrives
			// already wrapped by processPage and is wrapped once more.
			throw new FormException(FormExceptionType.ChainedException, null, t);
		}
		finally
		{
			this.finalizeJob();
		}
	}

	/**
	 * Asserts that the renderer has an associated form.
	 */
	protected void assertForm()
	{
		if (null == this.form)
			throw new FormException(FormExceptionType.InternalError, UserContext.getString("RendererImpl.assertForm.formMissing",
					"The \"form\" property was not set."));

		// The template is cached on every render, so renderJob depends on assertForm having run
		// first. A form set later takes effect on the next render.
		this.template = (TemplateImpl) this.form.getTemplate();
	}

	/**
	 * Starts job and prepares job.
	 */
	protected void prepareJob()
	{
	}

	/**
	 * Renders job.
	 */
	protected void renderJob()
	{
		this.template.render(this);
	}

	/**
	 * Completes job by releasing the resources that the renderer object was using.
	 */
	protected void completeJob()
	{
	}

	/**
	 * Fails job.
	 */
	protected void failJob()
	{
	}

	/**
	 * Finalizes job.
	 */
	protected void finalizeJob()
	{
	}

	/**
	 * Renders the associated template.
	 * 
	 * @param template
	 *            {@link TemplateImpl} to render.
	 */
	public void renderTemplate(final TemplateImpl template)
	{
		// Pages are visited in page-set order. Because processPage rethrows, a failing page stops
		// the remaining pages.
		Iterator pageIterator = this.getPageSet().iterator();

		while (pageIterator.hasNext())
		{
			TemplatePage currentPage = (TemplatePage) pageIterator.next();
			this.processPage(currentPage);
		}
	}

	/**
	 * Processes current page while rendering the form.
	 * 
	 * @param page
	 *            {@link TemplatePage} to process.
	 */
	public void processPage(final TemplatePage page)
	{
		try
		{
			// Page hooks follow the same order and failure rules as the job hooks in render.
			this.preparePage(page);

			this.renderPage(page);

			this.completePage(page);
		}
		catch (Throwable t)
		{
			this.failPage(page);
			throw new FormException(FormExceptionType.ChainedException, null, t);
		}
		finally
		{
			this.finalizePage(page);
		}
	}

	/**
	 * Starts a page and prepares to render the page.
	 * 
	 * @param page
	 *            {@link TemplatePage} to render.
	 */
	protected void preparePage(final TemplatePage page)
	{
	}

	/**
	 * Renders a page.
	 * 
	 * @param page
	 *            {@link TemplatePage} to render.
	 */
	protected void renderPage(final TemplatePage page)
	{
		Iterator templateObjectIterator = page.getObjects().iterator();

		while (templateObjectIterator.hasNext())
		{
			TemplateObject currentTemplateObject = (TemplateObject) templateObjectIterator.next();
			// Each object dispatches back to the matching render method of this renderer.
			currentTemplateObject.render(this);
		}
	}

	/**
	 * Closes current page by writing the page's object data and releasing the resources that it was using.
	 * 
	 * @param page
	 *            {@link TemplatePage} to close.
	 */
	protected void completePage(final TemplatePage page)
	{
	}

	/**
	 * Fails a page when a page cannot be rendered.
	 * 
	 * @param page
	 *            {@link TemplatePage} to fail.
	 */
	protected void failPage(final TemplatePage page)
	{
	}

	/**
	 * Finalizes a rendered page.
	 * 
	 * @param page
	 *            {@link TemplatePage} to finalize.
	 */
	protected void finalizePage(final TemplatePage page)
	{
	}

	/**
	 * Gets a set of pages from where objects are being rendered.
	 * 
	 * @return {@link IPageSet} to process.
	 */
	protected IPageSet getPageSet()
	{
		// A new page set is built on every call, from the form's current template rather than the
		// cached template field.
		return new TemplatePageSet((TemplateImpl) this.form.getTemplate());
	}

	/**
	 * The per-object render methods do nothing by default. An object kind that a subclass does not
	 * override is skipped silently.
	 */
	public void renderBox(final Box value)
	{
	}

	public void renderOval(final Oval value)
	{
	}

	public void renderArc(final Arc value)
	{
	}

	public void renderPolygon(final Polygon value)
	{
	}

	public void renderLine(final Line value)
	{
	}

	public void renderPicture(final Picture value)
	{
	}

	public void renderText(final Text value)
	{
	}

	public void renderCell(final TemplateCell value)
	{
	}

	public void renderTable(final TemplateTable value)
	{
		// Only the entries of getColumns are rendered, and each must be a TemplateCell. The size
		// is read again on every pass.
		for (int columnIndex = 0; columnIndex < value.getColumns().size(); columnIndex++)
		{
			TemplateCell templateCell = (TemplateCell) value.getColumns().get(columnIndex);
			templateCell.render(this);
		}
	}

	public void renderButton(final Button value)
	{
	}

	public void renderCssStylesheet(final CSSStyleSheet value)
	{
	}

	public void renderCalculation(final Calculation value)
	{
	}

	public void renderColorSetting(final ColorSetting value)
	{
	}

	public void renderCssStyle(final CSSStyle value)
	{
	}

	public void renderFill(final Fill value)
	{
	}

	public void renderPenSettings(final PenSettings value)
	{
	}

	public void renderRect(final Rect value)
	{
	}

	public void renderStyle(final Style value)
	{
	}

	/** Represents the form that this renderer acts on. */
	protected FormImpl form = null;

	/** Represents the form's template that this renderer acts on. */
	protected TemplateImpl template = null;

	/** Represents an object to write after rendering objects. */
	protected ResponseBuilder responseBuilder = null;
}
