package com.fentanix.eforms.core.renderers;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.datamodel.FormImpl;
import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.integration.services.UserPreferences;
import com.fentanix.eforms.core.pagesets.PagePartOverflow;
import com.fentanix.eforms.core.platforms.interfaces.IPrintRendererImpl;
import com.fentanix.eforms.core.renderers.types.PageOrientation;
import com.fentanix.eforms.core.templatemodel.FormPropertyType;
import com.fentanix.eforms.core.templatemodel.TemplatePage;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;

/**  
 *  A <code>PrintRenderer</code> object is a <code>RendererImpl</code> object that renders a form to a printer.  
 *
 */
public class PrintRendererImpl extends GraphicRendererImpl implements Printable, IPrintRendererImpl
{
    //PRIVATE DATA MEMBERS

	private String printerName = null;
    /**
     * Passed to PrinterJob.setCopies as given, with no range check here.
     */
    private int copies = DefaultCopies;
    private PageOrientation pageOrientation = DefaultPageOrientation;
    /**
     * -1 matches no page, so the first print call of a job always sets the page properties.
     */
    private int lastPageIndex = -1;
	/**
	 * Set for each page in renderJob's loop, and set again by print for the page it renders.
	 */
	private int pageWidth;
	private int pageHeight;

    // Constants
	public static final String DefaultPrinterName = null;
    public static final int DefaultCopies = 1;
    public static final PageOrientation DefaultPageOrientation = PageOrientation.Default;


    //CONSTRUCTORS

    /**
    *  Constructs a new <code>PrintRenderer</code> object.
   */
    public PrintRendererImpl()
    {
        // No form is bound; null is passed through to the superclass.
        this (null, DefaultPrinterName, DefaultCopies, PrintRendererImpl.DefaultPageOrientation);
    }

    /**
    *  Constructs a new <code>PrintRenderer</code> object.
   *  @param printerName The name of the target printer.
   */
    public PrintRendererImpl(String printerName)
    {
        this (null, printerName, DefaultCopies, PrintRendererImpl.DefaultPageOrientation);
    }

    /**
    *  Constructs a new <code>PrintRenderer</code> object.
   *  @param copies The number of copies to print.
   */
    public PrintRendererImpl(int copies)
    {
        this (null, DefaultPrinterName, copies, PrintRendererImpl.DefaultPageOrientation);
    }
    
     /**
    *  Constructs a new <code>PrintRenderer</code> object.
   *  @param printerName The name of the target printer.
   *  @param copies The number of copies to print.
   */
    public PrintRendererImpl(String printerName, int copies)
   {
       this (null, printerName, copies, PrintRendererImpl.DefaultPageOrientation);
   }
    
    /**
    *  Constructs a new <code>PrintRenderer</code> object.
   *  @param printerName The name of the target printer.
   *  @param copies The number of copies to print.
   *  @param pageOrientation The print orientation.
   */
    public PrintRendererImpl(String printerName, int copies, PageOrientation pageOrientation)
    {
        this (null, printerName, copies, pageOrientation);
    }
    
    /**
    *  Constructs a new <code>PrintRenderer</code> object.
   *  @param form The form to render.
   */
    public PrintRendererImpl(FormImpl form)
    {
        this (form, DefaultPrinterName, DefaultCopies, PrintRendererImpl.DefaultPageOrientation);
    }
    
     /**
    *  Constructs a new <code>PrintRenderer</code> object.
   *  @param printerName The name of the target printer.
   *  @param form The form to render.
   */
    public PrintRendererImpl(FormImpl form, String printerName)
   {
       this (form, printerName, DefaultCopies, PrintRendererImpl.DefaultPageOrientation);
   }

     /**
    *  Constructs a new <code>PrintRenderer</code> object.
   *  @param copies The number of copies to print.
   *  @param form The form to render.
   */
    public PrintRendererImpl(FormImpl form, int copies)
   {
       this (form, DefaultPrinterName, copies, PrintRendererImpl.DefaultPageOrientation);
   }

     /**
    *  Constructs a new <code>PrintRenderer</code> object.
   *  @param printerName The name of the target printer.
   *  @param copies The number of copies to print.
   *  @param form The form to render.
   */
    public PrintRendererImpl(FormImpl form, String printerName, int copies)
   {
       this (form, printerName, copies, PrintRendererImpl.DefaultPageOrientation);
   }

    /**
    *  Constructs a new <code>PrintRenderer</code> object.
   *  @param printerName The name of the target printer.
   *  @param copies The number of copies to print.
   *  @param pageOrientation The print orientation.
   *  @param form The form to render.
   */
    public PrintRendererImpl(FormImpl form, String printerName, int copies, PageOrientation pageOrientation)
    {
        super(form);

        this.printerName = printerName;
        this.copies = copies;
        this.pageOrientation = pageOrientation;
    }
        
   
    //PUBLIC PROPERTIES

   /**
   *  Gets the name of the target printer.
   *  @return The name of the target printer.
   */
    public String getPrinterName()
	{
		return printerName;
	}
   /**
   *  Sets the target printer.
   *  @param printerName The name of the target printer.
   */
   public void setPrinterName(String printerName)
	{
		this.printerName = printerName;
	}
	
   /**
   *  Gets the number of copies to print.
   *  @return The number of copies to print.
   */
   public int getCopies()
	{
		return copies;
	}
   /**
   *  Sets the number of copies to print.
   *  @param copies The number of copies to print.
   */
   public void setCopies(int copies)
	{
		this.copies = copies;
	}
	
