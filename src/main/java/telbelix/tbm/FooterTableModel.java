/*
 * Read-only model for a footer table: each row is a string array, text that parses as a number is
 * returned as a Double, every header is blank, and the column count is fixed at construction.
 */
package telbelix.tbm;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class FooterTableModel extends AbstractTableModel 
{
    private int colsCount;
    private List<String[]> dataValues;
    
    public FooterTableModel(int colsCount) 
    {
	this.colsCount = colsCount;
	dataValues = new ArrayList<>();
    }
    
    @Override
    public String getColumnName(int c) 
    {
        return "";
    }
    
    @Override
    public boolean isCellEditable(int row, int column) 
    {
	return false;
    }

    @Override
    public Class getColumnClass(int column) 
    {
	// A column's class is judged from the first row alone, so at least one row must exist before
	// the table asks for column classes.
	if (isValid(dataValues.get(0)[column]))
        {
            return Double.class;
        }
        else
        {
            return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) 
    {
	// Parsable text is served as a Double, so "12.5" shows as a number while a label stays a
	// String.
	if (isValid(dataValues.get(row)[column]))
        {
            return Double.parseDouble(dataValues.get(row)[column]);
        }
        else
        {
            return dataValues.get(row)[column];
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) 
    {
        // Writes into the very array given to addRow, since the list keeps that array rather than
        // a copy.
        String data[] = dataValues.get(row);
        data[column] = value.toString();
	fireTableCellUpdated(row, column);
    }
    
    @Override
    public int getRowCount() 
    {
        return dataValues.size();
    }

    @Override
    public int getColumnCount() 
    {
	return colsCount;
    }
    
    public void setRowCount(int rowCount)
    {
        dataValues.clear();
    }
    
    public void addRow(String dataCols[])
    {
        dataValues.add(dataCols);
        fireTableRowsInserted(dataValues.size()-1 , dataValues.size()-1  );//Notifymodel
    }
	
    public void removeRow(int row)
    {
        dataValues.remove(row);
        fireTableRowsDeleted(row , row);//Notifymodel
    }
	
    /**
     * Listeners are notified only when there were rows to delete.
     */
    public void clearData()
    {
        if (dataValues.size() > 0)
        {
            int lastrow = dataValues.size() -1;
            dataValues.removeAll(dataValues);
            fireTableRowsDeleted(0 , lastrow);//Notifymodel
        }
    }
    
    /**
     * Reports the whole table as changed, whatever row is given.
     */
    public void setUpdate(int row)
    {
        fireTableDataChanged();
    }
    
    private boolean isValid(String value)
    {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
}
