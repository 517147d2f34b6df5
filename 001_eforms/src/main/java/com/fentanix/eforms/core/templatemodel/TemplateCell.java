package com.fentanix.eforms.core.templatemodel;

import com.fentanix.eforms.api.EntryType;
import com.fentanix.eforms.api.FormatType;
import com.fentanix.eforms.core.queries.QuerySettings;
import com.fentanix.eforms.core.renderers.RendererImpl;
import com.fentanix.eforms.core.templatemodel.calculations.Calculation;
import com.fentanix.eforms.core.templatemodel.formatters.Formatter;
import com.fentanix.eforms.core.utilities.Misc;

import java.util.ArrayList;

/**
 * TemplateCell. Contains properties of the cell element because these properties
 * are used a rendering time by the rendering manager and validation manager.
 */
public class TemplateCell extends TemplateObject
{
	/**
	 * Create from parent template.
	 * @param parent parent template obejct.
	 */
	public TemplateCell( TemplateObject parent )
	{
		super( parent );
	}

	/**
	 * Get field name.
	 @ return field name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set field name.
	 * @param name field name.
	 */
	public void setName( String name) {
		this.name = name;
	}

	/**
	 * Get field label.
	 * @return field label.
	 */
	public String getDisplayName() {
		// Most field properties delegate to the DataField, so mountDataField must run before them
		// or they throw NullPointerException. An empty or null display name falls back to the cell
		// name.
		String displayName = dataField.getDisplayName();
		if ( displayName == null || displayName.length() <= 0)
			return name;
		return displayName;	
	}

	/**
	 * set field label.
	 * @param label fields label.
	 */
	public void setLabel( String label){
		dataField.setDisplayName( label);
	}

	/**
	 * Get the index of this cell.
	 * @return the index.
	 */
	public int getIndex() {
		return index;
	}
	/**
	 * Set the index of this cell.
	 * @param index the index.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Get the data formatter for this cell.
	 * @return the data formatter.
	 */	
	public Formatter getFormatter() {
		return dataField.getFormatter();
	}
	/**
	 * Set the data formatter for this cell.
	 * @param dataFormat the data formatter.
	 */
	public void setFormatter( Formatter dataFormat ) {
		dataField.setFormatter( dataFormat );
	}

	/**
	 * Get the data format type for this cell.
	 * @return the data format type.
	 */
	public FormatType getFormatType() {
		// Needs a formatter set on the data field.
		return dataField.getFormatter().getFormatType();
	}

	/**
	 * Is this data field to be displayed as a label, independent of
	 * the enable state of the field.
	 * @return true if it is a label always.
	 */
	public boolean isDisplayAsLabel(){
		return dataField.isDisplayAsLabel();
	}
	/**
	 * Set Display as static text flag.
	 * @param displayAsLabel new state.
	 */
	public void setDisplayAsLabel( boolean displayAsLabel ){
		dataField.setDisplayAsLabel( displayAsLabel );
	}

	/**
	 * is this cell enabled for user editing?
	 * @return enable state.
	 */
	public boolean isEnabled() {
		return dataField.isEnabled();
	}
	/**
	 * set the enable state for the cell
	 * @param enabled new state.
	 */
	public void setEnabled( boolean enabled ) {
		dataField.setEnabled( enabled);
	}
	/**
	 * Get the field entry type -
	 * required, optional or computed.
	 * @return entryType
	 */
	public EntryType getEntryType() {
		return dataField.getEntryType();
	}

	/**
	 * Set Field entry type -
	 * required, optional or computed.
	 * @param entryType new state.
	 */
	public void setEntryType( EntryType type ) {
		dataField.setEntryType( type );
	}

	/**
	 * is this cell enabled for publishing?
	 * @return enable state.
	 */
	public boolean isPublished(){
		return dataField.isPublished();
	}
	/**
	 * set the enable state for publishing
	 * @param published new state.
	 */
	public void setPublished( boolean published ){
		dataField.setPublished( published );
	}

	/**
	 *  Should this cell be printed onto an
	 * overflow page (if it does not fit on the base
	 * page)?
	 * @return overflow value.
	 */
	public boolean isPrintOnOverflow() {
		return printOnOverflow;
	}
	/**
	 *  Set the overflow value.
	 *  Should this cell be printed onto an
	 * overflow page (if it does not fit on the base
	 * page)?
	 *
	 * @param printOnOverflow new overflow value.
	 */
	public void setPrintOnOverflow( boolean printOnOverflow ) {
		this.printOnOverflow = printOnOverflow;
	}

