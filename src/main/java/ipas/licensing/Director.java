/*
 * Runs a list of script steps on its own worker thread, which the constructor starts. Callers
 * never start steps themselves: advance, gotoLabel, gotoStep, resume and restoreSaved only set the
 * next index. The worker loop, which polls every 100 ms, then moves current to that index and
 * starts the step. Before each switch the old index is kept in resumeAt and its step in
 * runningStep, so resume can jump back. A separate list of named ScriptTimer parameters can have
 * its listeners added, removed or cleared by name.
 */
package ipas.licensing;

import java.util.Vector;

import ipas.command.CommandBase;
import ipas.fingering.Note;
import ipas.script.ScriptRunner;
import ipas.ui.ScriptTimer;
import ipas.ui.TickListener;

/**
    Manages the replay of script steps in an orderly
    way. Desired next steps are set using gotoLabel or gotoStep,
    The next one is picked up by the worker thread and
    started as soon as possible (asynchronously).
 */
 
public class Director implements Runnable
{
    private Vector steps = new Vector(); // holds script steps
    private Vector parameters = new Vector(); // ScriptTimer elements of the script
    private ScriptRunner context;    // owner holding information and commands
    /**
     * Index of the step started last; it is -1 after reset until the worker picks up the first
     * step.
     */
    private int current = 0;
    /**
     * Requested index, or -1 when nothing is pending.
     */
    private int next = -1;
    private int savedIndex = -1;
    private Thread thread = null;
    /**
     * The worker sets this to the step at the previous index, so it is null right after the first
     * step following reset starts.
     */
    private CommandBase runningStep = null;    // last started step
    private int resumeAt = -1;
    
    public Director( ScriptRunner owner)
    {
        this.context = owner;
        thread = new Thread(this);
        thread.setName("Director");
        thread.start();
    }
    
    public void stop() // requests worker thread to terminate
    {
        // Clearing thread ends the worker loop on its next check, up to one 100 ms sleep later.
        interruptAll();
        for (int i=0; i < steps.size(); i++) 
            stepAt(i).unregister();
        thread = null;
    }
    
    public void addStep( CommandBase aStep )
    { 
        steps.add( aStep );
    }
    
    private CommandBase stepAt( int index ) 
    {
        // An out-of-range index gives null instead of throwing.
        if ((index < 0) | (index >= steps.size())) 
            return null;
        else 
            return (CommandBase) steps.elementAt(index); 
    }
    
    public void interruptStepsOf( Class clazz )
    // stop the running script elements 
    {
        CommandBase step;
        for (int i=0 ; i < steps.size() ; i++ )
        {
            step = stepAt(i);
            // Matches the exact runtime class, not subclasses, and a null class matches every
            // step. Only active steps are stopped.
            if (((step.getClass() == clazz) | (clazz == null)) && step.isActive()) 
                stepAt(i).stop();
        }
    }
    
    public void interruptAll()
    {
        interruptStepsOf(null);
    }
    
    public synchronized void reset()
    {
       // Example: current -1 makes advance set next to 0, so the worker restarts from the first
       // step.
       current = -1;  
       runningStep = null;
       resumeAt = -1;
       advance();
    }
    
    public void advance()
    // schedule the next step, or end the script after the last one
    { 
        // clear any fingering shown for the previous step
        context.getContext().getEventDispatcher().showNote((Note) null);
        
        // With no steps, 0 < -1 fails and the script ends at once.
        if (current < steps.size()-1) 
            next = current+1;
        else
            context.endScript(null);
    }
    
    public void resume()
    {
        // Does nothing while resumeAt is -1, which holds after reset until a second step has
        // started.
        if (resumeAt !=-1) { next = resumeAt; }
    }
    
    public void saveCurrent()
    {
        savedIndex = current;
    }
    
    public void restoreSaved()
    {
        // Schedules the step after the saved one. While savedIndex is still -1 this picks step 0,
        // and a saved last step ends the script.
        if (savedIndex < steps.size()-1)
            next = savedIndex + 1;
        else
            context.endScript(null);
    }
        
    public void gotoLabel( String label )
    {
        if (label == null) return;
        if (label.length() == 0) return;
        // The first case-insensitive match wins, and an unknown label aborts the script.
        for (int i=0; i < steps.size() ; i++ )
            if (stepAt(i).getLabel().compareToIgnoreCase(label) == 0)
            {
                next = i;
                return;
            }
        context.abortScript("Attempting to GOTO a label that does not exist. Label:"+label);
    }
    
    public void gotoStep( CommandBase step )
    {
        // Matches by identity; a step not in the list leaves next unchanged.
        for (int i=0; i < steps.size() ; i++ )
            if (stepAt(i) == step)
            { // req next exec to be the selected command node
                next = i;
                return;
            }
    }    
    
    public CommandBase findStep( String label )
    { 
        // An empty label gives null rather than matching a step whose label is empty.
        if (label.length() == 0)
            return null;
            
        for (int i=0; i < steps.size(); i++)
            if (stepAt(i).getLabel().compareToIgnoreCase(label) == 0)
                return stepAt(i);
        return null;
    }
    
    public CommandBase findStepOfType( Class stepType )
    {
        for (int i=0;i < steps.size() ; i++ ) 
        {
            CommandBase elem = stepAt(i);
            // isInstance also accepts subclasses, unlike interruptStepsOf.
            if (stepType.isInstance(elem)) return elem;
        }
        return null;
    }  
    
    public CommandBase getRunningStep()
    {
        return runningStep;
    }
    
    private ScriptTimer paramAt(int index) { return (ScriptTimer) parameters.elementAt(index); }

    public void addParam( ScriptTimer job )
    {
        parameters.addElement(job); 
    }

    public ScriptTimer findParam( String name )
    {
        for (int i=0;i < parameters.size() ; i++ )
            if (paramAt(i).matchesName(name)) 
                return paramAt(i);
        return null;
    }
        
    /**
     * Returns false only when no parameter matches the name.
     */
    public boolean updateParam( String name, TickListener newListener )
    {
        ScriptTimer param = findParam(name);
        if (param == null) return false;
        param.addListener(newListener);
        return true;
    }
    
    /**
     * Removes the given listener from the named parameter.
     */
    public boolean setParam( String name, TickListener listener )
    {
        ScriptTimer param = findParam(name);
        if (param == null) return false;
        param.removeListener(listener);
        return true;
    }

    /**
     * Clears every listener of the named parameter.
     */
    public boolean triggerParam( String name )
    {
        ScriptTimer param = findParam(name);
        if (param == null) return false;
        param.clearListeners();
        return true;
    }
    
    public void run()
    {
        while (thread != null)
        { // conditional activation & reset non-threaded functions
            if (next == -1)
            {
                try { Thread.sleep(100); } // sleep for 1/10 sec
                catch (Exception e) { };
            } 
            else 
            {   
                // Records the outgoing index before current changes, so resume can return to it.
                resumeAt = current;
                runningStep = stepAt(resumeAt);
                current = next;
                // next is cleared before start, so a goto issued while the step starts is kept for
                // the next pass.
                next = -1;
                stepAt(current).start();
            }
        }
    }
    
    public CommandBase getCurrentStep()
    {
        return current < 0 ? null : stepAt(current);
    }
    
    public void activateReadySteps()
    {
        // Calls refresh on each step that reports itself active.
        for (int i=0; i < steps.size(); i++) 
            if (stepAt(i).isActive())
                stepAt(i).refresh();
    }
}
