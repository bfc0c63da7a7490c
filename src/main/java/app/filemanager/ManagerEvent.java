/*
 * Event sent by FileManagerDialog to its listeners: an info event when an account is ready, or a
 * result event that carries the path of a copied download.
 */
package app.filemanager;

import java.util.EventObject;

public class ManagerEvent extends EventObject 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Kinds matched by fireEvent; the one-argument constructor leaves kind 0, which matches
	 * neither.
	 */
	public static int KIND_INFO = 1;
	public static int KIND_RESULT = 2;
	private int kind = 0;
	private String message;
		
	public ManagerEvent(FileManagerDialog source) 
	{
		super(source); 
	}

	public ManagerEvent(FileManagerDialog source, int kind) 
	{
		super(source); 
		this.kind = kind;
	}
	
	/**
	 * Builds a result event whose message is the given text.
	 */
	public static ManagerEvent create(FileManagerDialog source, String message)
	{
		ManagerEvent event = new ManagerEvent(source, KIND_RESULT);
		event.message = message;
		return event;
	}

	/**
	 * Returns the kind of event.
	 * @return result of KIND_INFO or KIND_RESULT
	 */
	public int getKind()
	{
		return kind;
	}

	public boolean isKind(int kind)
	{
		if (getKind() == kind)
			return true;
		
		return false;
	}

	public String getMessage()
	{
		return message;
	}
}
