/*
 * Holds one row pairing an account with a budget and an amount; it does no computation and only
 * stores what callers set.
 */
package telbelix.utl;

import telbelix.ent.Cuentas;

public class ListaPresupuesto {
    
    private Cuentas cuenta;
    private double presupuesto;
    private double monto;

    /**
     * Starts with a fresh account object rather than null, so getCuenta returns non-null until
     * setCuenta(null); both numbers begin at 0.0.
     */
    public ListaPresupuesto(){
        cuenta= new Cuentas();
        monto= 0;
    }

    public ListaPresupuesto(Cuentas cuenta, double presupuesto, double monto) {
        this.cuenta = cuenta;
        this.presupuesto = presupuesto;
        this.monto = monto;
    }

    public Cuentas getCuenta() {
        return cuenta;
    }

    public void setCuenta(Cuentas cuenta) {
        this.cuenta = cuenta;
    }

    public double getPresupuesto() {
        return presupuesto;
    }

    public void setPresupuesto(double presupuesto) {
        this.presupuesto = presupuesto;
    }

    public double getMonto() {
        return monto;
    }

    public void setMonto(double monto) {
        this.monto = monto;
    }
    
    
                
}
