package telbelix.rpt;

/**
 * Línea de un estado financiero jerárquico: el saldo de una cuenta (o de una suma)
 * con su nivel, el grupo (código del tipo de cuenta) y el saldo de la cuenta superior.
 */
public class SaldoCuenta {

    private String codigo;
    private String nombre;
    private String grupo;
    private int nivel;
    private double saldo;
    private SaldoCuenta raiz;

    public SaldoCuenta() {
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getGrupo() {
        return grupo;
    }

    public void setGrupo(String grupo) {
        this.grupo = grupo;
    }

    public int getNivel() {
        return nivel;
    }

    public void setNivel(int nivel) {
        this.nivel = nivel;
    }

    public double getSaldo() {
        return saldo;
    }

    public void setSaldo(double saldo) {
        this.saldo = saldo;
    }

    public SaldoCuenta getRaiz() {
        return raiz;
    }

    public void setRaiz(SaldoCuenta raiz) {
        this.raiz = raiz;
    }
}