	/**
	 * if this cell is too wide to print, shrink it to fit into
	 *  the width that it has?
	 * @return shrink value.
	 */
	public boolean isAutoShrink() {
		return autoShrink;
	}
	/**
	 * Set the shrink to fit value.
	 * if this cell is too wide to print, shrink it to fit into
	 *  the width that it has?
	 * @param autoShrink shrink flag.
	 */
	public void setAutoShrink( boolean autoShrink ) {
		this.autoShrink = autoShrink;
	}

	/**
	 * Get the number of rows that this cell is visible for..
	 * (number of times that the cell is repeated.
	 * @return the number of times that the cell is repeated.
	 */
	public int getVisibleRowCount() {
		return visibleRowCount;
	}
	/**
	 * Set the number of rows that this cell is visible for..
	 * @param visibleRows number of times that the cell is repeated.
	 */
	public void setVisibleRowCount( int visibleRows ) {
		this.visibleRowCount = visibleRows;
	}

	/**
	 * Get the number of combs for this cell or 0 if not comb cell.
	 * @return combCount the number of combs for this cell.
	 */
	public int getCombCount() {
		return combCount;
	}

	/**
	 * Set the number of combs for this cell.  If 0 then not a comb cell.
	 * @param combCount the number of combs for this cell.
	 */
	public void setCombCount( int combCount ) {
		this.combCount = combCount;
	}

	/**
	 * Get the cell bounds
	 * @return cell bounds
	 */
	public Rect getBounds() {
		return bounds;
	}
	/**
	 * Set the cell bounds
	 * @param bounds cell bounds
	 */
	public void setBounds( Rect bounds ) {
		this.bounds = bounds;
	}

	/**
	 * Compute the bounds for a checkbox based on this cell's checkbox settings
	 * applied to the given data rectangle.
	 * @return checkbox rectangle.
	 */
	public Rect getCheckboxBounds( Rect expandedRowBounds )
	{
		// Stores the rectangle for the single next call; the no-argument overload reads it and
		// then clears it.
		this.expandedRowBounds = expandedRowBounds;
		return getCheckboxBounds();
	}

	/**
	 * Compute the bounds for a checkbox based on this cell's checkbox settings
	 * applied to the given data rectangle.
	 * @return checkbox rectangle.
	 */
	public Rect getCheckboxBounds()
	{
		// Uses the expanded row rectangle if one was passed in, otherwise the cell's data
		// rectangle.
		Rect dataBounds = ( expandedRowBounds == null ) ? getDataBounds() : expandedRowBounds;
		// Inset in points from the aligned edge, used for top, bottom, left, right and justify
		// alignment.
		final int MARGIN = 16;
		int lx = dataBounds.getX();
		int ly = dataBounds.getY();
		int width = dataBounds.getWidth();
		int height = dataBounds.getHeight();
		
		// In a multi-row cell with no expanded row given, the checkbox is placed within the first
		// row's height, not the whole data area.
		if (expandedRowBounds == null && getVisibleRowCount() > 1)
			height = getRowHeight();

		// align vertically
		switch ( getDataAlignment().getVerticalAlign() )
		{
			case Alignment.V_ALIGN_TOP:
				ly += MARGIN;
				break;

			case Alignment.V_ALIGN_MIDDLE:
				// Centres the box. Example: ly 100, height 40, checkbox height 12 gives 100 + 20 -
				// 6 = 114.
				ly = ( ly + ( height / 2 ) ) - ( getCheckBoxHeight() / 2 );
				break;
			case Alignment.V_ALIGN_BOTTOM:
				// Example: ly 100, height 40, checkbox height 12 gives 100 + 40 - 12 - 16 = 112.
				ly = ( ly + height ) - getCheckBoxHeight() - MARGIN;
				break;
		}

		// set the vertical size
		height = getCheckBoxHeight();

		// align horizontally
		switch ( getDataAlignment().getHorizontalAlign() )
		{
			case Alignment.H_ALIGN_LEFT:
			// Justify has no meaning for a checkbox, so it is placed as for left.
			case Alignment.H_ALIGN_FULL: // justify
				lx += MARGIN;
				break;

			case Alignment.H_ALIGN_CENTER:
				// Example: lx 50, width 200, checkbox width 12 gives 50 + 100 - 6 = 144.
				lx = ( lx + ( width / 2 ) ) - ( getCheckBoxWidth() / 2 );
				break;

			case Alignment.H_ALIGN_RIGHT:
				lx = ( lx + width ) - getCheckBoxWidth() - MARGIN;
				break;
		}

		// set the horizontal size
		width = getCheckBoxWidth();

		Rect rc = new Rect( this, lx, ly, width, height );
		// Clears the one-shot rectangle so a later call without an argument goes back to the data
		// bounds. Calls that overlap on one cell would share this field.
		expandedRowBounds = null;
		return rc;
	}

