/*
 * Checked exception that carries only a caller-supplied message, with no cause.
 */
package telbelix.ctr.exceptions;

public class NonexistentEntityException extends Exception
{
    public NonexistentEntityException (String message)
    {
        super (message);
    }
}
