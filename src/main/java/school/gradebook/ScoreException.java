package school.gradebook;

public class ScoreException extends Exception
{
	public static final long ERROR_NO_HOST = 1;
	public static final long ERROR_CONNECT = 2;
	public static final long ERROR_COMPRESS = 3;
	public static final long ERROR_UNZIP = 4;
	public static final long ERROR_REMOTE_PATH = 5;
	public static final long ERROR_UPLOAD = 6;
	public static final long ERROR_DOWNLOAD = 7;
	public static final long ERROR_NOT_FOUND = 8;
	public static final long ERROR_LOCAL_FILE = 9;
	public static final long ERROR_DELETE = 10;
	public static final long ERROR_NO_PREFERENCES = 11;
	public static final long ERROR_ROSTER = 12;
	public static final long ERROR_ACCESS_DENIED = 13;
	public static final long ERROR_EXPIRED = 14;
	public static final long ERROR_COMPUTER_ID = 15;
	public static final long ERROR_STUDENT_NOT_FOUND = 16;
	public static final long ERROR_PASSWORD = 17;

	long offset;

	public ScoreException(String message, long code)
	{
		super(message);
		offset = code;
	}
}