	/**
	 * Get the data bounds
	 * @return Data bounds.
	 */
	public Rect getDataBounds() {
		// dividerPosition is an absolute coordinate, not an offset within the cell. The data area
		// is the part of the bounds on the far side of the divider from the title.
		int x = getBounds().getX();
		int y = getBounds().getY();
		int w = getBounds().getWidth();
		int h = getBounds().getHeight();

		switch( getTitlePosition()) {
			case 0: // left
				// Example: x 50, width 200, divider 120 gives data x 120 and width 50 + 200 - 120
				// = 130.
				w = x + w - getDividerPosition();
				x = getDividerPosition();
				break;
			case 1: // top
				h = y + h - getDividerPosition();
				y = getDividerPosition();
				break;
			case 2: // right
				// Example: x 50, divider 120 gives data width 70, starting at the cell's own x.
				w = getDividerPosition() - x;
				break;
			case 3: // bottom
				h = getDividerPosition() - y;
				break;
		}

		Rect dataBounds = new Rect( this, x,y,w,h);
		// set the corner rounding from the cell's data rounding
		dataBounds.setRounding( getDataRounding() );
		// set the border flags
		dataBounds.setSideFlags( getDataSideFlags() );

		return dataBounds;
	}

	/**
	 * Get data title bounds.
	 * @return title bounds.
	 */
	public Rect getTitleBounds() {
		// The mirror of getDataBounds. Title and data split the cell bounds at the divider, and
		// each gets its own rounding and side flags.
		int x = getBounds().getX();
		int y = getBounds().getY();
		int w = getBounds().getWidth();
		int h = getBounds().getHeight();

		switch( getTitlePosition()) {
			case 0: // left
				// Example: x 50, divider 120 gives a title width of 70.
				w = getDividerPosition() - x;
				break;
			case 1: // top
				h = getDividerPosition() - y;
				break;
			case 2: // right
				w = x + w - getDividerPosition();
				x = getDividerPosition();
				break;
			case 3: // bottom
				h = y + h - getDividerPosition();
				y = getDividerPosition();
				break;
		}

		Rect titleBounds = new Rect( this, x,y,w,h);
		// set the corner rounding from the cell's title rounding
		titleBounds.setRounding( getTitleRounding() );
		// set the border flags
		titleBounds.setSideFlags( getTitleSideFlags() );

		return titleBounds;
	}

	/**
	 * Get fill object for data rectangle
	 * @return fill settings.
	 */
	public Fill getDataFill() {
		return dataFill;
	}
	/**
	 * Set fill for data rectangle to given settings.
	 * @param fill fill settings
	 */
	public void setDataFill( Fill fill ) {
		this.dataFill = fill;
	}

	/**
	 * Get the "data" background color.
	 * @return		The data background color as an HTML color string.
	 */
	public String getBgColor() {
		// Needs a data fill with a colour set.
		return getDataFill().getColor().toHtml();
	}

	/**
	 * Get the data area's pen settings
	 * @return pen settings
	 */
	public PenSettings getDataPen() {
			return dataPen;
	}
	/**
	 * set the data area's pen settings
	 * @param dataPen pen settings
	 */
	public void setDataPen(PenSettings dataPen) {
		this.dataPen = dataPen;
	}

	/**
	 * Get rounding model
	 * @return rounding model
	 */
	public Rounding getDataRounding() {
			return dataRounding;
	}

	/**
	 * Set the data rounding to new values.
	 * @param rounding rounding values.
	 */
	public void setDataRounding(Rounding rounding) {
			this.dataRounding = rounding;
	}

	/**
	 * Get the title fill settings.
	 * @return title fill settings.
	 */
	public Fill getTitleFill() {
		return titleFill;
	}

