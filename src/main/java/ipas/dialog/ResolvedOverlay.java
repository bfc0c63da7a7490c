/*
 * A CommentTag whose validate stores getString() as the resolved URL, and whose source text is the
 * tag name.
 */
package ipas.dialog;

public class ResolvedOverlay extends CommentTag{

	private String resolvedUrl;
	
	/*
		Init
	*/
	public ResolvedOverlay(HtmlPanel page,String helpName,Object value) 
		throws Exception 
	{
		super(page,helpName,helpKey,value);
	}
	
	void validate() throws Exception{
		resolvedUrl=getString();
	}

	/*
		Gets and Sets
	*/
	public String getSourceText() {return getName();}
	public String getResolvedUrl() {return resolvedUrl;}
}
