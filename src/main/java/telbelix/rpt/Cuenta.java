package telbelix.rpt;

import telbelix.enu.TipoVariacion;

/**
 * Movimiento acumulado de una cuenta en el balance mensual: cargos, abonos y la
 * variación del debe de su tipo de cuenta (indica de qué lado se presenta el saldo).
 */
public class Cuenta {

    private final String codigo;
    private final String nombre;
    private final double debe;
    private final double haber;
    private final TipoVariacion varDebe;

    public Cuenta(String codigo, String nombre, double debe, double haber, TipoVariacion varDebe) {
        this.codigo = codigo;
        this.nombre = nombre;
        this.debe = debe;
        this.haber = haber;
        this.varDebe = varDebe;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public double getDebe() {
        return debe;
    }

    public double getHaber() {
        return haber;
    }

    public TipoVariacion getVarDebe() {
        return varDebe;
    }
}
