package ipas.dpad;

import ipas.licensing.AnalyzerSession;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The Practice / Compete mode switches of the 3D simulator; they fire "PRACTICE" and "COMPETE".
 */
public class SceneController extends JPanel {

    private JRadioButton practiceButton = new JRadioButton("Practice Mode");
    private JRadioButton competeButton = new JRadioButton("Compete Mode");
    private ButtonGroup modeGroup = new ButtonGroup();

    public SceneController(AnalyzerSession session, ActionListener listener) {
        setOpaque(false);
        practiceButton.setActionCommand("PRACTICE");
        competeButton.setActionCommand("COMPETE");
        JRadioButton[] buttons = { practiceButton, competeButton };
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setOpaque(false);
            buttons[i].setForeground(session.getSkinDecorator().stageFontColor);
            buttons[i].addActionListener(listener);
            modeGroup.add(buttons[i]);
            add(buttons[i]);
        }
    }

    public void setPracticeSelected(boolean practice) {
        if (practice)
            practiceButton.setSelected(true);
        else
            competeButton.setSelected(true);
    }
}
