/*
 * Calls DBM.getDataBaseManager on its own thread; isDone turns true once that call returns.
 */
package telbelix;

import telbelix.com.DBM;

public class DataThread extends Thread
{
    private boolean done = false;
    
    public boolean isDone ()
    {
        return done;
    }
    
    @Override
    public void run ()
    {
        DBM.getDataBaseManager();
        done = true;
    }
}
