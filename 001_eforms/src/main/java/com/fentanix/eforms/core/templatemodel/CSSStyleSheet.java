package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.core.renderers.RendererImpl;

import java.util.ArrayList;

public class CSSStyleSheet extends TemplateObject
{
    private ArrayList styles = new ArrayList();


    /*
     * Construction
     */

    public CSSStyleSheet(TemplateObject prevObj)
    {
        super(prevObj);
    }


    public int count()
    {
        return styles.size();
    }


    public CSSStyle item(int index)
    {
        return (CSSStyle) styles.get(index);
    }


    /**
     * Return index of style found in stylesheet.
     * Returns -1 if not found.
     */
    public int findStyle(CSSStyle style)
    {
        return findStyle(style, false);
    }


    /**
     * Return index of style found in stylesheet.
     * If add is true, add the style at the end of the list if Not found
     * and return the index of the added style.
     * Return -1 if Not found and add is false.
     */
    public int findStyle(CSSStyle style, boolean add)
    {
        // Linear scan using CSSStyle.equals; the first matching index wins.
        for (int idx = 0; idx < this.count(); idx++)
        {
            if (this.item(idx).equals(style)) return idx;
        }

        // With add set, a style is stored only when no equal one exists, so repeated calls return
        // the same index.
        if (add)
        {
            styles.add(style);
            return styles.size() - 1;
        }

        return -1; /// not found
    }


    public void addStyle(CSSStyle style)
    {
        // No duplicate check here, unlike findStyle(style, true).
        styles.add(style);
    }


    public void render(RendererImpl render)
    {
        render.renderCssStylesheet(this);
    }

}
