package app.figurine;

import java.util.EventObject;

/** Progress of a figurine set while its textures load */
public class FigurineEvent extends EventObject
{
	private String message;

	public FigurineEvent(FigurineSet source)
	{
		this(source, null);
	}

	public FigurineEvent(FigurineSet source, String message)
	{
		super(source);
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}
}
