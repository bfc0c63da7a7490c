/*
 * Describes one server operation: its type, its target server, directory, user and file, its
 * transfer options, and how many replies with which leading code complete it. Static factories
 * preset these fields per operation, several building on create or forUpload and then overriding
 * type or expectSuccess. During the exchange each reply is passed to consumeResponse, which counts
 * pendingResponses down and reports completion once enough matching replies have arrived.
 */
package school.gradebook;

public class ServerRequest
{
	public static int TYPE_NONE = 0;
	public static int TYPE_HEADQUARTERS = 1;
	public static int TYPE_SITE = 2;
	public static int TYPE_SAVE_FILE = 3;
	public static int TYPE_FILE_TRANSFER = 4;
	public static int TYPE_ASSIGNMENT_UPLOAD = 5;
	public static int TYPE_SUBMISSION = 6;
	public static int TYPE_STUDENT_ASSIGNMENTS = 7;
	public static int TYPE_ROSTER = 8;
	public static int TYPE_RESULTS = 9;
	public static int TYPE_ANNOUNCEMENTS = 10;
	public static int TYPE_SYSTEM_SETTINGS = 11;
	public static int TYPE_ACCOUNT_SETTINGS = 12;
	public static int TYPE_LESSONS = 13;
	public static int TYPE_USER = 14;
	public static int TYPE_EXPIRY_CHECK = 15;
	public static int TYPE_FILE_EXISTS = 16;
	public static int TYPE_RECORDING = 17;
	
	/**
	 * Stored in flags: forUpload uses MODE_SINGLE, forSave MODE_DOUBLE, and forResults sets 0.
	 */
	public static int MODE_SECURE = 1;
	public static int MODE_EXTRA = 2;
	public static int MODE_SINGLE = 1;
	public static int MODE_DOUBLE = 2;
	
	int type = TYPE_NONE;
	String directory = null;
	String server = null;
	String user = null;
	String fileName = null;
	boolean keepAlive = true;
	boolean binary = true;
	boolean expectSuccess = true;
	boolean verbose = true;
	String description = null;
	int progress = 0;
	int flags = 0;
	long createdAt = System.currentTimeMillis();
	int errors = 0;
	/**
	 * Reply prefix that consumeResponse counts; forRecording, forMedia, forSubmission, forResults,
	 * forUser and forExistingFile leave it null, so consumeResponse always returns false for them.
	 */
	String expectedResponse = null;
	/**
	 * Matching replies still needed before the request completes.
	 */
	int pendingResponses = 0;

	//-----------------------------------------------------------------------------
	//	Constructors
	//-----------------------------------------------------------------------------
	
	public ServerRequest()
	{
		createdAt = hashCode();
	}
	
	public ServerRequest(int type, String note)
	{
		this();
		this.type = type;
		this.description = note;
	}
	
	private static String normalize(String name)
	{
		// Trims and lowercases, so "  Room1 " becomes "room1"; null passes through.
		if(name == null) return null;
		return name.trim().toLowerCase();
	}
	
	private static String joinPath(String a, String b)
	{
		// A null or empty b leaves a unchanged; otherwise the parts join with a dot, e.g. "rec"
		// and "take1" give "rec.take1".
		if(b == null) return a;
		if(b.length() == 0) return a;
		return a+'.'+b;
	}
	
	//-----------------------------------------------------------------------------------------------------
	//	recording
	//-----------------------------------------------------------------------------------------------------
	
	public static ServerRequest forRecording(String id)
	{
		// Only type and description are set, and the id becomes the description.
		return new ServerRequest(TYPE_RECORDING, id);
	}
	
	//-----------------------------------------------------------------------
	//	site requests
	//-----------------------------------------------------------------------
	
	public static ServerRequest forRoot(String description)
	{
		// Non-secure request whose server is the literal "<root>".
		return create("<root>", false, description);
	}
	
