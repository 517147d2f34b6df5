package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.core.datamodel.ValueImpl;
import com.fentanix.eforms.core.renderers.RendererImpl;
import com.fentanix.eforms.core.utilities.Misc;

import java.util.ArrayList;

/**
 * Metadata and operations for an eform text object that has at least one style
 * attribute.
 */
public class Text extends TemplateObject
{
   // the text of this text eforms object
   private String     text = "";

   // applicable alignment. See class Alignment.
   private Alignment  alignment = null;

   // containing box for alignment.
   private Rect       bounds    = null;

   // style attributes to apply to the text of this text eforms object
   private ArrayList  styles    = new ArrayList();

   /**
    * Both arrays stay null with the one-argument constructor, so line methods throw until they are
    * set. They run in parallel, one entry per line.
    */
   private int[]      lineStarts;
   private int[]      lineWidths;

   private int        rotation  = 0;

   // line leading
   private int        leading   = -1;

   // The number of parts of the text block that have been processed already
   private int        textBlockProcessedParts = 0;
   /**
    * The first setMaxAllowedParts call wins; later calls are ignored while this is no longer -1.
    */
   private int        maxAllowedParts = -1;

   // Identifies whether the data is provided by the eForms Browser or by the user
   private boolean    dataOriginBrowser = false;

   /**
    * Construct an empty text element with the given parent.
    * 
    * @param parent
    *           The parent TemplateObject.
    */
   public Text(TemplateObject parent)
   {
      super(parent);
   }

   /**
    * Construct a text with the given text, style attributes, and set its
    * bounding rectangle.
    * 
    * @param tx
    *           value of text.
    * @param style
    *           style attributes to apply.
    * @param bounds
    *           containing rectangle of text metrics.
    */
   public Text(TemplateObject parent, String tx, Style style, Rect bounds)
   {
      super(parent);
      setText(tx);
      setAlignment(null);
      setBounds(bounds);
      styles.add(style);
      lineStarts = new int[] { 0 };
      lineWidths = new int[] { -1 };
   }

   public void setDataOriginBrowser(boolean isDatOriginBrowser)
   {
      this.dataOriginBrowser = isDatOriginBrowser;
   }

   public boolean isDataOriginBrowser()
   {
      return dataOriginBrowser;
   }
   
   public String getTextData()
   {
      return text;
   }

   public void setText(String text)
   {
      this.text = text;
   }

   public Alignment getAlignment()
   {
      return alignment;
   }

   public void setAlignment(Alignment alignment)
   {
      this.alignment = alignment;
   }

   public Rect getBounds()
   {
      return bounds;
   }

   public void setBounds(Rect bounds)
   {
      this.bounds = bounds;
   }

   public ArrayList getStyles()
   {
      return styles;
   }

   public void setStyles(ArrayList styles)
   {
      this.styles = styles;
   }

   public int[] getLineStarts()
   {
      return lineStarts;
   }

   public void setLineStarts(int[] lineStarts)
   {
      this.lineStarts = lineStarts;
   }

   public int[] getLineWidths()
   {
      return lineWidths;
   }

   public void setLineWidths(int[] lineWidths)
   {
      this.lineWidths = lineWidths;
   }

   public int getRotation()
   {
      return rotation;
   }

   /**
    * @param r
    *           The rotation to set.
    */
   public void setRotation(int r)
   {
      rotation = r;
   }

   /**
    * @return The horizontal alignment value.
    */
   public int getHAlign()
   {
      // Without an Alignment the horizontal alignment reads as 0.
      if (getAlignment() == null)
         return Alignment.H_ALIGN_LEFT;
      return getAlignment().getHorizontalAlign();
   }

   public void addTextBlockParts()
   {
      ++this.textBlockProcessedParts;
   }

   public void setTextBlockComplete()
   {
      // If setMaxAllowedParts was never called, this sets the processed count to -1.
      this.textBlockProcessedParts = this.maxAllowedParts;
   }


