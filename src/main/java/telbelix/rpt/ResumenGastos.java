/*
 * Holds a record that pairs a Contribuyentes and a Periodos with a double amount. It can be built
 * empty or from all three values, and the fields are then read or replaced through plain getters
 * and setters, with no validation or computation.
 */
package telbelix.rpt;

import telbelix.ent.Contribuyentes;
import telbelix.ent.Periodos;

public class ResumenGastos {

    private Contribuyentes contribuyente;
    private Periodos periodo;
    private double monto;

    /**
     * Fills both reference fields with fresh default objects and sets the amount to zero, so an
     * instance built this way returns non-null references until a setter replaces them.
     */
    public ResumenGastos() {
        this.contribuyente = new Contribuyentes();
        this.periodo = new Periodos();
        this.monto = 0.00;
    }

    /**
     * Stores the given references as they are, without null checks.
     */
    public ResumenGastos(Contribuyentes contribuyente, Periodos periodo, double monto) {
        this.contribuyente = contribuyente;
        this.periodo = periodo;
        this.monto = monto;
    }

    public Contribuyentes getContribuyente() {
        return contribuyente;
    }

    public void setContribuyente(Contribuyentes contribuyente) {
        this.contribuyente = contribuyente;
    }

    public Periodos getPeriodo() {
        return periodo;
    }

    public void setPeriodo(Periodos periodo) {
        this.periodo = periodo;
    }

    public double getMonto() {
        return monto;
    }

    public void setMonto(double monto) {
        this.monto = monto;
    }

}