	/**
	 * Set title fill values.
	 * @param fill title fill values.
	 */
	public void setTitleFill( Fill fill ) {
		this.titleFill = fill;
	}

	/**
	 * Get the title pen settings.
	 * @return title pen settings
	 */
	public PenSettings getTitlePen() {
		return titlePen;
	}
	/**
	 * Set title pen settings.
	 * @param penSettings new title pen settings.
	 */
	public void setTitlePen(PenSettings penSettings) {
		this.titlePen = penSettings;
	}

	/**
	 * Get title rounding values.
	 * @return title rounding values.
	 */
	public Rounding getTitleRounding() {
		return titleRounding;
	}
	/**
	 * Set title rounding values.
	 * @param rounding title rounding values.
	 */
	public void setTitleRounding(Rounding rounding) {
		this.titleRounding = rounding;
	}

	/**
	 * Get divider line pen settings.
	 * @return divider line pen settings.
	 */
	public PenSettings getDivPen() {
		return divPen;
	}

	/**
	 * Set divider line pen settings.
	 * @param divPen divider line pen settings.
	 */
	public void setDivPen(PenSettings divPen) {
		this.divPen = divPen;
	}

	/**
	 * Get the title rectangle position
	 * @return title rectangle position
	 */
	public int getTitlePosition() {
		return titlePosition;
	}
	/**
	 * Set the title rectangle position
	 * @param titlePosition title rect position
	 */
	public void setTitlePosition(int  titlePosition) {
		this.titlePosition = titlePosition;
	}

	/**
	 * Get title rect position as a string
	 * @return title position
	 */
	public String getTitlePositionStr(){ 
		// Precondition: titlePosition is 0..3. The table order matches the case labels used by the
		// layout switches (left, top, right, bottom).
		return kTitlePositions[getTitlePosition()]; 
	}
	/**
	 * Set the title rectangle position as a string
	 * @param position title rect position
	 */
	public void setTitlePositionStr( String position ){
		// The string must match an entry of kTitlePositions. Its index becomes the numeric
		// position.
		setTitlePosition( Misc.indexOf(kTitlePositions, position ));
	}

	/**
	 * Make divider line rendering.
	 * @return divider line
	 */
	public Line makeDividerLineRendering() {
		// Stays null for a title position outside 0..3.
		Line divLine = null;

		switch( getTitlePosition()) {
			case 0: // left
			case 2: // right
				// A left or right title gives a vertical line at x = divider spanning the full
				// cell height.
				divLine = new Line( this, getDividerPosition(), getBounds().getY(), dividerPosition, getBounds().getY() + getBounds().getHeight(), getDivPen());
				break;
			case 1: // top
			case 3: // bottom
				// A top or bottom title gives a horizontal line at y = divider spanning the full
				// cell width.
				divLine = new Line( this, getBounds().getX(), getDividerPosition(), getBounds().getX() + getBounds().getWidth(), getDividerPosition(), getDivPen());
				break;
		}
		return divLine;
	}

	/**
	 * Get rule height
	 * @return rule height
	 */
	public int getRuleHeight() {
		return ruleHeight;
	}
	/**
	 * Set rule height
	 * @param ruleHeight rule height
	 */
	public void setRuleHeight( int ruleHeight) {
		this.ruleHeight = ruleHeight;
	}

	/**
	 * Get rule pen settings
	 * @return rule pen settings
	 */
	public PenSettings getRulePen() {
		return rulePen;
	}

	/**
	 * SEt the rule pen settings
	 * @param rulePen the rule pen settings
	 */
	public void setRulePen( PenSettings rulePen) {
		this.rulePen = rulePen;
	}

	/**
	 * Get the displayed title text
	 * @return the displayed title text
	 */
	public Text getTitleText() {
		return titleText;
	}
	/**
	 * SEt the displayed title text
	 * @param titleText the displayed title text
	 */
	public void setTitleText(Text titleText) {
		this.titleText = titleText;
	}

	/**
	 * Get tdata alignment
	 * @return tdata alignment
	 */
	public Alignment getDataAlignment() {
			return dataAlignment;
	}
	/**
	 * SEt the tdata alignment
	 * @param dataAlignment the data alignment
	 */
	public void setDataAlignment(Alignment dataAlignment) {
			this.dataAlignment = dataAlignment;
	}

