/*
 * One page of a template, holding its drawable objects, its cells and its size and label settings.
 * render hands the page to the renderer's processPage, and renderObjects draws the objects list in
 * insertion order. Width, height and orientation fall back to the parent template's defaults when
 * unset. getImage builds a blank background image from those defaults on first use.
 */
package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.core.renderers.RendererImpl;
import com.fentanix.eforms.core.renderers.types.PageOrientation;
import com.fentanix.eforms.core.utilities.ImageUtils;

import java.util.ArrayList;

public class TemplatePage extends TemplateObject
{
	public TemplatePage( TemplateObject parentFormObj )
	{
		super( parentFormObj );
	}

	public void render( RendererImpl renderer )
	{
		renderer.processPage( this );
	}

	/**
	 * Trimming only drops the list's spare capacity and leaves its contents and order untouched;
	 * each object is then rendered in insertion order.
	 */
	public void renderObjects( RendererImpl renderer )
	{
		objects.trimToSize();

		for ( int i = 0; i < objects.size(); i++ )
		{
			TemplateObject renderObj = (TemplateObject) objects.get( i );
			renderObj.render( renderer );
		}
	}

	public void associateStylesheet( CSSStyleSheet stylesheet )
	{
		for ( int i = 0; i < objects.size(); i++ )
		{
			TemplateObject styleObj = (TemplateObject) objects.get( i );
			styleObj.associateStylesheet( stylesheet );
		}
	}

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	/**
	 * A null or empty label is replaced by one derived from the page number: -1 gives Work Page, 0
	 * gives Master Page, and any other value n gives Page n, so 3 gives Page 3.
	 */
	public String getLabel()
	{
		if ( label == null || label.length() < 1 )
		{
			switch ( getNumber() )
			{
				case -1:
					return "Work Page";
				case 0:
					return "Master Page";
				default:
					return new StringBuffer().append( "Page " ).append( getNumber() ).toString();
			}
		}
		else
			return label;
	}

	public void setLabel( String label )
	{
		this.label = label;
	}

	public int getNumber()
	{
		return number;
	}

	public void setNumber( int number )
	{
		this.number = number;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription( String description )
	{
		this.description = description;
	}

	public boolean isTabVisible()
	{
		return tabVisible;
	}

	public void setTabVisible( boolean tabVisible )
	{
		this.tabVisible = tabVisible;
	}

	public boolean isPrintable()
	{
		return printable;
	}

	public void setPrintable( boolean printable )
	{
		this.printable = printable;
	}

	public int getPartCount()
	{
		return partCount;
	}

	public void setPartCount( int partCount )
	{
		this.partCount = partCount;
	}

	/**
	 * A width of 0, the field default, means unset and is read from the parent template, so the
	 * page must sit under a TemplateImpl by then; getHeight works the same way.
	 */
	public int getWidth()
	{
		if ( width == 0 )
			return getParentTemplate().getDefaultWidth();
		else
			return width;
	}

	public void setWidth( int width )
	{
		this.width = width;
	}

	public int getHeight()
	{
		if ( height == 0 )
			return getParentTemplate().getDefaultHeight();
		else
			return height;
	}

	public void setHeight( int height )
	{
		this.height = height;
	}

	/**
	 * If the template default is also Default, that value is returned as it is.
	 */
	public PageOrientation getOrientation()
	{
		if ( orientation == PageOrientation.Default )
			return getParentTemplate().getDefaultOrientation();
		else
			return orientation;
	}

	public void setOrientation( PageOrientation orientation )
	{
		this.orientation = orientation;
	}

	public TemplatePage getMasterPage()
	{
		return masterPage;
	}

	public void setMasterPage( TemplatePage masterPage )
	{
		this.masterPage = masterPage;
	}

	public TemplateCellCollection getCells()
	{
		return cells;
	}

	public TemplateCellCollection getPublishedCells()
	{
		return publishedCells;
	}

	public TemplateCell getCell( int cellIndex )
	{
		return cells.get( cellIndex );
	}

	public TemplateCell getCell( String cellName )
	{
		return cells.get( cellName );
	}

	public TemplateCell findCell( String cellName )
	{
		return cells.find( cellName );
	}

	/**
	 * Builds the blank image once and keeps it. The sizes come from the template's default width
	 * and height, not from this page's own size, each divided by 16 with integer division plus 1,
	 * so 612 by 792 gives 39 by 50. The template's paper color must be set.
	 */
	public byte[] getImage()
	{
		if ( image == null )
		{
			int size = getParentTemplate().getDefaultHeight() / 16 + 1;
			image = ImageUtils.generateBlankImage( getParentTemplate().getDefaultWidth() / 16 + 1, size, 200, getParentTemplate().getPaperColor().toColor() );
		}
		return image;
	}

	public void setImage( byte[] image )
	{
		this.image = image;
	}

	public boolean isTextInImage()
	{
		return textInImage;
	}

	public void setTextInImage( boolean textInImage )
	{
		this.textInImage = textInImage;
	}

	public TemplateCell getLeastTabOrderCell()
	{
		return leastTabOrderCell;
	}

	public void setLeastTabOrderCell( TemplateCell leastTabOrderCell )
	{
		this.leastTabOrderCell = leastTabOrderCell;
	}

	public ArrayList getObjects()
	{
		return objects;
	}

	private String name;
	private String label;
	private int number;
	private String description;
	private boolean tabVisible;
	private int partCount;
	private boolean printable;
	private int width;
	private int height;
	private PageOrientation orientation = PageOrientation.Default;
	private TemplatePage masterPage = null;
	private TemplateCellCollection cells = new TemplateCellCollection();
	private TemplateCellCollection publishedCells = new TemplateCellCollection();
	private ArrayList objects = new ArrayList();
	private byte[] image;
	private boolean textInImage;
	private TemplateCell leastTabOrderCell;
}
