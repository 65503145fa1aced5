/*
 * Turns the current contents of a Swing JTable into a DynamicJasper report definition and keeps a
 * matching table model to feed it. buildReport walks the table column by column, inspecting every
 * cell to choose the column's pattern, alignment and whether it gets a grand-total SUM, and copies
 * the cells into a grid. That grid, keyed by the same column names the report uses as field names,
 * becomes the model returned by getTableModel, so buildReport must run before getTableModel
 * returns anything but null.
 */
package telbelix.rpt;

import ar.com.fdvs.dj.domain.DJCalculation;
import ar.com.fdvs.dj.domain.DynamicReport;
import ar.com.fdvs.dj.domain.Style;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.FastReportBuilder;
import ar.com.fdvs.dj.domain.constants.Border;
import ar.com.fdvs.dj.domain.constants.Font;
import ar.com.fdvs.dj.domain.constants.HorizontalAlign;
import ar.com.fdvs.dj.domain.constants.Page;
import ar.com.fdvs.dj.domain.constants.Transparency;
import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;

import java.awt.Color;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class DynamicTableReport {
 /**
  * Replaced by each buildReport call; null until the first one.
  */
 TableModel model;

 /**
  * No subtitle and no exclusion list, so totalling is driven only by the cell types found.
  */
 public DynamicReport buildReport(JTable table, String title) throws Exception {
    return this.buildReport(table, title, null, null);
 }

 /**
  * Same as the four-argument form with no exclusion list.
  */
 public DynamicReport buildReport(JTable table, String title, String subtitle) throws Exception {
   return this.buildReport(table, title, subtitle, null);
 }

 /**
  * Builds a report from the table contents; columns named in notsumcol get no total.
  */
 public DynamicReport buildReport(JTable table, String title, String subtitle,String[] notsumcol) throws Exception {
  FastReportBuilder drb = new FastReportBuilder();
   
  drb.setPageSizeAndOrientation(Page.Page_Letter_Landscape());

  /*
   * Creates the styles for the report
   */
  Style columDetail =new Style();
  columDetail.setBorder(Border.THIN());
  
  Style columDetailWhite =new Style();
  columDetailWhite.setBorder(Border.THIN());
  columDetailWhite.setBackgroundColor(Color.WHITE);
  
  Style columDetailWhiteBold =new Style();
  columDetailWhiteBold.setBorder(Border.THIN());
  columDetailWhiteBold.setBackgroundColor(Color.WHITE);
  //Titulo de report
  Style titleStyle = new Style();
  titleStyle.setFont(new Font(18, "Verdana", true));
  
  Style numberStyle = new Style();
  numberStyle.setHorizontalAlign(HorizontalAlign.RIGHT);
  
  Style amountStyle = new Style();
  amountStyle.setHorizontalAlign(HorizontalAlign.RIGHT);
  amountStyle.setBackgroundColor(Color.cyan);
  amountStyle.setTransparency(Transparency.OPAQUE);
  

  Style oddRowStyle = new Style();
  oddRowStyle.setBorder(Border.NO_BORDER());
  Color veryLightGrey = new Color(230, 230, 230);
  oddRowStyle.setBackgroundColor(veryLightGrey);
  oddRowStyle.setTransparency(Transparency.OPAQUE);

  int margin=35;
  
  // Cells are read through the JTable, so rows and columns follow the view order the user sees.
  Object[][] data = new Object[table.getRowCount()][table.getColumnCount()];
  String[] columnNames = new String[table.getColumnCount()];
  
  
  for (int col=0;col<table.getColumnCount();col++) {
   String key =  table.getColumnName(col);
   columnNames[col] = key;
   // The on-screen pixel width of the column is passed as the report column width.
   int width = table.getColumnModel().getColumn(col).getWidth();
   HorizontalAlign align = HorizontalAlign.LEFT;
   boolean sumCol=false;
   String pattern = null;
   // Seeds the total flag from the exclusion list: false when the name matches an entry ignoring
   // case, true when it matches none. With no list it stays false until a Double cell turns it on.
   if(notsumcol!=null){
    for(int i=0;i<notsumcol.length;i++){
     if(key.equalsIgnoreCase(notsumcol[i])){
      sumCol=false;
      break;
     }else{
      sumCol=true;
     }    
    }
   }
   
   
   // Every row is visited and a later cell can override what an earlier one set, so mixed columns
   // end with the last non-null cell's settings; null cells change nothing.
   for (int row=0;row<table.getRowCount();row++) {
    data[row][col] = table.getValueAt(row, col);
    Object value =  table.getValueAt(row, col);
    // Dates print as day/month/year, centred, and are never totalled.
    if (value instanceof java.util.Date) {
     pattern = "dd/MM/yyyy";
     align = HorizontalAlign.CENTER;
     sumCol = false;
    } else if (value instanceof java.lang.Double) {
     pattern = "#,##0.00";
     if(notsumcol == null) 
      sumCol = true;
     align = HorizontalAlign.RIGHT;
    } else if (value instanceof java.lang.Integer || value instanceof java.lang.Long) {
     align = HorizontalAlign.CENTER;
     if(col==0) sumCol = false;
    } else if (value != null) {
     sumCol = false;
    }
   }
   Style styleCol = new Style();
   styleCol.setBorder(Border.THIN());
   styleCol.setHorizontalAlign(align);
   styleCol.setFont(new Font(9, Font.TIMES_NEW_ROMAN_SMALL.getFontName(), false));
    
   /*
   * Add the columns
   */
   AbstractColumn column =  ColumnBuilder.getNew()
   .setColumnProperty(key, table.getColumnClass(col).getName()) 
   .setTitle(table.getColumnName(col)) 
   .setWidth(width)
   .setPattern(pattern).setStyle(styleCol).build();
  
   // The footer SUM is attached to the column just added and appears under the grand-total legend.
   drb.addColumn(column);
   if(sumCol==true)
    drb.addGlobalFooterVariable(column, DJCalculation.SUM);
  }
  
  // Column names double as the property names given to setColumnProperty, so this model's columns
  // line up with the report's columns.
  model = new DefaultTableModel(data,columnNames);
 
  // Margins of 35 on both sides, odd rows painted light grey with no border, and a single column
  // set per page stretched across the full width.
  drb.setTitle(title)
  .setTitleStyle(titleStyle)
  .setTitleHeight(new Integer(30))
  .setSubtitleHeight(new Integer(20))
  .setDetailHeight(new Integer(15))
  .setLeftMargin(margin)
  .setRightMargin(margin)
  .setPrintBackgroundOnOddRows(true)
  .setOddRowBackgroundStyle(oddRowStyle)
  .setColumnsPerPage(new Integer(1))
  .setUseFullPageWidth(true)
  .setColumnSpace(new Integer(5));

  if(subtitle!=null)
   drb.setSubtitle(subtitle);
  
  drb.setGrandTotalLegend("TOTAL");
 
  return drb.build();

 }



 public TableModel getTableModel() {
  return model;
 }



}