	/**
	 * Get divider position
	 * @return the divider position
	 */
	public int getDividerPosition() {
			return dividerPosition;
	}
	/**
	 * Set the divider position
	 * @param dividerPosition divider position
	 */
	public void setDividerPosition(int dividerPosition) {
			this.dividerPosition = dividerPosition;
	}

	/**
	 * Get Title height
	 * @return title height
	 */
	public int getTitleHeight(){
		// A side title spans the full cell height. A top or bottom title's height is measured from
		// the divider, for example y 100, height 60, divider 130: top gives 30, bottom gives 30.
		switch( getTitlePosition()) {
			case 0: // left
			case 2: // right
				return getBounds().getHeight();
			case 1: // top
				return getDividerPosition() - getBounds().getY();
			case 3: // bottom
				return getBounds().getY() + getBounds().getHeight() - getDividerPosition();
		}
		// Any other position has no title height.
		return 0;
	}

	/**
	 * Get data style
	 * @return data style
	 */
	public Style getDataStyle() {
			return dataStyle;
	}
	/**
	 * Set data style
	 * @param dataStyle data style
	 */
	public void setDataStyle(Style dataStyle) {
			this.dataStyle = dataStyle;
	}

	/**
	 * Get checkbox style
	 * @return checkbox style
	 */
	public int getCheckBoxStyle() {
		return checkBoxStyle;
	}

	/**
	 * Set checkbox style
	 * @param checkBoxStyle checkbox style
	 */
	public void setCheckBoxStyle(int checkBoxStyle) {
		this.checkBoxStyle = checkBoxStyle;
	}

	/**
	 * Get check box width
	 * @return check box wodth
	 */
	public int getCheckBoxWidth() {
		return checkBoxWidth;
	}
	/**
	 * set check box width
	 * @param checkBoxWidth check box width
	 */
	public void setCheckBoxWidth(int checkBoxWidth) {
		this.checkBoxWidth = checkBoxWidth;
	}

	/**
	 * Get checkbox height
	 * @return checkbox height
	 */
	public int getCheckBoxHeight() {
		return checkBoxHeight;
	}

	/**
	 * set checkbox height
	 * @param checkBoxHeight checkbox height
	 */
	public void setCheckBoxHeight(int checkBoxHeight) {
		this.checkBoxHeight = checkBoxHeight;
	}

	/**
	 * get check box style as a string
	 * @return style keyword
	 */
	public String getCheckboxStyleStr(){ 
		// Precondition: checkBoxStyle is 0..7. CB_NONE (-1) has no entry in kCheckboxStyles.
		return kCheckboxStyles[ checkBoxStyle]; 
	}
	/**
	 * set checkbox style as a string
	 * @param style string style
	 */
	public void setCheckboxStyleStr( String style ){
		// The string must match an entry of kCheckboxStyles. Its index is the matching CB_
		// constant.
		checkBoxStyle = Misc.indexOf( kCheckboxStyles, style );
	}

	/**
	 * Get row height
	 * @return row height
	 */
	public int getRowHeight() {
		return rowHeight;
	}

	/**
	 * Set row height
	 * @param rowHeight row height
	 */
	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	/**
	 * Get row height in lines given a height.
	 * @param height the given height.
	 * @return number of lines.
	 */
	public int getDisplayLines( int height) {
		// Whole lines that fit, never fewer than one. Example: height 50 with line height 12 gives
		// 4, and height 5 gives 1. Needs a data style.
		int lines = (int)Math.floor((float)height/getDataStyle().getLineHeight());
		if ( lines <1 )
			lines = 1;
		return lines;
	}

	/**
	 * Get the tab order of the cells
	 * @return tab order of the cells
	 */
	public int getTabOrder( ) {
			return tabOrder;
	}
	/**
	 * Set the tab order of the cells
	 * @param order tab order of the cells
	 */
	public void setTabOrder(int order) {
			this.tabOrder = order;
	}

	/**
	 * Get the subtab order of the cells
	 * @return subtab order of the cells
	 */
	public int getSubTabOrder( ) {
			return subTabOrder;
	}
	/**
	 * Set the subtab order of the cells
	 * @param order subtab order of the cells
	 */
	public void setSubTabOrder(int order) {
			this.subTabOrder = order;
	}

	/**
	 * Get calculation
	 * @return calculation
	 */
	public Calculation getCalculation(){
		return dataField.getCalculation();
	}

