package school.gradebook;

import com.wildcrest.j2printerworks.J2FlowPrinter;
import com.wildcrest.j2printerworks.J2PanelPrinter;
import com.wildcrest.j2printerworks.J2TablePrinter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import ui.layout.AlignedLayout;

public class GradePrintDialog extends JDialog
{
	GradeTableModel model;
	JPanel contentPanel = new JPanel();
	BorderLayout contentLayout = new BorderLayout();
	JPanel headerPanel = new JPanel();
	JPanel detailPanel = new JPanel();
	JPanel groupPanel = new JPanel();
	AlignedLayout headerLayout = new AlignedLayout();
	JLabel nameLabel = new JLabel();
	JLabel groupLabel = new JLabel();
	BorderLayout detailLayout = new BorderLayout();
	JLabel gradeLabel = new JLabel();
	BorderLayout groupLayout = new BorderLayout();
	JPanel bodyPanel = new JPanel();
	BorderLayout bodyLayout = new BorderLayout();
	Border topBorder;
	JTextArea textArea = new JTextArea();
	Border bodyBorder;

	public GradePrintDialog(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);
		try {			
			buildLayout();
			pack();
		}	catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public GradePrintDialog()
	{
		this(null, "", false);
	}

	public GradePrintDialog(GradeTableModel model, String name, String group)
	{
		this(null, "", false);
		this.model = model;
		groupLabel.setText(group);
		nameLabel.setText(name);
		gradeLabel.setText(this.model.getSession().getGradeSummary());
		textArea.setText(this.model.getSession().getDescription());
	}
	
	private void buildLayout() throws Exception
	{
		topBorder = BorderFactory.createEmptyBorder(10, 0, 0, 0);
		bodyBorder = BorderFactory.createEmptyBorder(5, 0, 0, 0);

		contentPanel.setLayout(contentLayout);
		headerPanel.setLayout(headerLayout);
		nameLabel.setPreferredSize(new Dimension(200, 15));
		nameLabel.setText("lblName");
		groupLabel.setPreferredSize(new Dimension(150, 15));
		groupLabel.setHorizontalAlignment(SwingConstants.LEFT);
		groupLabel.setText("lblGroup");
		detailPanel.setLayout(detailLayout);
		gradeLabel.setPreferredSize(new Dimension(300, 15));
		gradeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		gradeLabel.setText("lblGrade");
		groupPanel.setLayout(groupLayout);
		bodyPanel.setLayout(bodyLayout);
		bodyPanel.setBorder(bodyBorder);
		bodyPanel.setOpaque(false);
		bodyPanel.setPreferredSize(new Dimension(540, 70));
		headerPanel.setOpaque(false);
		headerPanel.setPreferredSize(new Dimension(540, 40));
		groupPanel.setOpaque(false);
		contentPanel.setOpaque(false);
		contentPanel.setPreferredSize(new Dimension(540, 44));
		getContentPane().setBackground(Color.white);
		detailPanel.setOpaque(false);
		headerLayout.setVgap(0);
		textArea.setFont(new java.awt.Font("Dialog", 0, 9));
		textArea.setOpaque(false);
		textArea.setPreferredSize(new Dimension(44, 12));
		textArea.setText("jTextArea1");
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		
		detailPanel.add(nameLabel, BorderLayout.CENTER);
		detailPanel.add(gradeLabel, BorderLayout.EAST);
		headerPanel.add(detailPanel,  null);
		headerPanel.add(groupPanel,  null);
		groupPanel.add(groupLabel, BorderLayout.NORTH);

		// lay down all panels
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.add(headerPanel, BorderLayout.NORTH);
		contentPanel.add(bodyPanel, BorderLayout.SOUTH);
		bodyPanel.add(textArea, BorderLayout.CENTER);
	}

	private J2PanelPrinter createHeaderPrinter() throws Exception
	{
		J2PanelPrinter j2p = new J2PanelPrinter(headerPanel);
		j2p.setPageRule(0);
		return j2p;
	}

	private J2TablePrinter createTablePrinter() throws Exception
	{
		JTable table = new JTable();
		table.setFont(new java.awt.Font("Dialog", 0, 10));
		table.setRowHeight(14);
		model.bindTable(table, null, model.getSession());
		model.sortRows();
		table.getTableHeader().setBackground(Color.white);
		return new J2TablePrinter(table);
	}
	
	private J2PanelPrinter createBodyPrinter() throws Exception
	{
		J2PanelPrinter j2p = new J2PanelPrinter(bodyPanel);
		j2p.setPageRule(0);
		return j2p;
	}
	
	public static J2FlowPrinter buildReport(GradeTableModel grades,
		String name,
		String group) throws Exception
	{
		GradePrintDialog dlg = new GradePrintDialog(grades, name, group);
		J2FlowPrinter jfp = new J2FlowPrinter();
		jfp.addFlowable(dlg.createHeaderPrinter());
		jfp.addFlowable(dlg.createTablePrinter());
		jfp.addFlowable(dlg.createBodyPrinter());
		jfp.clearFooters();
		jfp.setFooterFont(new java.awt.Font("Serif", 0, 10));
		jfp.setLeftFooter(' ' + dlg.nameLabel.getText());
		jfp.setRightFooter("###");
		return jfp;
	}
}
