/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.tools.utl;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Codificación reversible propia de este reemplazo (no lee los archivos del proveedor original).
 *
 * Esquema exacto de getValor (la clave es la fijada con setKeyGen, el programa usa "SC"):
 *
 *   bytes   = Base64.getDecoder ().decode (linea.trim ())           (Base64 estándar, RFC 4648, con relleno "=")
 *   clave   = key.getBytes (UTF-8)
 *   bytes[i] = (byte) (bytes[i] ^ clave[i % clave.length])          (para cada i)
 *   valor   = new String (bytes, UTF-8)
 *
 * Una línea de lic.nsr para getValor se escribe, pues, como
 *   Base64.getEncoder ().encodeToString (xor (texto.getBytes (UTF-8), "SC".getBytes (UTF-8)))
 * Una línea ausente (null) o que no es Base64 válido da la cadena vacía.
 *
 * Code / Deco (claves de usuario, usuario y clave de la configuración) no dependen de setKeyGen:
 * los bytes UTF-8 del texto se combinan con XOR con la máscara fija MASCARA y el resultado va en Base64;
 * Deco hace lo inverso. El indicador flag no altera la codificación.
 */
public class GenCod
{
    private static final byte[] MASCARA = "StarConta-nescer".getBytes (StandardCharsets.UTF_8);

    private static byte[] claveGen;

    private GenCod ()
    {
    }

    /**
     * Codifica un texto (por ejemplo una clave de usuario). Deco (Code (x, f), f) devuelve x.
     *
     * @param text texto a codificar; null devuelve null
     * @param flag sin efecto sobre la codificación
     * @return texto codificado
     */
    public static String Code (String text, boolean flag)
    {
        if (text == null)
        {
            return null;
        }
        byte[] datos = xor (text.getBytes (StandardCharsets.UTF_8), MASCARA);
        return Base64.getEncoder ().encodeToString (datos);
    }

    /**
     * Decodifica un texto producido por Code.
     *
     * @param text texto codificado; null devuelve null
     * @param flag sin efecto sobre la codificación
     * @return texto original
     * @throws IllegalArgumentException si el texto no fue producido por Code
     */
    public static String Deco (String text, boolean flag)
    {
        if (text == null)
        {
            return null;
        }
        byte[] datos;
        try
        {
            datos = Base64.getDecoder ().decode (text.trim ());
        }
        catch (IllegalArgumentException ex)
        {
            throw new IllegalArgumentException ("Texto codificado no válido.", ex);
        }
        return new String (xor (datos, MASCARA), StandardCharsets.UTF_8);
    }

    /**
     * Fija la clave con la que getValor decodifica.
     *
     * @param key clave, no vacía
     */
    public static void setKeyGen (String key)
    {
        if (key == null || key.isEmpty ())
        {
            throw new IllegalArgumentException ("La clave no puede estar vacía.");
        }
        claveGen = key.getBytes (StandardCharsets.UTF_8);
    }

    /**
     * Decodifica una línea con la clave fijada por setKeyGen (esquema al inicio del archivo).
     *
     * @param line línea codificada
     * @return valor decodificado, o cadena vacía si la línea falta o no es válida
     */
    public static String getValor (String line)
    {
        if (claveGen == null)
        {
            throw new IllegalStateException ("No se ha fijado la clave con setKeyGen.");
        }
        if (line == null)
        {
            return "";
        }
        byte[] datos;
        try
        {
            datos = Base64.getDecoder ().decode (line.trim ());
        }
        catch (IllegalArgumentException ex)
        {
            return "";
        }
        return new String (xor (datos, claveGen), StandardCharsets.UTF_8);
    }

    private static byte[] xor (byte[] datos, byte[] clave)
    {
        byte[] resultado = new byte[datos.length];
        for (int i = 0; i < datos.length; i++)
        {
            resultado[i] = (byte) (datos[i] ^ clave[i % clave.length]);
        }
        return resultado;
    }
}