	/**
	 * Set calculation
	 * @param calculation
	 */
	public void setCalculation(Calculation calculation){
		dataField.setCalculation(calculation);
	}

	/**
	 * Get Check Calculation
	 * @return check calculation
	 */
	public com.fentanix.eforms.core.templatemodel.calculations.Calculation getCheckCalculation(){
		return dataField.getCheckCalculation();
	}
	/**
	 * Set check Calculation
	 * @param calcCheckValue
	 */
	public void setCheckCalculation( com.fentanix.eforms.core.templatemodel.calculations.Calculation calcCheckValue){
		dataField.setCheckCalculation(calcCheckValue);
	}
	/**
	 * Get tab calcuation expression
	 * @return tab calcuation expression
	 */
	public com.fentanix.eforms.core.templatemodel.calculations.Calculation getTabCalculation(){
		return tabCalculation;
	}
	/**
	 * Set tab calcuation expression
	 * @param tabCalc tab calcuation expression
	 */
	public void setTabCalculation( com.fentanix.eforms.core.templatemodel.calculations.Calculation tabCalc){
		tabCalculation = tabCalc;
	}

	public ArrayList getDependentCells(){
		return dataField.getDependentCells();
	}

	/**
	 * Get choice List
	 * @return choice List
	 */
	public TemplateChoiceList getChoiceList(){
    	// A null or empty list name returns null without asking the parent template.
    	String choiceListName = getChoiceListName();
		return (choiceListName != null && choiceListName.length() > 0 ) ? 
			getParentTemplate().getChoiceList( choiceListName ) : null;
	}
	/**
	 * Get choice List Name
	 * @return choice List name
	 */
	public String getChoiceListName(){
		return dataField.getChoiceListName();
	}
	/**
	 * Set choice List Name
	 * @param choiceListName
	 */
	public void setChoiceListName(String choiceListName){
		dataField.setChoiceListName(choiceListName);
	}

	/**
	 * Get choice list style
	 * @return choice list style
	 */
	public int getChoiceListStyle(){
		return dataField.getChoiceListStyle();
	}
	/**
	 * Set choice list style
	 * @param choiceListStyle choice list style
	 */
	public void setChoiceListStyle(int choiceListStyle){
		dataField.setChoiceListStyle(choiceListStyle);
	}
	/**
	 * Get choice list style as string
	 * @return choice list style as string
	 */
	public String getChoiceListStyleStr( ) {
		// A negative style falls back to kChoiceStyles[1]. A style above 1 has no entry in the
		// table.
		return (getChoiceListStyle() > -1 ) ? kChoiceStyles[ getChoiceListStyle() ]: kChoiceStyles[1];
	}

	/**
	 * Set choice list style as string
	 * @param choiceListStyle choice list style as string
	 */
	public void setChoiceListStyleStr( String choiceListStyle ) {
		// The string must match an entry of kChoiceStyles.
		setChoiceListStyle( Misc.indexOf(kChoiceStyles, choiceListStyle ));
	}

	/**
	 * Is this choice list auto displayed?
	 * @return true if auto displayed
	 */
	public boolean isChoiceListAutoDisplay(){
		return dataField.isChoiceListAutoDisplay();
	}
	/**
	 * Set choice List Auto Display flage=
	 * @param choiceListAutoDisplay new auto display flag.
	 */
	public void setChoiceListAutoDisplay(boolean choiceListAutoDisplay){
		dataField.setChoiceListAutoDisplay(choiceListAutoDisplay);
	}
	/**
	 * Can this item have other (not in list)?
	 * @return can other values be entered?
	 */
	public boolean isAllowOtherValues(){
		return dataField.isAllowOtherValues();
	}
	/**
	 * Set the new allow other flag.
	 * @param allowOtherValues new allow other flag.
	 */
	public void setAllowOtherValues(boolean allowOtherValues){
		dataField.setAllowOtherValues(allowOtherValues);
	}
	/**
	 * Get cluster id
	 * @return cluster id
	 */
	public int getClusterID(){
		return dataField.getClusterID();
	}
	/**
	 * Set cluster id
	 * @param clusterId cluster id
	 */
	public void setClusterID(int clusterId){
		dataField.setClusterID(clusterId);
	}
	/**
	 * Get help text
	 * @return help text
	 */
	public String getHelpText(){
		return helpText;
	}
	/**
	 * Set help text 
	 * @param helpText help text 
	 */
	public void setHelpText(String helpText){
		this.helpText = helpText;
	}
	/**
	 * Get settings for the autoincrement query
	 * @return autoincrement query settings
	 */
	public QuerySettings getAutoIncrementQuerySettings(){
		return dataField.getAutoIncrementQuerySettings();
	}
	/**
	 * Set settings for the autoincrement query
	 * @param qs autoincrement query settings
	 */
	public void setAutoIncrementQuerySettings(QuerySettings qs){
		dataField.setAutoIncrementQuerySettings(qs);
	}
	/**
	 * Get settings for the lookup query
	 * @return lookup query settings
	 */
	public QuerySettings getLookupQuerySettings() {
		return dataField.getLookupQuerySettings();
	}
	/**
	 * Set settings for the lookup query
	 * @param qs lookup query settings
	 */
	public void setLookupQuerySettings(QuerySettings qs) {
		dataField.setLookupQuerySettings(qs);
	}

