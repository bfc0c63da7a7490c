/*
 * Flow step that gates a feature on licence activation. The constructor resolves an activation
 * label (the "Activation" term, or else the label of an ActivationPlugIn step found in the
 * context) and an optional "Fail" label. launch shows the matching notice and routes the flow
 * accordingly. createDrillSettings is a separate static factory for default drill attributes.
 */
package ipas.plugins;

import app.sports.model.Attributes;
import ipas.AppConstants;
import ipas.command.CommandBase;
import ipas.command.TrackParams;
import ipas.licensing.AnalyzerSession;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JOptionPane;

/**
 * A plugin that introduces a feature that can only function in a
 * fully-activated program.  For inactive programs it informs the user of the
 * feature and, when an activation target is known, offers to open it;
 * otherwise it tells the user how to purchase the feature.  It then stops and
 * moves on to the fail target or the next step.
 */

public class FeaturePlugIn extends CommandBase
{
	private String activationTarget = null;
	private String failTarget = null;
	
	public FeaturePlugIn(TrackParams terms, String pluginCode)
	{
		super(terms, pluginCode);
		activationTarget = terms.getString("Activation", (String)null);
		failTarget = terms.getString("Fail", (String)null);
		
		// try to infer the buying directive
		
		if (activationTarget == null)
		{
			// Falls back to the context's ActivationPlugIn step and uses its label only when it is
			// non-empty. Without one the target stays null, and launch shows the purchase notice
			// instead of the yes/no question.
			CommandBase base = getContext().findStepOfType(ActivationPlugIn.class);
			
			if (base != null)
			{
				String target = base.getLabel();
				
				if (target != null && target.length() > 0)
				{
					activationTarget = target;
				}
			}
		}
	}
	
	public void launch()
	{
		// When the licence is active, launch returns without stopping or advancing the step.
		if (getFlow().getTestReporter().isActive() == true)
		{
			return;
		}
		
		if (activationTarget == null)
		{
			JOptionPane.showMessageDialog
			(getSession().getFrame(),
				"This tool is a feature of the \"Full Featured\" version of\n" +
				AppConstants.fullProgramName + "\n" +
				"that is available when " + AppConstants.fullProgramName + "\n" +
				"has been activated or purchased." + 
				"\n\nTo purchase, select the Enhance option of the Setup menu.",
				"iPAS Plug-in Manager",
				JOptionPane.INFORMATION_MESSAGE);
		}
		else
		{
			int sel = JOptionPane.showConfirmDialog
			(getSession().getFrame(), 
				"This tool is a feature of the full version of\n" + AppConstants.fullProgramName + 
				".  \n\nDo you want to see more information?",
				"iPAS Plug-in Manager",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
			
			// Yes stops the step and jumps to the activation label. No, or closing the box, falls
			// through to the fail routing below, as does the plain notice.
			if (sel == JOptionPane.YES_OPTION)
			{
				stop();
				getContext().gotoLabel(activationTarget);
				return;
			}
		}
		
		// fail.
		
		stop();
		
		// Without a Fail label the flow advances to the next step; otherwise it jumps to that
		// label.
		if (failTarget == null)
			advance();
		else
		{
			getContext().gotoLabel(failTarget);
		}
	}
	
	public static Attributes createDrillSettings(AnalyzerSession app)
	{
		// Fixed defaults for a new drill-settings record. The only session-dependent value is the
		// fonts directory from the path config; the other paths are relative directory names
		// ending in a slash. The drill file major version comes from
		// PptManager.DRILL_MAJOR_VERSION cast to short.
		Attributes defaults = new Attributes();
		
		defaults.putFloat("INTERVAL", 2.0f);
		defaults.putShort("FIXED_TEMPO", (short) 120);
		defaults.putBoolean("COUNT_RESTRICTION", false);
		defaults.putInt("COUNT_RESTRICTION_LIMIT", 80);
		defaults.putShort("DRILL_FILE_MAJOR_VERSION", (short) PptManager.DRILL_MAJOR_VERSION);
		defaults.putShort("DRILL_FILE_MINOR_VERSION", (short) 0);
		defaults.putFont("SYMBOL_FONT", new Font("SansSerif", Font.PLAIN, 12));
		defaults.putFont("LABEL_FONT", new Font("SansSerif", Font.PLAIN, 7));
		defaults.putInt("LABEL_POSN", 0);
		defaults.putBoolean("DESIGNER_CD_OPERATING_MODE", false);
		defaults.putBoolean("OVERRIDE_SECURITY", false);
		defaults.putText("PRINT_TAG", "");
		defaults.putText("SPECIAL_3D_FONTNAME", "pyjava");
		defaults.putText("SPECIAL_3D_VIEWER_FONTNAME", "pyview");
		defaults.putText("PYWARE_3D_FONTNAME", "pyjava2");
		defaults.putInt("SECONDARY_SYMBOL_SIZE", 12);
		defaults.putColor("SECONDARY_SYMBOL_COLOR", Color.black);
		
		// paths
		
		defaults.putString("Audio", "Audio/");
		defaults.putString("Drills", "Drills/");
		defaults.putString("Fonts", app.getPathConfig().getFontsDir());
		defaults.putString("Props", "Props/");
		defaults.putString("TempDir", "Temp/");
		
		return defaults;
	}

	public String getFailTarget()
	{
		return failTarget;
	}
}