   public int getTextBlockProcessedParts()
   {
      return this.textBlockProcessedParts;
   }

   public void setMaxAllowedParts(int maxAllowedParts)
   {
      if (this.maxAllowedParts == -1)
      {
         this.maxAllowedParts = maxAllowedParts;
      }
   }
   
   public int getMaxAllowedParts()
   {
      return this.maxAllowedParts;
   }

   /**
    * @param hAlign
    *           The horizontal alignment value to set.
    */
   public void setHAlign(int hAlign)
   {
      // The Alignment is created on first set, so getters keep returning 0 until then.
      if (getAlignment() == null)
         setAlignment(new Alignment(this));
      getAlignment().setHorizontalAlign(hAlign);
   }

   /**
    * @return The vertical alignment value.
    */
   public int getVAlign()
   {
      if (getAlignment() == null)
         return Alignment.V_ALIGN_TOP;
      return alignment.getVerticalAlign();
   }

   /**
    * @param vAlign
    *           The vertical alignment value to set.
    */
   public void setVAlign(int vAlign)
   {
      if (getAlignment() == null)
         setAlignment(new Alignment(this));
      getAlignment().setVerticalAlign(vAlign);
   }

   /**
    * @return The number of styles applied to this Element.
    */
   public int getStyleCount()
   {
      return styles.size();
   }

   /**
    * Get the style associated with the given style index. Styles are indexed
    * from 0.
    * 
    * @param styleIndex
    *           The index of the style to get.
    * 
    * @return the Style object associated with the given style index.
    */
   public Style getStyle(int styleIndex)
   {
      return (Style) styles.get(styleIndex);
   }

   /**
    * Add a style to this Element.
    * 
    * @param s
    *           The style to add. The style object is not copied.
    */
   public void addStyle(Style s)
   {
      styles.add(s);
   }

   /**
    * @return the number of lines in this text.
    */
   public int getLineCount()
   {
      return lineStarts.length;
   }

   /**
    * @param lineIndex
    *           The index of the line to get.
    * 
    * @return the position in text of the first character of the given line.
    */
   public int getLineStart(int lineIndex)
   {
      return lineStarts[lineIndex];
   }

   /**
    * Add a line start.
    * 
    * @param lineStart
    *           The line start to append at the end of the lineStarts array.
    */
   public void addLineStart(int lineStart)
   {
      // lineWidths is not extended here; use addLineWidth to keep the two arrays aligned.
      lineStarts = Misc.append(lineStarts, lineStart);
   }

   /**
    * Replace the line starts.
    * 
    * @param newLineStarts
    *           The new lineStarts array.
    */
   public void setLineBreaks(int[] newLineStarts)
   {
      lineStarts = newLineStarts;
   }

   /**
    * @return the position in text of the last non-whitespace character of the
    *         given line.
    */
   public int getLineEnd(int lineIndex)
   {
      // The last line runs to the end of text; any other line ends just before the next line's
      // start.
      int lineStart = getLineStart(lineIndex);
      int lineEnd;
      if (lineIndex == getLineCount() - 1)
         lineEnd = text.length() - 1;
      else
         lineEnd = getLineStart(lineIndex + 1) - 1;

      int startOfTrailingBlanks = lineEnd;

      // Steps back over trailing whitespace, never past lineStart or index 0. For example, "ab
      // cd" with starts {0,4} gives 1 for line 0.
      while (lineEnd > 0 && Character.isWhitespace(text.charAt(lineEnd))
            && lineEnd > lineStart)
         --lineEnd;

      // If trimming reaches lineStart, the untrimmed end is returned, so "a   " keeps its blanks
      // (end 3). Empty text yields -1, giving getLineText "".
      return (lineEnd == lineStart) ? startOfTrailingBlanks : lineEnd;
   }