	/**
	 * Render this template cell onto a particular rendering context.
	 * @param renderer the rendering context.
	 */
	public void render( RendererImpl renderer)
	{
		renderer.renderCell( this );
	}

	/**
	 * Associate the stylesheet to the text elements.
	 * @param sheet sheet
	 */
	public void associateStylesheet(CSSStyleSheet sheet ) {
		// Needs both titleText and dataStyle set.
		titleText.associateStylesheet(sheet);
		dataStyle.associateStylesheet(sheet);
	}

	/**
	 * Get data field horizontal align.
	 * @return Alignment.
	 */
	public int getDataHAlign() {
		// Without an alignment, the horizontal default is 0 (left).
		if ( getDataAlignment() == null)
			return Alignment.H_ALIGN_LEFT;
		else
			return getDataAlignment().getHorizontalAlign();
	}

	/**
	 * Set data field horizontal align.
	 * @param value Alignment.
	 */
	public void setDataHAlign(int value) {
		// Without an alignment object, the value is dropped.
		if ( getDataAlignment() != null)
			getDataAlignment().setHorizontalAlign(value);
	}

	/**
	 * Gets data side flags.
	 * @return data side flags.
	*/
	public Box getDataSideFlags() {
		return dataSideFlags;
	}

	/**
	 * Sets data side flags.
	 * @param value data side flags.
	*/
	public void setDataSideFlags(Box value) {
		dataSideFlags = value;
	}

	/**
	 * Gets title side flags.
	 * @return title side flags.
	*/
	public Box getTitleSideFlags() {
		return titleSideFlags;
	}

	/**
	 * Sets title side flags.
	 * @param titleSideFlags title side flags.
	*/
	public void setTitleSideFlags(Box titleSideFlags) {
		this.titleSideFlags = titleSideFlags;
	}

	/**
	 * Gets data VAlign.
	 * @return data VAlign.
	*/
	public int getDataVAlign() {
		// Without an alignment, the vertical default is 1 (middle), unlike the horizontal default
		// of 0.
		if ( getDataAlignment() == null)
			return Alignment.V_ALIGN_MIDDLE;
		else
			return getDataAlignment().getVerticalAlign();
	}

	/**
	 * Sets the data VAlign.
	 * @param value the data VAlign.
	*/
	public void setDataVAlign(int value) {
		// Without an alignment object, the value is dropped.
		if ( getDataAlignment() != null)
			getDataAlignment().setVerticalAlign(value);
	}

	/**
	 * Is this a column (in a table)?
	 * @return true if it is in a column.
	*/
	public boolean isColumn() {
		return getParentTable() != null;
	}

	/**
	 * Gets the maximum length, in lines, for this cell.  If it is a cell
	 * inside a table, it returns its number of visible lines.
	 * @return maximum length in lines, or 0 if the parent table scrolls.
	*/
	public int getExtent() {
		// A column in a scrolling table returns 0 lines. A column in a non-scrolling table returns
		// its visible row count. A cell outside a table returns 1.
		if (getParentTable() != null) {
			if (getParentTable().isShowScrollBar())
				return 0;
			return visibleRowCount;
		} 
		else {
			return 1;
		}
	}

	/**
	 * Set the flag that ruples are enabled for this table.
	 * @param rulesOn new rules enable flag state.
	 */
	public void setRulesOn( boolean rulesOn){
		this.rulesOn = rulesOn;
	}

