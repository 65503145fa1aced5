/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.tools.utl;

/**
 * Utilidades de texto para documentos (cheques, estados financieros).
 */
public class NsrTools
{
    private static final String[] UNIDADES = {"", "UN", "DOS", "TRES", "CUATRO", "CINCO", "SEIS", "SIETE", "OCHO", "NUEVE",
        "DIEZ", "ONCE", "DOCE", "TRECE", "CATORCE", "QUINCE", "DIECISÉIS", "DIECISIETE", "DIECIOCHO", "DIECINUEVE",
        "VEINTE", "VEINTIÚN", "VEINTIDÓS", "VEINTITRÉS", "VEINTICUATRO", "VEINTICINCO", "VEINTISÉIS", "VEINTISIETE",
        "VEINTIOCHO", "VEINTINUEVE"};

    private static final String[] DECENAS = {"", "", "", "TREINTA", "CUARENTA", "CINCUENTA", "SESENTA", "SETENTA",
        "OCHENTA", "NOVENTA"};

    private static final String[] CENTENAS = {"", "CIENTO", "DOSCIENTOS", "TRESCIENTOS", "CUATROCIENTOS", "QUINIENTOS",
        "SEISCIENTOS", "SETECIENTOS", "OCHOCIENTOS", "NOVECIENTOS"};

    private NsrTools ()
    {
    }

    /**
     * Monto en letras, en mayúsculas, con los centavos en fracción:
     * 1234.50 y "quetzales" dan "UN MIL DOSCIENTOS TREINTA Y CUATRO QUETZALES CON 50/100".
     * El monto se redondea a centavos; uno (1.xx) lleva la moneda en singular ("UN QUETZAL CON 00/100").
     *
     * @param amount monto
     * @param currency nombre de la moneda en plural
     * @return monto en letras
     */
    public static String getLetterOfNumber (double amount, String currency)
    {
        long totalCentavos = Math.round (Math.abs (amount) * 100);
        long entero = totalCentavos / 100;
        long centavos = totalCentavos % 100;
        String moneda = currency == null ? "" : currency.trim ().toUpperCase ();

        StringBuilder texto = new StringBuilder ();
        if (amount < 0 && totalCentavos > 0)
        {
            texto.append ("MENOS ");
        }
        if (entero == 0)
        {
            texto.append ("CERO");
        }
        else
        {
            texto.append (letras (entero));
            // "UN MILLÓN DE QUETZALES", "DOS MILLONES DE QUETZALES"
            if (entero % 1000000 == 0 && !moneda.isEmpty ())
            {
                texto.append (" DE");
            }
        }
        if (!moneda.isEmpty ())
        {
            texto.append (' ').append (entero == 1 ? singular (moneda) : moneda);
        }
        texto.append (" CON ").append (String.format ("%02d", centavos)).append ("/100");
        return texto.toString ();
    }

    /**
     * Número entero positivo en letras (hasta 999 999 999 999).
     */
    private static String letras (long numero)
    {
        StringBuilder texto = new StringBuilder ();
        long millones = numero / 1000000;
        long resto = numero % 1000000;
        if (millones > 0)
        {
            texto.append (millones == 1 ? "UN MILLÓN" : miles (millones) + " MILLONES");
        }
        if (resto > 0)
        {
            if (texto.length () > 0)
            {
                texto.append (' ');
            }
            texto.append (miles (resto));
        }
        return texto.toString ();
    }

    /**
     * Número de 1 a 999 999 en letras.
     */
    private static String miles (long numero)
    {
        long miles = numero / 1000;
        long resto = numero % 1000;
        StringBuilder texto = new StringBuilder ();
        if (miles > 0)
        {
            texto.append (centenas ((int) miles)).append (" MIL");
        }
        if (resto > 0)
        {
            if (texto.length () > 0)
            {
                texto.append (' ');
            }
            texto.append (centenas ((int) resto));
        }
        return texto.toString ();
    }

    /**
     * Número de 1 a 999 en letras.
     */
    private static String centenas (int numero)
    {
        if (numero == 100)
        {
            return "CIEN";
        }
        int centena = numero / 100;
        int resto = numero % 100;
        StringBuilder texto = new StringBuilder (CENTENAS[centena]);
        if (resto > 0)
        {
            if (texto.length () > 0)
            {
                texto.append (' ');
            }
            if (resto < 30)
            {
                texto.append (UNIDADES[resto]);
            }
            else
            {
                texto.append (DECENAS[resto / 10]);
                if (resto % 10 > 0)
                {
                    texto.append (" Y ").append (UNIDADES[resto % 10]);
                }
            }
        }
        return texto.toString ();
    }

    /**
     * Singular de un nombre de moneda en plural: QUETZALES → QUETZAL, PESOS → PESO.
     */
    private static String singular (String moneda)
    {
        if (moneda.length () > 3 && moneda.endsWith ("ES") && "AEIOUÁÉÍÓÚ".indexOf (moneda.charAt (moneda.length () - 3)) < 0)
        {
            return moneda.substring (0, moneda.length () - 2);
        }
        if (moneda.length () > 1 && moneda.endsWith ("S"))
        {
            return moneda.substring (0, moneda.length () - 1);
        }
        return moneda;
    }
}
