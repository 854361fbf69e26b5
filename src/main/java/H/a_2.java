package H;

public abstract class a_2 {
	/**
	 * View tag key used by f_2.a.
	 */
	public static final int a = 2131231569;
}