   /**
   *  Gets the form's orientation.
   *  @return The form's orientation.
   */
   public PageOrientation getPageOrientation()
	{
		return pageOrientation;
	}
   /**
   *  Sets the form's orientation.
   *  @param pageOrientation The form's orientation.
   */
   public void setPageOrientation(PageOrientation pageOrientation)
	{
		this.pageOrientation = pageOrientation;
	}   


    //PROTECTED METHODS


    // RENDER JOB
    /**
     *  Builds a book of the form pages and prints it on the target printer.
     */
	 protected void renderJob()
	{
		// Create the book.
		Book context = new Book();

        // Create and set the page format for each page.
		ArrayList pageList = pageSet.getPagePartOverflowList();
		// One PageFormat per overflow page, in list order. The Book calls print with the index of
		// the matching entry.
		for (int i = 0; i < pageList.size(); i++)
		{
			PagePartOverflow pageOverflow = (PagePartOverflow)pageList.get(i);

            // Get the page width and height and convert them to points.
			TemplatePage page = pageOverflow.getPage();
			// Truncated to whole points, e.g. 612.5 becomes 612.
			pageWidth = (int)convertDimension(page.getWidth());
			pageHeight = (int)convertDimension(page.getHeight());

            // Set the custom page size.
			Paper pageSize = new Paper();
			pageSize.setSize(pageWidth, pageHeight);
			// The whole paper is imageable, so the imageable area starts at 0, 0.
			pageSize.setImageableArea(0.0, 0.0, pageWidth, pageHeight);

            // Create the page format.
            PageFormat pageFmt = new PageFormat();
			pageFmt.setPaper(pageSize);
			// Only Landscape selects landscape. Default and every other value print portrait.
			pageFmt.setOrientation(pageOrientation==PageOrientation.Landscape ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);

            // Append the page format to the book.
			context.append(this, pageFmt);
		}

        // Print the book.
		PrinterJob pj = PrinterJob.getPrinterJob();
		pj.setPageable(context);
		pj.setCopies(copies);

        // Reset the last page index.
		lastPageIndex = -1;
        // Because lastPageIndex was just reset, this job recalculates its first page even if the
        // previous job ended on the same index.
        try
        {
            boolean printerFound = false;
            // The preferred printer's system name must exactly equal a print service's toString.
            // Only the first match is used.
            String systemName = UserPreferences.getPrinter(printerName).getSystemName();
            PrintService[] psl = PrinterJob.lookupPrintServices();
            for (int i=0; i<psl.length; i++) {
                PrintService ps = psl[i];
                if (ps.toString().equals(systemName)) {
                    printerFound = true;
                    pj.setPrintService(ps);
                    pj.print(new HashPrintRequestAttributeSet());
                    break;
                }
            }
            // Also reached when no print services are installed.
            if (!printerFound) {
                throw new FormException(FormExceptionType.ConfigurationError,
                    UserContext.getString("PrintRendererImpl.renderJob.printerNotFound",
                    "The printer \"{0}\" was not found.",systemName));
            }
		}
		catch (PrinterException e)
		{
			// Only PrinterException is wrapped; the not-found FormException passes through
			// unchanged.
			throw new FormException(FormExceptionType.ChainedException, null, e);
		}
	}

    // RENDER PAGE
    /**
     *  Renders the requested page for the print job.
     */
	public int print(Graphics graphics, PageFormat pageFmt, int pageIndex)
	{
        // Use the template overflow pages that have been dynamically assembled
        // as part of form rendering.
		ArrayList pageList = pageSet.getPagePartOverflowList();

        // Return accordingly based on the requested page index.
		if (pageIndex < 0 || pageIndex >= pageList.size())
        {
			// NO_SUCH_PAGE tells the print system the index lies outside the overflow list.
			return Printable.NO_SUCH_PAGE;
        }

        // Set the form properties to target the page prior to rendering.
		PagePartOverflow ppo = (PagePartOverflow)pageList.get(pageIndex);
        // The print system may call print more than once for the same page, so properties are set
        // and the form recalculated only when the index changes.
        if (pageIndex != lastPageIndex)
        {
            // Set the form's current page related properties.
            form.getFormProperty(FormPropertyType.Page).setValue(new ValueImpl(ppo.getPage().getNumber()));
            form.getFormProperty(FormPropertyType.Part).setValue(new ValueImpl(ppo.getPart()));
            form.getFormProperty(FormPropertyType.PartCount).setValue(new ValueImpl(ppo.getPage().getPartCount()));
            // PrintedPage is 1-based: index 0 is printed page 1.
            form.getFormProperty(FormPropertyType.PrintedPage).setValue(new ValueImpl(pageIndex+1));
            form.getFormProperty(FormPropertyType.OverflowPage).setValue(new ValueImpl(ppo.getOverflowCount()));

            // Recalculate the form to pick up the page related properties.
            form.recalculate();
        }
        
        // Update the last page index.
        lastPageIndex = pageIndex;

		// Set the current graphics context to the specifed page.
		Graphics2D g = (Graphics2D)graphics;
		// Moves the origin to the imageable area, which renderJob set to start at 0, 0.
		g.translate(pageFmt.getImageableX(), pageFmt.getImageableY());
		pageWidth = (int)convertDimension(ppo.getPage().getWidth());
		pageHeight = (int)convertDimension(ppo.getPage().getHeight());
		setCurrentGraphics(g, pageWidth, pageHeight);

		// Render the page.
		super.renderPage(ppo.getPage());

		return Printable.PAGE_EXISTS;
	}
}
