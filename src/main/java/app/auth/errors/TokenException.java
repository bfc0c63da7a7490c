/*
 * An exception that carries an integer code, so a caller can tell failures apart with getCode or
 * hasCode instead of parsing the message. The public static ints give the codes 1 through 30
 * names, and the two-argument constructor attaches one of them.
 */
package app.auth.errors;

public class TokenException extends Exception
{
	private static final long serialVersionUID = 1L;
	public static int CODE_1 = 1;
	public static int CODE_2 = 2;
	public static int CODE_3 = 3;
	public static int CODE_4 = 4;
	public static int CODE_5 = 5;
	public static int CODE_6 = 6;
	public static int CODE_7 = 7;
	public static int CODE_8 = 8;
	public static int CODE_9 = 9;
	public static int CODE_10 = 10;
	public static int CODE_11 = 11;
	public static int CODE_12 = 12;
	public static int CODE_13 = 13;
	public static int CODE_14 = 14;
	public static int CODE_15 = 15;
	public static int CODE_16 = 16;
	public static int CODE_17 = 17;
	public static int CODE_18 = 18;
	public static int CODE_19 = 19;
	public static int CODE_20 = 20;
	public static int CODE_21 = 21;
	public static int CODE_22 = 22;
	public static int BUSY = 23;
	public static int NOT_FOUND = 24;
	public static int FILE_ERROR = 25;
	public static int UPDATE_ERROR = 26;
	public static int SAVE_FAILED = 27;
	public static int CONNECT_FAILED = 28;
	public static int ACCESS_DENIED = 29;
	public static int CANCELLED = 30;

	/**
	 * Stays 0 when the no-argument constructor is used. None of the constants is initialized to 0,
	 * so such an exception answers false to hasCode for each of them.
	 */
	private int code = 0;



	public TokenException()
	{
		super();
	}



	public TokenException(String message,int code)
	{
		super(message);
		this.code = code;
	}



	public int getCode()
	{
		return code;
	}



	/**
	 * A plain equality test. For example, new TokenException("x", BUSY).hasCode(23) is true.
	 */
	public boolean hasCode(int value)
	{
		return (code == value);
	}
}
