/*
 * Stand-in for a server printer, a device that these machines lack. This print service lookup,
 * registered in META-INF/services/javax.print.PrintServiceLookup, offers one printer, named
 * "PostScript file" (toString "File Printer : PostScript file", in the style of the JDK's print
 * services). The printer spools each job through the JDK's own PostScript
 * StreamPrintServiceFactory to a new .ps file in the folder that the system property
 * eforms.printer.folder names (default: java.io.tmpdir).
 */
package com.fentanix.stubs.print;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.AttributeSetUtilities;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterName;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

public class FilePrintServiceLookup extends PrintServiceLookup
{
	public static final String FOLDER_PROPERTY = "eforms.printer.folder";

	private static final String POSTSCRIPT = "application/postscript";

	private final PrintService printer = new FilePrinter();

	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes)
	{
		boolean matches = (flavor == null) || printer.isDocFlavorSupported(flavor);
		Attribute[] wanted = (attributes != null) ? attributes.toArray() : new Attribute[0];
		for (int i = 0; matches && i < wanted.length; i++)
		{
			// Printer attributes (name, state, ...) must equal the printer's; job attributes must be
			// supported.
			matches = (wanted[i] instanceof PrintServiceAttribute) ? wanted[i].equals(printer.getAttributes().get(wanted[i].getCategory())) : printer.isAttributeValueSupported(wanted[i], flavor, attributes);
		}
		return matches ? new PrintService[] { printer } : new PrintService[0];
	}

	public PrintService[] getPrintServices()
	{
		return new PrintService[] { printer };
	}

	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes)
	{
		return new MultiDocPrintService[0];
	}

	public PrintService getDefaultPrintService()
	{
		// The printer is chosen by name only; the default stays with the platform's own lookup.
		return null;
	}

	/** The printer: what it supports is what the JDK's PostScript stream service supports. */
	private static class FilePrinter implements PrintService
	{
		private final StreamPrintServiceFactory postScript = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(null, POSTSCRIPT)[0];
		private final StreamPrintService format = postScript.getPrintService(OutputStream.nullOutputStream());

		public String getName()
		{
			return "PostScript file";
		}

		public String toString()
		{
			return "File Printer : " + getName();
		}

		public DocPrintJob createPrintJob()
		{
			return new FileJob(this);
		}

		public PrintServiceAttributeSet getAttributes()
		{
			PrintServiceAttributeSet attributes = new HashPrintServiceAttributeSet(format.getAttributes());
			attributes.add(new PrinterName(getName(), null));
			return AttributeSetUtilities.unmodifiableView(attributes);
		}

		public <T extends PrintServiceAttribute> T getAttribute(Class<T> category)
		{
			return category.cast(getAttributes().get(category));
		}

		public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener)
		{
			// The printer's attributes never change, so there is nothing to report.
		}

		public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener)
		{
		}

		public DocFlavor[] getSupportedDocFlavors()
		{
			return format.getSupportedDocFlavors();
		}

		public boolean isDocFlavorSupported(DocFlavor flavor)
		{
			return format.isDocFlavorSupported(flavor);
		}

		public Class<?>[] getSupportedAttributeCategories()
		{
			return format.getSupportedAttributeCategories();
		}

		public boolean isAttributeCategorySupported(Class<? extends Attribute> category)
		{
			return format.isAttributeCategorySupported(category);
		}

		public Object getDefaultAttributeValue(Class<? extends Attribute> category)
		{
			return format.getDefaultAttributeValue(category);
		}

		public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes)
		{
			return format.getSupportedAttributeValues(category, flavor, attributes);
		}

		public boolean isAttributeValueSupported(Attribute attribute, DocFlavor flavor, AttributeSet attributes)
		{
			return format.isAttributeValueSupported(attribute, flavor, attributes);
		}

		public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes)
		{
			return format.getUnsupportedAttributes(flavor, attributes);
		}

		public ServiceUIFactory getServiceUIFactory()
		{
			return null;
		}
	}

	/** One job: the document is written as PostScript to a new file in the printer's folder. */
	private static class FileJob implements DocPrintJob
	{
		private final FilePrinter printer;

		FileJob(FilePrinter printer)
		{
			this.printer = printer;
		}

		public PrintService getPrintService()
		{
			return printer;
		}

		public PrintJobAttributeSet getAttributes()
		{
			return new HashPrintJobAttributeSet();
		}

		public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException
		{
			File folder = new File(System.getProperty(FOLDER_PROPERTY, System.getProperty("java.io.tmpdir")));
			folder.mkdirs();
			try (OutputStream out = new FileOutputStream(File.createTempFile("job", ".ps", folder)))
			{
				StreamPrintService spool = printer.postScript.getPrintService(out);
				spool.createPrintJob().print(doc, attributes);
				spool.dispose();
			}
			catch (IOException e)
			{
				throw new PrintException(e);
			}
		}

		public void addPrintJobListener(PrintJobListener listener)
		{
			// The job runs to its end inside print, so no job events are reported.
		}

		public void removePrintJobListener(PrintJobListener listener)
		{
		}

		public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes)
		{
		}

		public void removePrintJobAttributeListener(PrintJobAttributeListener listener)
		{
		}
	}
}
