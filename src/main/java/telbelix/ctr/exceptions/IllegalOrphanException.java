/*
 * Checked exception that carries only a caller-supplied message, with no cause.
 */
package telbelix.ctr.exceptions;

public class IllegalOrphanException extends Exception
{
    public IllegalOrphanException (String message)
    {
        super (message);
    }
}
