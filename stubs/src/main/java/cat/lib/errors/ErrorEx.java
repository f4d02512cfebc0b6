package cat.lib.errors;

/**
 * Replaces the maker's utility library cat.lib (not served by any registry): carries the last error of a call chain.
 */
public class ErrorEx
{
	private String error=null;
	private String[] details=null;


	public void setError(String code, String... details)
	{
		this.error=code;
		this.details=details;
	}


	/**
	 * The error's code, null while no error is set.
	 */
	public String getError()
	{
		return error;
	}


	public void clearErrors()
	{
		error=null;
		details=null;
	}


	@Override
	public String toString()
	{
		return error+(details==null ? "" : " "+String.join(" ",details));
	}
}
