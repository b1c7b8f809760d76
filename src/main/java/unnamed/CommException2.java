/*
 * Checked exception that carries only a message, passed to Exception.
 */
package unnamed;

public final class CommException2 extends Exception
{

	public CommException2(String msg)
	{
		super(msg);
	}

}