	public static ServerRequest forHeadquarters(boolean secureMode)
	{
		ServerRequest request = create("headquarters", secureMode, "Accessing Acmesoft Headquarters.");
		// create sets TYPE_SITE, so the type is overwritten here.
		request.type = ServerRequest.TYPE_HEADQUARTERS;
		return request;
	}
	
	public static ServerRequest forSite(String description)
	{
		// Secure request with a null server.
		return create(null, true, description);
	}

	public static ServerRequest create(String subdomain, boolean secure, String description)
	{
		ServerRequest request = new ServerRequest(ServerRequest.TYPE_SITE, description);
		request.server = normalize(subdomain);
		// Secure requests wait for two replies starting "200", others for one starting "250";
		// expectSuccess follows the same flag.
		if(secure)
		{
			request.expectedResponse = "200";
			request.pendingResponses = 2;
		}
		else
		{
			request.expectedResponse = "250";
			request.pendingResponses = 1;
		}
		request.expectSuccess = secure;
		return request;
	}
		
	//-----------------------------------------------------------------------------------------------------
	//	file transfer
	//-----------------------------------------------------------------------------------------------------
	
	public static ServerRequest forUpload(String fileName, String targetDir, boolean keepAlive, String description)
	{
		// When the target ends with a slash or backslash, the file name is appended, so
		// forRoster("class/") targets "class/students.lst"; with a null file name the directory is
		// used as given.
		if(fileName != null && (targetDir.endsWith("/")|targetDir.endsWith("\\")))
			targetDir += fileName;
		ServerRequest request = new ServerRequest(ServerRequest.TYPE_FILE_TRANSFER, description);
		// targetDir must be non-null; user receives the normalized file name, and one reply
		// starting "226" completes the request.
		request.directory = targetDir.trim();
		request.user = normalize(fileName);
		request.binary = keepAlive;
		request.flags = MODE_SINGLE;
		request.expectedResponse = "226";
		request.pendingResponses = 1;
		return request;
	}
		
	public static ServerRequest forSave(String subdomain, String file, boolean binary, boolean secure, String description)
	{
		ServerRequest request = new ServerRequest(ServerRequest.TYPE_SAVE_FILE, description);
		// subdomain must be non-null; the normalized file name is stored in user.
		request.directory = subdomain.trim();
		request.user = normalize(file);
		request.keepAlive = binary;
		request.verbose = secure;
		request.flags = MODE_DOUBLE;
		request.expectedResponse = "250";
		request.pendingResponses = 1;
		return request;
	}
	
	public static ServerRequest forMedia(String subdomain, String file, String description)
	{
		ServerRequest request = new ServerRequest(ServerRequest.TYPE_ASSIGNMENT_UPLOAD, description);
		// No reply code is set, so consumeResponse never reports completion for this request.
		request.directory = subdomain.trim();
		request.fileName = normalize(file);
		return request;
	}
	
	public static ServerRequest forSubmission(String subdomain, String file, String description)
	{
		ServerRequest request = new ServerRequest(ServerRequest.TYPE_SUBMISSION, description);
		request.directory = subdomain.trim();
		request.fileName = normalize(file);
		return request;
	}
	
	public static ServerRequest forStudentAssignments(String className, String recordingFolder, String recordingName)
	{
		// A null file name leaves directory as the trimmed class name; the single "226" reply from
		// forUpload still applies, and fileName holds the joined recording name.
		ServerRequest request = ServerRequest.forUpload(null, className, true, "Downloading student assignments.");
		request.type = ServerRequest.TYPE_STUDENT_ASSIGNMENTS;
		request.fileName = joinPath(recordingFolder, recordingName);
		return request;
	}
	
	public static ServerRequest forSystemSettings(String targetDir)
	{
		// The file lands under a temp folder: forSystemSettings("acct/") targets
		// "acct/temp/system.prefs.txt".
		ServerRequest request = ServerRequest.forUpload("system.prefs.txt", targetDir+"temp/", true, "Downloading system settings.");
		request.type = ServerRequest.TYPE_SYSTEM_SETTINGS;
		return request;
	}
	
