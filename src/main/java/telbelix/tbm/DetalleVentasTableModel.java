/*
 * Holds the lines of a sale as debit and credit entries against accounts, showing a row number,
 * the account and separate Debe and Haber columns. Editing one amount column zeroes the other, so
 * after an edit a line carries at most one non-zero side, and Sum totals either column by its
 * title.
 */
package telbelix.tbm;

import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import telbelix.com.DBM;
import telbelix.ent.Cuentas;
import telbelix.ent.DetalleVenta;

public class DetalleVentasTableModel extends DynamicTableModel 
{
    
    public DetalleVentasTableModel() 
    {
	super();
	super.setVarList(DetalleVenta.class, DBM.getDataBaseManager() , false);
	super.setIdKey("iddetalleventa");
	
	//Creo un arreglo para el nombre de las columnas y las asigno a columnTitle
	columnNames = new String[] {"No.", "Cuenta", "Debe", "Haber"};
	columnTitles = columnNames;
    }

    @Override
    public Class getColumnClass(int column)  //obtiene el tipo de datos de cada columna
    {
	switch (column) 
	{
	    case 0:
		return Integer.class;
	    case 1:
		return Cuentas.class;
	    case 2:
		return Long.class;
	    case 3:
		return Long.class;
	    default: 
		return String.class;
	}
    }

    @Override
    public Object getValueAt(int row, int col) //Asigna a las celdas el valor de los datos
    {
	
	DetalleVenta detalleVenta = (DetalleVenta) dataList.get(row).getObject();
	
	switch(col)
	{
	    case 0: 
		// The number shown is the zero-based list index, not a stored value.
		return row;
		
	    case 1: 
		// Lines with a credit amount are indented by four spaces so they stand apart from debit
		// lines.
		if (detalleVenta.getHaber() > 0)
		{
			return "    " + detalleVenta.getCuenta();
		}
		else
		{
			return detalleVenta.getCuenta();
		}
		
	    case 2: 
		return detalleVenta.getDebe();
		  
	    case 3: 
		return detalleVenta.getHaber();
		 
	    default:
		return null;
	}	
    }

    @Override
    public void setValueAt(Object value, int row, int col) 
    {
        DetalleVenta detalleVenta = (DetalleVenta) dataList.get(row).getObject();
	
	switch (col) 
	{
	    case 1:
	    {
                //obtenemos la instancia de Cuentas relacionado al cambio realizado
                detalleVenta.setCuenta((Cuentas)value);
                setUpdate(row);
                fireTableCellUpdated(row, col); // actualizamos la tabla
	    }
		break;

	    case 2:
	    {
                // Unparseable text becomes 0, the amount is rounded to two decimals, and the
                // credit side is cleared so the line is only a debit.
                detalleVenta.setDebe(aproxDouble(convertDouble(value.toString())));
                detalleVenta.setHaber(0.0);
                setUpdate(row);
                fireTableCellUpdated(row, col); // actualizamos la tabla
	    }
		break;

	    case 3:
	    {
                detalleVenta.setDebe(0.0);
                detalleVenta.setHaber(aproxDouble(convertDouble(value.toString())));
                setUpdate(row);
                fireTableCellUpdated(row, col); // actualizamos la tabla
	    }
		break;
	}
    }

    @Override
    public DetalleVenta getRow(int row)
    {
	return (DetalleVenta) dataList.get(row).getObject();
    }

    /**
     * The column is chosen by its title: only "Debe" and "Haber" add anything, any other column
     * gives 0.
     */
    public Double Sum(int col)
    {
	double sum = 0;
	for (int i = 0; i<dataList.size(); i++)
	{
            DetalleVenta detalle = (DetalleVenta) dataList.get(i).getObject();
            switch (this.getColumnName(col)) {
                case "Debe":
                    sum =  sum + detalle.getDebe();
                    break;
                case "Haber":
                    sum =  sum + detalle.getHaber();
                    break;
                default:
                    break;
            }
	}
	return sum;
    }
    
    /**
     * Unparseable text yields 0 instead of an exception.
     */
    private double convertDouble(String value)
    {
        try
        {
            return Double.parseDouble(value);
        }catch (NumberFormatException ex){}
        return 0;
    }
    
    /**
     * Rounds to cents with Math.rint, which sends exact halves to the even neighbour: 0.125
     * becomes 12.5, rounded to 12, giving 0.12, while 0.375 gives 0.38.
     */
    private double aproxDouble(Double value)
    {
        return Math.rint(value * 100) / 100;
    }
	
}