   public int getLineWidth(int line)
   {
      return lineWidths[line];
   }

   public void addLineWidth(int w)
   {
      lineWidths = Misc.append(lineWidths, w);
   }

   /**
    * @return the text of the given line.
    */
   public String getLineText(int lineIndex)
   {
      // substring's end is exclusive, hence +1.
      return text.substring(getLineStart(lineIndex), getLineEnd(lineIndex) + 1);
   }

   /**
    * @param lineIndex
    *           The index of the line to get.
    * @return an array of text fragments corresponding to the text fragmentation
    *         imposed by the style ranges on this text element. Each element in
    *         the returned array corresponds to a substring of the text of the
    *         given line.
    */
   public String[] getTextFragments(int lineIndex)
   {
      ArrayList fragments = new ArrayList();
      int lineStart = getLineStart(lineIndex);
      int lineEnd = getLineEnd(lineIndex);

      int lineStartStyleIndex = getStyleIndex(lineStart);
      int lineEndStyleIndex = getStyleIndex(lineEnd);

      for (int i = lineStartStyleIndex; i <= lineEndStyleIndex; ++i)
      {
         int startChar = getStyle(i).getStartChar();
         // The last style runs to text.length(); the min with lineEnd below clamps it. For
         // example, styles starting at 0 and 5 on a line 0..8 give fragments 0..4 and 5..8.
         int endChar = i == getStyleCount() - 1 ? text.length() : getStyle(i + 1)
               .getStartChar() - 1;
         startChar = Math.max(lineStart, startChar);
         endChar = Math.min(lineEnd, endChar);
         String s = text.substring(startChar, endChar + 1);
         fragments.add(new String(s.toCharArray()));
      }

      String[] result = new String[fragments.size()];
      fragments.toArray(result);
      return result;
   }

   /**
    * @param lineIndex
    *           The index of the line to get.
    * @return a list of text styles corresponding to the styles that apply to
    *         this line
    */
   public Style[] getStyleFragments(int lineIndex)
   {
      int lineStart = getLineStart(lineIndex);
      int lineEnd = getLineEnd(lineIndex);

      int lineStartStyleIndex = getStyleIndex(lineStart);
      int lineEndStyleIndex = getStyleIndex(lineEnd);

      // One entry per fragment, parallel to getTextFragments for the same line.
      Style[] result = new Style[lineEndStyleIndex - lineStartStyleIndex + 1];
      int index = 0;
      for (int i = lineStartStyleIndex; i <= lineEndStyleIndex; ++i)
      {
         result[index++] = getStyle(i);
      }
      return result;
   }

   public int getLineHeight(int lineIndex)
   {
      Style[] styles = getStyleFragments(lineIndex);
      int lineHeight = 0;
      for (int i = 0; i < styles.length; ++i)
      {
         // A line is as tall as its tallest style.
         lineHeight = Math.max(lineHeight, styles[i].getLineHeight());
      }

      return lineHeight;
   }

   private int getStyleIndex(int textIndex)
   {
      // Returns the last style whose start is at or before textIndex. This is the covering style
      // only if styles are ordered by start. The result is -1 when none starts that early, and
      // getStyle then throws.
      int result = -1;
      for (int i = 0; i < getStyleCount(); ++i)
         if (getStyle(i).getStartChar() <= textIndex)
            result = i;
      return result;
   }

   public void associateStylesheet(CSSStyleSheet s)
   {
      for (int i = 0; i < getStyleCount(); i++)
      {
         getStyle(i).associateStylesheet(s);
      }
   }

   // Strategy pattern
   public void render(RendererImpl renderer)
   {
      renderer.renderText(this);
   }

   public ValueImpl getValue()
   {
      return null;
   }

   public TemplateCell getTemplateCell()
   {
      return null;
   }

   public void setLeading(int leading)
   {
      this.leading = leading;
   }

   public int getLeading()
   {
      return leading;
   }
}