	/**
	 * does this cell need rules enabled?
	 * @return true if they need to be.
	 */
	public boolean getRulesOn( ){
		return rulesOn;
	}

	// DATA FIELD

	/**
	 * Get the data field this points at.
	 * @return the data field.
	 */
	public DataField getDataField() {
		return dataField;
	}

	/**
	 * Mount this up on this datafield.  It has to exist.  If not create it.
	 * @param name the data field name.
	 * @return the data field.
	 */
	public DataField mountDataField( String name) {
		// Once mounted, the cell keeps its data field and the name argument is ignored.
		if ( dataField != null)
			return dataField;
		// Cells with the same name share the template's existing data field.
		dataField = getParentTemplate().getDataField(name);
		if ( dataField == null) {
			// create and mount
			dataField = new DataField(getParentTemplate(), name);
			// Registering the new field in the data model lets later cells with this name mount
			// the same instance.
			getParentTemplate().getDataModel().add(dataField);
		}
		return dataField;
	}

	/** the data field */
	private DataField dataField = null;

	/** field name */
	private String name;

	/** index of cell */
	private int index = -1;

	/** print value on overflow page? */
	private boolean printOnOverflow;

	/** auto shrink cell values to fit? */
	private boolean autoShrink;

	/** bounds of the cell in points */
	private Rect bounds;

	/** just a temp rect for expanding checkboxes inside multi row cells */
	private Rect expandedRowBounds;

	/** data side border flags */
	private Box dataSideFlags;
	
	/** title side border flags */
	private Box titleSideFlags;
	
	/** fill details for data rectangle */
	private Fill dataFill;

	/** border settings for data rectangle */
	private PenSettings dataPen;

	/** rounded corner settings for data rectangle */
	private Rounding dataRounding;

	/** align of data because border can crowd it. */
	private Alignment dataAlignment;

	/** fill details for title rectangle */
	private Fill titleFill;

	/** border settings for title rectangle */
	private PenSettings titlePen;

	/** rounded corner settings for title rectangle */
	private Rounding titleRounding;

	/** position of title rectangle, above, left, below, right of data */
	private int titlePosition;

	/** text displayed in the title rectangle */
	private Text titleText;

	/** pos of divider line, x if title is left or right; y if title is top or bottom */
	private int dividerPosition;

	/** border settings for divider line */
	private PenSettings divPen;

	/** number of point for gap between horiz rules */
	private int ruleHeight;

	/** pen settings for rules arround table, if on */
	private PenSettings rulePen;

	/** number of rows the cell is visable for**/
	private int visibleRowCount;

	/** height of items in table */
	private int rowHeight;

	/** number of combs for this field */
	private int combCount;

	/** style of the checkbox */
	private int checkBoxStyle;

	/** height of checkbox in points */
	private int checkBoxHeight;

	/** width of checkbox in points */
	private int checkBoxWidth;

	/** element tab order number */
	private int tabOrder;

	/** Sub tab order */
	private int subTabOrder;

	/** style of the data text */
	private Style dataStyle;

	/** field help text  */
	private String helpText;

	/** tab calculation of this cell */
	private Calculation tabCalculation;

	/** table rules enabled for this table*/
	private boolean rulesOn;

	// PUBLIC CONSTANTS
	public static final int CB_NONE 		= -1;
	/**
	 * These values are indices into kCheckboxStyles, so the two must keep the same order.
	 */
	public static final int CB_PLAINX 		= 0;
	public static final int CB_SHADOWEDX 	= 1;
	public static final int CB_PLAINCHECK 	= 2;
	public static final int CB_SHADOWCHECK 	= 3;
	public static final int CB_UNDERLINEX 	= 4;
	public static final int CB_UNDERLINECHECK = 5;
	public static final int CB_RADIOBUTTON 	= 6;
	public static final int CB_FILLEDBOX 	= 7;
	/**
	 * The index order must match the titlePosition case labels.
	 */
	public static String[] kTitlePositions = {"left", "top", "right", "bottom"};
	public static String[] kChoiceStyles = {"popupList", "floatingPalette"};
	public static String[] kCheckboxStyles = {"plainX", "shadowedX","plainCheck","shadowedCheck","underlineX","underlineCheck","radioButton","filledBox"};
}