	public static ServerRequest forAccountSettings(String targetDir)
	{
		ServerRequest request = ServerRequest.forUpload("prefs.txt", targetDir+"temp/", true, "Downloading account settings.");
		request.type = ServerRequest.TYPE_ACCOUNT_SETTINGS;
		return request;
	}
	
	public static ServerRequest forAnnouncements(String className, String recordingFolder, String recordingName)
	{
		ServerRequest request = ServerRequest.forUpload(null, className, true, "Downloading class announcements.");
		request.type = ServerRequest.TYPE_ANNOUNCEMENTS;
		request.fileName = joinPath(recordingFolder, recordingName);
		// Same setup as student assignments, but with expectSuccess cleared.
		request.expectSuccess = false;
		return request;
	}
	
	public static ServerRequest forRoster(String folderPath)
	{
		ServerRequest request = ServerRequest.forUpload("students.lst", folderPath, true, "Downloading student roster.");
		request.type = ServerRequest.TYPE_ROSTER;
		return request;
	}
	
	public static ServerRequest forLessons(String targetDir)
	{
		ServerRequest request = ServerRequest.forUpload("lessons.pkg", targetDir, true, "Downloading custom lessons.");
		request.type = ServerRequest.TYPE_LESSONS;
		request.expectSuccess = false;
		return request;
	}
	
	public static ServerRequest forResults()
	{
		ServerRequest request = new ServerRequest(ServerRequest.TYPE_RESULTS, "Downloading student results.");
		request.flags = 0;
		return request;
	}
	
	//-----------------------------------------------------------------------
	//	user requests
	//-----------------------------------------------------------------------
	
	public static ServerRequest forUser(String userName, boolean secure, String description)
	{
		ServerRequest request = new ServerRequest(ServerRequest.TYPE_USER, description);
		request.user = normalize(userName);
		request.expectSuccess = secure;
		return request;
	}
	
	public static ServerRequest forExpiredCheck()
	{
		ServerRequest request = new ServerRequest(ServerRequest.TYPE_EXPIRY_CHECK, null);
		request.description = "Checking account for expired recordings and graphs.";
		request.expectSuccess = false;
		// expectSuccess is false, and one reply starting "250" completes the check.
		request.expectedResponse = "250";
		request.pendingResponses = 1;
		return request;
	}
		
	//-----------------------------------------------------------------------
	//	existing file check on a site or user folder
	//-----------------------------------------------------------------------
	
	public static ServerRequest forExistingFile(boolean userSite, boolean secure, String subdomain, String targetFileName)
	{
		ServerRequest request = new ServerRequest(ServerRequest.TYPE_FILE_EXISTS, null);
		// The normalized subdomain goes to user for a user site and to directory otherwise; the
		// target file name is stored as given, not normalized.
		if(userSite)
			request.user = normalize(subdomain);
		else
			request.directory = normalize(subdomain);
		request.description = "Checking for existing file: "+subdomain;
		request.fileName = targetFileName;
		request.expectSuccess = secure;
		return request;
	}
		
	//-----------------------------------------------------------------------------
	//	accessors
	//-----------------------------------------------------------------------------
	
	public int getType()
	{
		return type;
	}

	public int getProgress()
	{
		return progress;
	}
	
	public boolean isType(int type)
	{
		if(type == this.type) return true;
		return false;
	}
	
	//--------------------------------------------------------------------------
	//	consumeResponse - true once all expected replies have arrived
	//--------------------------------------------------------------------------
	
	public boolean consumeResponse(String reply)
	{
		// reply must be non-null once a code is set. Example: a secure site request starts at 2,
		// so a first "200 ..." reply drops it to 1 and returns false, and a second reaches 0 and
		// returns true; non-matching replies change nothing.
		if(expectedResponse == null) return false;
		if(reply.startsWith(expectedResponse))
		{
			pendingResponses--;
			// Matching replies after completion push the count below zero and keep returning true.
			if(pendingResponses > 0) return false;
			return true;
		}
		return false;
	}
}
