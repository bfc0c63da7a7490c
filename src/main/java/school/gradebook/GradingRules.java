/*
 * Holds a class's grading settings, saves and loads them as a fixed 20-byte record, and turns them
 * into overdue deductions and a current grade. calculate walks a GradeTableModel's rows in average
 * or merit mode and stores the result in grade, plus the merit totals in merit mode.
 * getGradeSummary reads those fields, so it reflects the last calculate call. Assignment reaches
 * computeDeduction through getOverdueDeduction, and getDescription renders the same settings as
 * student-facing text.
 */
package school.gradebook;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GradingRules
{
	public static long millisPerDay = 24*60*60*1000;
	
	public static int MODE_AVERAGE = 0;
	public static int MODE_MERIT = 1;
	/**
	 * Any value other than MODE_AVERAGE is graded by the merit calculation, but only MODE_MERIT
	 * itself gets a per-day merit penalty.
	 */
	public int gradeMode = MODE_AVERAGE;
	public int overduePenalty = 5;
	public int meritThreshold = 50;
	public int meritPoints = 5;
	public int meritPenalty = 1;
	public boolean allowLate = true;
	/**
	 * Set only by markChanged, and not written by save.
	 */
	boolean changed = false;
	
	public static int DEFAULT_GRADE_MODE = 0;
	public static int MODE_ALTERNATE = 1;
	public boolean missingAsZero = false;
	public int gradeModeCode = DEFAULT_GRADE_MODE;
	public int maxPoints = 20;
	public int extraCredit = 0;
	public int gradeCap = 400;
	public int offset = 0;
	public int penaltyLimit = 400;
	public int revision = 0;
	
	/**
	 * Outputs of the last calculate call; save does not write them.
	 */
	public int earnedMeritPoints = 0;
	public int possibleMeritPoints = 0;
	public int grade = 0;
	
	//---------------------------------------------------------------------------------
	//	Constructor -
	//---------------------------------------------------------------------------------
	
	public GradingRules()
	{
		
	}
	
	public GradingRules(DataInputStream raf) throws IOException
	{
		load(raf);
	}
	
	public void save(DataOutputStream dos) throws IOException
	{
		// Writes 5 bytes, 2 booleans, 1 byte and 6 shorts, 20 bytes in total, and load must read
		// in this same order. Byte fields round-trip only within -128..127, so a meritThreshold of
		// 200 comes back as -56.
		dos.writeByte(gradeMode);
		dos.writeByte(overduePenalty);
		dos.writeByte(meritThreshold);
		dos.writeByte(meritPoints);
		dos.writeByte(meritPenalty);
		dos.writeBoolean(allowLate);
		dos.writeBoolean(missingAsZero);
		dos.writeByte(gradeModeCode);
		dos.writeShort(maxPoints);
		dos.writeShort(gradeCap);
		dos.writeShort(penaltyLimit);
		dos.writeShort(extraCredit);
		dos.writeShort(offset);
		dos.writeShort(revision);
	}
	
	public void load(DataInputStream raf) throws IOException
	{
		gradeMode = raf.readByte();
		overduePenalty = raf.readByte();
		meritThreshold = raf.readByte();
		meritPoints = raf.readByte();
		meritPenalty = raf.readByte();
		allowLate = raf.readBoolean();
		
		missingAsZero = raf.readBoolean();
		gradeModeCode = raf.readByte();
		maxPoints = raf.readShort();
		gradeCap = raf.readShort();
		penaltyLimit = raf.readShort();
		extraCredit = raf.readShort();
		offset = raf.readShort();
		revision = raf.readShort();
	}
	
	//--------------------------------------------------------------------------------------------
	//	computeDeduction - overdue deduction, capped at the points or merit points available
	//--------------------------------------------------------------------------------------------
	
	public float getDeductionPerDay()
	{
		// Zero for any mode other than the two named ones, which makes every deduction zero.
		float d = 0;
		if(gradeMode == MODE_AVERAGE) d = overduePenalty;
		else if(gradeMode == MODE_MERIT) d = meritPenalty;
		return d;
	}
	public int computeDeduction(long due, long done, int points)
	{
		// Whole days between deadline and submission day, truncated toward zero; an early
		// submission gives a negative count, which the next line clamps to 0.
		int dayCount = new Long((done - due)/millisPerDay).intValue();
		// In average mode with overduePenalty 5, a submission 3 days after the deadline gives 3*5
		// = 15 points off.
		int deduction = new Float(Math.max(dayCount,0)*getDeductionPerDay()).intValue();
		// Caps: in average mode at the assignment's points, so 15 off 10 points becomes 10; in
		// merit mode at meritPoints, so 7 days at 1 each becomes 5 with the default meritPoints.
		if(gradeMode == MODE_AVERAGE && deduction > points) deduction = points;
		if(gradeMode == MODE_MERIT && deduction > meritPoints) deduction = meritPoints;
		return deduction;
	}
	
	public boolean isChanged()
	{
		return changed;
	}
	
	public void markChanged()
	{
		changed = true;
	}
	
	//----------------------------------------------------------------------------------------------------
	//	current student grade calculations
	//----------------------------------------------------------------------------------------------------
	
	//--------------------------------------------------------------------------------------------
	//	Average mode
	//	Mean of submitted scores less overdue deductions; overdue assignments
	//	that were not submitted count as zero.
	//--------------------------------------------------------------------------------------------
	
	private void calculateAverage(GradeTableModel model)
	{
		int rowCount = model.getRowCount();
		int sum = 0;
		int count = 0;
		for(int i=0;i<rowCount;i++)
		{
			Assignment assignment = model.getRow(i);
			boolean submitted = assignment.isSubmitted();
			boolean late = assignment.isOverdue();
			boolean addScore = false;
			boolean addCount = false;
			// Overdue and unsubmitted counts as a zero, while unsubmitted and not yet overdue is
			// left out of both sum and count.
			if(!submitted && late)
			{
				addCount = true;
			}
			if(submitted && !late)
			{
				addScore = addCount = true;
			}
			if(submitted && late)
			{
				addScore = addCount = true;
			}
			if(addScore)
			{
				// The deduction measures the submission day against the deadline, whereas late
				// above compares today's date with it.
				int deduction = assignment.getOverdueDeduction(this);
				sum += Math.max(assignment.getPoints() - deduction, 0);
			}
			if(addCount)
			{
				count++;
			}
		}
		if(count == 0)
		{
			grade = 0;
		}
		else
		{
			// Example: 90 on time, 80 submitted two days late with penalty 5 (70), and one missing
			// overdue assignment give 160/3, rounded to 53.
			grade = Math.round(((float)sum)/count);
		}
	}

	//---------------------------------------------------------------------------------------------------------
	//	Merit Mode
	//	S = [Sum of (merit units for each graded assignment)] / [(number of graded assignments) * (merit units per assignment)]
	//---------------------------------------------------------------------------------------------------------
	
	private void calculateMerit(GradeTableModel model)
	{
		int rowCount = model.getRowCount();
		int sum = 0;
		int count = 0;
		for(int i=0;i<rowCount;i++)
		{
			Assignment assignment = model.getRow(i);
			boolean submitted = assignment.isSubmitted();
			// Merit is earned only when points reach meritThreshold; late again compares today
			// with the deadline.
			boolean scored = assignment.getPoints() >= meritThreshold;
			boolean late = assignment.isOverdue();
			boolean addScore = false;
			boolean addCount = false;
			// Unsubmitted work counts only when it is overdue and unscored; unsubmitted work that
			// is not overdue, or that has points at the threshold, adds nothing.
			if(!submitted && !scored && late)
			{
				addCount = true;
			}
			if(submitted && !scored && !late)
			{
				addCount = true;
			}
			if(submitted && !scored && late)
			{
				addCount = true;
			}
			if(submitted && scored && !late)
			{
				addCount = true;
				addScore = true;
			}
			if(submitted && scored && late)
			{
				addCount = true;
				addScore = true;
			}
			if(addScore)
			{
				int deduction = assignment.getOverdueDeduction(this);
				sum += Math.max(meritPoints - deduction, 0);
			}
			if(addCount)
			{
				// Each counted row adds the full meritPoints, so count is the total possible merit
				// points.
				count += meritPoints;
			}
		}
		earnedMeritPoints = sum;
		possibleMeritPoints = count;
		if(count == 0)
		{
			grade = 0;
		}
		else
		{
			// Example with meritPoints 5: four counted rows (count 20), three of them scored on
			// time (sum 15), give round(15/20*100) = 75.
			grade = Math.round(((float)sum)/count*100);
		}
	}
	
	//----------------------------------------------------------------------------------------------------
	//	calculate
	//----------------------------------------------------------------------------------------------------
	
	public int calculate(GradeTableModel model)
	{
		// Both calculations overwrite grade, and merit also overwrites earnedMeritPoints and
		// possibleMeritPoints.
		if(gradeMode == MODE_AVERAGE)
			calculateAverage(model);
		else
			calculateMerit(model);
		return grade;
	}
	
	public String getGradeSummary()
	{
		String s = "";
		if(gradeMode == MODE_AVERAGE)
		{
			s = "Grade Average="+grade;
		}
		else
		{
			s = "Overall Grade="+grade+"  (Merit Points "+earnedMeritPoints+" of "+possibleMeritPoints+")";
		}
		return s;
	}
	
	//---------------------------------------------------------------------------------------------------
	//	getDescription
	//---------------------------------------------------------------------------------------------------
	
	public String getDescription()
	{
		StringBuffer buf = new StringBuffer();
		if(gradeMode == MODE_AVERAGE)
		{
			buf.append("Your grade is based on an average of all assignments.  ");
			if(allowLate)
			{
				buf.append(
				"You can turn in assignments past due, but there will be a "+
				overduePenalty+
				" point deduction from an assignments "+
				"grade for each day the assignment is overdue.  "+
				"When a grade in the grade column includes a subtraction such "+
				"as 90-5, the subtraction value is the overdue deduction.  "+
				"For example: 90-5 has a 5 point deduction, and the student "+
				"would earn 85 for the assignment.  ");
			}
			else
			{
				buf.append("Any assignments past due, will be given a zero.  ");
			}
		}
		else
		{
			buf.append("Your grade is based on merit points earned per assignment.  All assignments scoring at least "+meritThreshold+" will be given "+meritPoints+" merit points.  ");
			if(allowLate)
			{
				buf.append(
				"You can turn in assignments past due.  However, if an assignment is past due, there will be a "+
				meritPenalty+ 
				" point deduction from the merit points "+
				"earned for each day the assignment is overdue.  ");
			}
			else
			{
				buf.append("Any assignments past due, will be given no merit points.  ");
			}
			buf.append("Your grade is the percentage of total possible merit points that you have earned.  ");
			if(gradeMode == MODE_MERIT)
			{
				buf.append(
				"The Grd|Pt column shows both the assignment grade and the merit points earned for the assignment.  ");
				buf.append(
				"For example: 100|5 earned 5 merit points for an assignment that was given an assessment grade of 100.  ");
			}
		}
		return buf.toString();
	}
}
