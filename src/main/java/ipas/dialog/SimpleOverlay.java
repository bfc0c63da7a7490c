/*
 * A CommentTag whose validate does nothing, so it holds only what CommentTag stores.
 */
package ipas.dialog;

public class SimpleOverlay extends CommentTag{

	/*
		Init
	*/
	public SimpleOverlay(HtmlPanel page,String widgetName,Object value) 
		throws Exception 
	{
		super(page,widgetName,widgetKey,value);
	}
	void validate() throws Exception{
		//nothing, yet
	}
}
