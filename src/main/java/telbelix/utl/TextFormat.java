package telbelix.utl;

/**
 * Utilidades de formato de texto.
 */
public class TextFormat {

    public TextFormat() {
    }

    /**
     * Pone en mayúscula la primera letra de cada palabra y en minúscula las demás
     * ("ENERO" y "enero" dan "Enero"; "CAJA GENERAL" da "Caja General").
     * @param texto el texto a capitalizar
     * @return el texto capitalizado, o null si texto es null
     */
    public String capitalizarTexto(String texto) {
        if (texto == null) {
            return null;
        }
        StringBuilder resultado = new StringBuilder(texto.length());
        boolean inicio = true;
        for (char c : texto.toCharArray()) {
            if (Character.isWhitespace(c)) {
                inicio = true;
                resultado.append(c);
            } else if (inicio) {
                resultado.append(Character.toUpperCase(c));
                inicio = false;
            } else {
                resultado.append(Character.toLowerCase(c));
            }
        }
        return resultado.toString();
    }
}
