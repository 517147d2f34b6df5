/*
 * HTML renderer contract extending IFormRendererImpl with settings for the rendered page:
 * read-only mode, auto-resize and size, window title, a notification message and level, command
 * and toolbar item collections with position and button style, page tab visibility, and offline
 * export as XML text or a DOM Document. FactoryImpl forwards callback requests to the static
 * handlers of HtmlFormRendererImpl.
 */
package com.fentanix.eforms.core.platforms.interfaces;

import com.fentanix.eforms.api.NotificationLevel;
import com.fentanix.eforms.api.ToolbarButtonStyle;
import com.fentanix.eforms.api.ToolbarPosition;
import com.fentanix.eforms.core.commands.CommandCollectionImpl;
import com.fentanix.eforms.core.toolbars.ToolbarItemCollectionImpl;

import org.w3c.dom.Document;

public interface IHtmlFormRendererImpl
        extends IFormRendererImpl
    {
    /**
     * PlatformImpl carries flags named for read-only, page-tab configuration, toolbar relocation
     * and offline support next to these settings.
     */
    boolean isReadOnly();

    void setReadOnly( boolean readOnly );

    boolean isAutoResize();

    void setAutoResize( boolean autoResize );

    int getWidth();

    int getHeight();

    String getWindowTitle();

    void setWindowTitle( String windowTitle );

    void setNotification( String notificationMessage );

    void setNotification( String notificationMessage, NotificationLevel notificationLevel );

    String getNotificationMessage();

    NotificationLevel getNotificationLevel();

    /**
     * Custom and built-in commands come from separate getters returning the same collection type,
     * and toolbar items follow the same split.
     */
    CommandCollectionImpl getCommands();

    CommandCollectionImpl getBuiltInCommands();

    ToolbarItemCollectionImpl getToolbarItems();

    ToolbarItemCollectionImpl getBuiltInToolbarItems();

    ToolbarPosition getToolbarPosition();

    void setToolbarPosition( ToolbarPosition toolbarPosition );

    ToolbarButtonStyle getToolbarButtonStyle();

    void setToolbarButtonStyle( ToolbarButtonStyle toolbarButtonStyle );

    boolean isPageTabsVisible();

    void setPageTabsVisible( boolean pageTabsVisible );

    String getOfflineXml();

    Document getOfflineDom();
    }
