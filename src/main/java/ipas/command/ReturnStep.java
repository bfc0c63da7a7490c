package ipas.command;

/**
Restore a GOSUB in progress.
*/
public class ReturnStep extends CommandBase {

	public static String KEYWORD = "RETURN";


    /**
    Constructor.
	@param params  TrackParams
    */
    public ReturnStep (TrackParams params) {
 		super(params, KEYWORD);
   }
   

   /**
   Restore saved session.
   */
   @Override
   public synchronized void start() {
		// Start and stop run back to back, then the position saved by GOSUB is restored.
		super.start();
		super.stop();
		getContext().restoreSaved();
   }


}
