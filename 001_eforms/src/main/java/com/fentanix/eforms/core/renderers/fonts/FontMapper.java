package com.fentanix.eforms.core.renderers.fonts;

import com.fentanix.eforms.api.FormException;
import com.fentanix.eforms.api.FormExceptionType;
import com.fentanix.eforms.core.integration.services.SitePreferences;
import com.fentanix.eforms.core.integration.services.UserContext;
import com.fentanix.eforms.core.templatemodel.Style;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.font.TextAttribute;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Maps designer fonts to eForms fonts
 */
public class FontMapper
{
	/**
	 * This lock guards only the creation of the singleton.
	 */
	private static final Object instanceLock = new Object();

	/**
	 * Gets the single instance of invoker class.
	 * 
	 * @return the singleton instance.
	 */
	public static FontMapper getInstance()
	{
		// Only the first caller that finds no instance while holding the lock builds one. If the
		// constructor throws, the field stays null and the next call tries again.
		if (fontMapper == null)
		{
			synchronized (instanceLock)
			{
				if (fontMapper == null)
				{
					fontMapper = new FontMapper();
				}
			}
		}

		return fontMapper;
	}

	/**
	 * Collects the local font families and registers font directories with the PDF font factory.
	 * 
	 * @throws FormException
	 *             If unable to register the Font Factory.
	 */
	private FontMapper()
	{
		this.operatingSystem = System.getProperty("os.name");
		// Family names are stored as keys and matched exactly and case-sensitively in makeFont.
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String[] fontList = ge.getAvailableFontFamilyNames();

		for (int i = 0; i < fontList.length; i++)
		{
			this.localFonts.put(fontList[i], fontList[i]);
		}

		try
		{
			// put this here so that it is only done once, the first time this class is called.
			this.FontFactory = Class.forName("com.lowagie.text.FontFactory");
			Method fontFactoryRegDir = this.FontFactory.getMethod("registerDirectories", null);
			fontFactoryRegDir.invoke(this.FontFactory, (Object[]) null);
			String fontDir = SitePreferences.getFontsDirectory(); // get the configured font directory
			// The configured directory is registered in addition to the library's default
			// directories.
			if (fontDir != null)
			{
				fontFactoryRegDir = this.FontFactory.getMethod("registerDirectory", new Class[] { (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass });
				fontFactoryRegDir.invoke(this.FontFactory, new Object[] { fontDir });
			}
		}
		catch (Throwable t)
		{
			throw new FormException(FormExceptionType.ReflectionError, UserContext.getString("FontMapper.reflectionException.fontNotRegistered",
					"The PDF document cannot be rendered: cannot register this fonts."));
		}
	}

	/**
	 * Make an AWT Font from a Style object.
	 * 
	 * @param style
	 *            The Style
	 * @param resolution
	 *            The PDF unit resolution: dots per inch.
	 * @return The AWT Font
	 */
	public synchronized Font makeFont(Style style, float resolution)
	{
		// A new attribute map is built for each call. Inside the loop it is reused, so the weight
		// and posture set on one pass stay for later passes and for the fallback.
		Hashtable map = new Hashtable();
		String fname = style.getFontName();
		String weight = style.getWeight();
		String face = style.getFace();

		float fsize = style.getFontSize();
		// The style size is scaled by resolution / 1152. For example, a size of 16 at 144 DPI
		// gives 16 / (16 / 2) = 2, and at 1152 DPI the size is unchanged.
		fsize = fsize / (16F / (resolution / 72F));
		boolean localFontFound = false;
		Font font = null;
		/*
		 * try the configured font list for a translation of the font
		 */

		String[] fontlist = this.getSubstituteFont(fname);

		// The loop stops at the first substitute that is an installed local family, and the flag
		// becomes true when one matches.
		for (int i = 0; (i < fontlist.length) && !localFontFound; i++)
		{
			/*
			 * Match local Java fonts with the web font names
			 */
			if (("underline".compareTo(face)) == 0)
			{
				// The map never sets underline, so "underline" maps to plain and "italic
				// underline" maps to italic.
				face = "plain";
			}
			if (("italic underline".compareTo(face)) == 0)
			{
				face = "italic";
			}

			if (this.operatingSystem.indexOf("Windows") != -1)
			{
				if (("Courier".compareTo(fontlist[i])) == 0)
				{
					fontlist[i] = "Courier New";
				}

				if (("Times".compareTo(fontlist[i])) == 0)
				{
					fontlist[i] = "Times New Roman";
				}

				if (("Helvetica".compareTo(fontlist[i])) == 0)
				{
					fontlist[i] = "Arial";
				}
			}

			map.put(TextAttribute.FAMILY, fontlist[i]);
			map.put(TextAttribute.SIZE, new Float(fsize));

			if (("bold".compareTo(weight)) == 0)
			{
				map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
			}

			if (("italic".compareTo(face)) == 0)
			{
				map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
			}

			if (this.localFonts.containsKey(fontlist[i]) && !localFontFound)
			{
				font = new Font(map);
				localFontFound = true;
			}
		}

		// When nothing matched, the default family keeps the size and style already in the map. If
		// the substitute list is empty, no size has been put in the map.
		if (!localFontFound)
		{
			/*
			 * No local font matched: fall back to a default font.
			 */
			if (this.operatingSystem.indexOf("Windows") != -1)
			{
				map.put(TextAttribute.FAMILY, "Arial");
			}
			else
			{
				map.put(TextAttribute.FAMILY, "Helvetica");
			}

			font = new Font(map);
		}
		return font;
	}

	/**
	 * Make an PDF Font object from a local Java Style.
	 * 
	 * @param style
	 *            Local style.
	 * @param pdfResolution
	 *            PDF resolution
	 * @param embeddedFont
	 *            if true embed font in PDF
	 * @return PDF font
	 * @throws FormException
	 *             if this method fails
	 */
	public synchronized Object makePdfFont(Style style, float pdfResolution, boolean embeddedFont)
	{

		Object bf = null;

		String fontName = style.getFontName();
		// The size uses the same scaling as makeFont.
		Float fontSize = new Float(style.getFontSize() / (16F / (pdfResolution / 72F)));
		String pdfFontName = null;
		// retrieve the font list associated with this web font
		String selectedFontName = null;
		boolean resolvedFont = false;

		try
		{
			// set PDF encoding to IDENTITY_H
			Class baseFont = Class.forName("com.lowagie.text.pdf.BaseFont");
			Field IDENTITY_H = baseFont.getField("IDENTITY_H");
			// IDENTITY_H is a static field, so the object passed to get is ignored.
			String encoding = (String) IDENTITY_H.get(new Object());

			Class[] methodClass = new Class[4];
			methodClass[0] = (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass;
			methodClass[1] = (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass;
			methodClass[2] = boolean.class;
			methodClass[3] = float.class;

			int i = 0;

			String[] fontList = this.getSubstituteFont(fontName);

			while (i < fontList.length && !resolvedFont)
			{
				selectedFontName = fontList[i];

				// The three standard names use the two-argument getFont and are accepted without
				// the AWT check. This branch always ends the loop, so the shortened methodClass
				// array is never reused.
				if ("Helvetica".equalsIgnoreCase(selectedFontName) || "Courier".equalsIgnoreCase(selectedFontName) || "Times".equalsIgnoreCase(selectedFontName))
				{
					methodClass = new Class[2];
					methodClass[0] = (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass;
					methodClass[1] = float.class;
					Method fontFactoryGetFontMethod = this.FontFactory.getMethod("getFont", methodClass);

					bf = fontFactoryGetFontMethod.invoke(this.FontFactory, new Object[] { selectedFontName, fontSize });
					resolvedFont = true;
				}
				else
				{
					Method fontFactoryGetFontMethod = this.FontFactory.getMethod("getFont", methodClass);
					bf = fontFactoryGetFontMethod.invoke(this.FontFactory, new Object[] { selectedFontName, encoding, new Boolean(embeddedFont), fontSize });

					// verify that the PDF font can be converted to an AWT font;
					// otherwise try the next font in the list.
					boolean results = true;

					// Any other font is accepted only if converting it to an AWT font does not
					// throw. Without a no-argument DefaultFontMapper constructor, the check is
					// skipped and the font is accepted.
					try
					{
						int dmpConstructorIndex = -1;
						Class defaultFontMapper = Class.forName("com.lowagie.text.pdf.DefaultFontMapper");
						Object dmpFontMapper = null;

						Constructor constructor[] = defaultFontMapper.getConstructors();

						for (int index = 0; index < constructor.length; index++)
						{
							if (constructor[index].getParameterTypes().length == 0)
							{
								dmpConstructorIndex = index;
								break;
							}
						}

						if (dmpConstructorIndex > -1)
						{
							Class baseFontClass = Class.forName("com.lowagie.text.pdf.BaseFont");
							Class fontClass = Class.forName("com.lowagie.text.Font");
							Method getBaseFontMethod = fontClass.getMethod("getBaseFont", null);

							Object pdfBaseFont = getBaseFontMethod.invoke(bf, (Object[]) null);

							Class defaultFontMapperClass = Class.forName("com.lowagie.text.pdf.DefaultFontMapper");
							Method pdfToAwtMethod = defaultFontMapperClass.getMethod("pdfToAwt", new Class[] { baseFontClass, java.lang.Integer.TYPE });

							dmpFontMapper = constructor[dmpConstructorIndex].newInstance((Object[]) null);
							Font thisFont = (Font) pdfToAwtMethod.invoke(dmpFontMapper, new Object[] { pdfBaseFont, new Integer(fontSize.intValue()) });
						}
					}
					catch (Throwable ignored)
					{
						results = false;
					}
					if (bf != null && results)
					{
						resolvedFont = true;
					}
				}
				i = i + 1;
			}

			// When no substitute was accepted, the library's HELVETICA font at the computed size
			// is used.
			if (!resolvedFont)
			{
				Method fontFactoryGetFontMethod = null;
				fontFactoryGetFontMethod = this.FontFactory.getMethod("getFont", new Class[] { (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass, float.class });

				Field helveticaField = this.FontFactory.getField("HELVETICA");
				pdfFontName = (String) helveticaField.get(new Object());

				bf = fontFactoryGetFontMethod.invoke(this.FontFactory, new Object[] { pdfFontName, fontSize });

			}
			// Style is applied to whichever font was chosen. A failure here is caught below and
			// reported as a font-rendering error.
			bf = this.setFontStyle(bf, style);
		}
		catch (Throwable t)
		{

			throw new FormException(FormExceptionType.ReflectionError, UserContext.getString("FontMapper.reflectionException.pdfFontNotRendered",
					"The PDF document cannot be rendered: cannot render PDF font."));
		}

		return bf;
	}

	/**
	 * Set bold and italic settings of a PDF font
	 * 
	 * @param bf
	 *            PDF font object
	 * @param style
	 *            eForms style to apply to font
	 * @return PDF font with style set
	 * @throws FormException
	 *             if this method fails
	 */
	private Object setFontStyle(Object bf, Style style)
	{
		Object fontToReturn = null;

		try
		{
			Class PDFFont = bf.getClass();
			Class[] methodArgument = new Class[1];
			methodArgument[0] = (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass;
			Method setStyleMeth = PDFFont.getMethod("setStyle", methodArgument);

			// Bold matches case-insensitively here, while makeFont requires an exact "bold".
			if ("bold".equalsIgnoreCase(style.getWeight()))
			{
				setStyleMeth.invoke(bf, new Object[] { "bold" });
			}

			// Any face containing "italic", including "italic underline", gets the italic style.
			if (style.getFace().indexOf("italic") != -1)
			{
				setStyleMeth.invoke(bf, new Object[] { "italic" });
			}

			PDFFont.getMethod("setColor", new Class[] { (colorClass == null) ? (colorClass = classForName("java.awt.Color")) : colorClass }).invoke(bf, new Object[] { style.getColor().toColor() });
			fontToReturn = bf;
		}
		catch (Throwable t)
		{
			throw new FormException(FormExceptionType.ReflectionError, UserContext.getString("FontMapper.reflectionException.fontStyleNotSet",
					"The PDF document cannot be rendered: cannot set font style."));
		}

		return fontToReturn;

	}

	private String[] getSubstituteFont(String fontName)
	{
		// A name with no configured substitutes falls back to a one-entry list holding that name.
		String[] fontList = SitePreferences.getFont(fontName);

		if (fontList == null)
		{
			fontList = new String[1];
			fontList[0] = fontName;
		}

		return fontList;
	}

	/**
	 * A missing class becomes an Error instead of a checked exception, so a field initializer can
	 * call this helper.
	 */
	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/** Represents a font mapper singleton instance. */
	private static volatile FontMapper fontMapper;
	/** Represents operating system. */
	private String operatingSystem;
	/** Represents local operating system style fonts. */
	private Hashtable localFonts = new Hashtable();
	/**
	 * Holds the FontFactory Class object. It is used as the invoke target for that class's static
	 * methods.
	 */
	private Class FontFactory;
	static Class stringClass;
	static Class colorClass;
}
