/*
 * Turns a field coordinate into a text position relative to the nearest reference mark in a
 * PlotLayer. Each describe method finds the closest NODE or LONG_TICK Terminal on one axis, scales
 * the offset from it by the layer's unit factor, truncates it to the current precision, and adds a
 * direction word and a side or team name. describeYardLine works along the vertical marks with
 * unitFactorX; describeStep works along the horizontal ones with unitFactorY and names hashes and
 * side lines. Precision and the four names are settable state shared by both.
 */
package app.sports.model;

import app.grid.PlotLayer;
import app.grid.Terminal;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Converts a distance along the y-axis of a playing field to text matching a familiar numbering
 * system.  Also converts a distance along the x-axis to a hashmark description.
 *
 */
public class YardLineFormatter
{
    /**
     * Precision levels; the describe methods treat any other stored value as EIGHTH.
     */
    public static int WHOLE = 0;
    public static int HALF = 1;
    public static int QUARTER = 2;
    public static int EIGHTH = 3;

    public static int LEFT    = 0;
    public static int RIGHT   = 1;
    public static int VISITOR = 2;
    public static int HOME    = 3;

    private int precision = QUARTER;
    private String leftName = "Left";
    private String rightName = "Right";
    private String visitorName = "Visitor";
    private String homeName = "Home";
    private PlotLayer fieldModel;
    /**
     * One decimal place, used for hash offsets that have no fixed label.
     */
    private NumberFormat formatter = new DecimalFormat("#0.0");
    
    public YardLineFormatter(PlotLayer layer)
    {
        fieldModel = layer;
    }

    /**
     * Linear scan; ties keep the earlier item. Null is returned when no item matches, and callers
     * then measure from 0 with an empty label.
     */
    private Terminal findNearestPlay(int axis, float value)
    {
        float minDistance = Float.MAX_VALUE;
        Terminal nearestPlay = null;

        for (int i=0, limit = fieldModel.size(); i<limit; ++i) {
            Terminal t = fieldModel.getItem(i);

            if ((t.getKind() == Terminal.KIND_NODE | t.getKind() == Terminal.KIND_LONG_TICK)
                &&
                t.getOrientation() == axis) {
                float distance = Math.abs(value - t.getFraction() );

                if (distance < minDistance) {
                    minDistance = distance;
                    nearestPlay = t;
                }
            }
        }

        return nearestPlay;
    }

    /**
     * @param value static unit equivalents along the field model's run axis, i.e. +/- something like 12.5
     */
    public String describeYardLine(float value)
    {
        String steps = "";
        float refDistance = 0.0f;
        String refLabel = "";
        
        Terminal reference = findNearestPlay(Terminal.VERTICAL, value);

        if (reference != null) {
            refDistance = reference.getFraction();
            refLabel = reference.getLabel();
        }
        
        // Distances truncate toward zero to a multiple of the precision step; for example value
        // 3.3, reference 2.5 and unitFactorX 8 give 6.4 units, which QUARTER turns into 6.25.
        float yards = Math.abs( (value - refDistance)*fieldModel.getConfig().unitFactorX);
        float yardLine;

        if (precision == WHOLE) { 
            yardLine = (float) (new Float(yards).intValue());
        } 
        else if (precision == HALF) {
            yardLine = (float) (new Float(yards/0.5f).intValue())* 0.5f;
        }
        else if (precision == QUARTER) {
            yardLine = (float) (new Float(yards/0.25f).intValue())*0.25f;
        }
        else {
            yardLine = (float) (new Float(yards/0.125f).intValue())* 0.125f;
        }

        String position = "on";

        // An offset below one step returns early with an "On ... yd ln" text, named by the side of
        // centre the value lies on.
        if (yardLine == 0.0f) {
            if (value < 0.0f) {
                return "On "+leftName+" "+refLabel +" yd ln";
            }
            else if (value > 0.0f){
                return "On "+rightName+" "+refLabel +" yd ln";
            }
            else {
                return "On "+refLabel +" yd ln";
            }
        }

        // yardLine != 0.0
        
        if (refDistance < 0.0f) {//   "left" of center
            // Farther from centre (0) than the reference is outside and nearer is inside; a value
            // equal to the reference keeps "on".
            if (value < refDistance) {
                position = "outside";
            }
            else if (value > refDistance) {
                position = "inside";
            }
        }
        else if (refDistance > 0.0f) { // "right" of center
            if (value > refDistance) {
                position = "outside";
            }
            else if (value < refDistance) {
                position = "inside";
            }
        }
        else if (refDistance == 0.0f) { // reference is the 50 yd-ln
            // At the centre reference there is no inside or outside, so the label reads as "of"
            // plus the label instead.
            refLabel = "of " + refLabel;
            position = "";
        }

        // Counts print through String.valueOf(float), so whole numbers appear as, for example,
        // "3.0 stps"; only exactly 1.0 is singular.
        if (yardLine  == 1.0f) {
            steps = new StringBuilder(String.valueOf(yardLine)).append(" stp ").append(position).toString();
        }
        else {
            steps = new StringBuilder(String.valueOf(yardLine)).append(" stps ").append(position).toString();
        }
        
        String sd;
        
        // The side name comes from the sign of the value itself, not of the reference.
        if (value < 0.0f) {
            sd = new StringBuilder(String.valueOf(steps)).append(" ").append(leftName).append(" ").append(refLabel).append(" yd ln").toString();
        }
        else if (value > 0.0f) {
            sd = new StringBuilder(String.valueOf(steps)).append(" ").append(rightName).append(" ").append(refLabel).append(" yd ln").toString();
        }
        else {
            sd = new StringBuilder(String.valueOf(steps)).append(" ").append(refLabel).append(" yd ln").toString();
        }
        
        return sd;
    }

    private String formatHash(float value)
    {
        // Only the exact absolute values 6.25 and 8.75 get fixed labels; any other offset prints
        // as "@" plus one decimal, so -7.5 gives "@-7.5".
        if (Math.abs(value)   == 6.25) {
            return "NCAA";
        }
        else if (Math.abs(value) == 8.75) {
            return "HS";
        }
        else {
            return "@"+formatter.format(value);
        }
    }

    /**
     * @param value static unit equivalents along the field model's step axis, i.e. +/- something like 12.5
     */
    public String describeStep(float value)
    {
        String distance = "";
        float refDistance = 0.0f;
        String m = "";
        
        Terminal reference = findNearestPlay(Terminal.HORIZONTAL, value);
        
        if (reference != null) {
            refDistance = reference.getFraction();
            distance = reference.getLabel();
        }
        
        // Same truncation as describeYardLine, but along the other axis with unitFactorY.
        float yStepCount = Math.abs((value - refDistance)*fieldModel.getConfig().unitFactorY);
        float yl;

        if (precision == WHOLE) {
            yl = (float) (new Float(yStepCount).intValue());
        } 
        else if (precision == HALF) {
            yl = (float) (new Float(yStepCount/0.5f).intValue())* 0.5f;
        }
        else if (precision == QUARTER) {
            yl = (float) (new Float(yStepCount/0.25f).intValue())*0.25f;
        }
        else {
            yl = (float) (new Float(yStepCount/0.125f).intValue())* 0.125f;
        }

        String position = "on";
        
        // References at or right of centre share the second branch, so a centre reference still
        // gets "behind" or "in frnt of".
        if (yl != 0.0f) {
            if (refDistance < 0.0f) {//   "left" of center
                if (value < refDistance) {
                    position = "behind";
                }
                else if (value > refDistance) {
                    position = "in frnt of";
                }
            }
            else if (refDistance >= 0.0f) { // "right" of center
                if (value > refDistance) {
                    position = "in frnt of";
                }
                else if (value < refDistance) {
                    position = "behind";
                }
            }
        }
        
        if (yl != 0.0f) {
            m = new StringBuilder(String.valueOf(yl)).append(" stps ").append(position).toString();
        }
        else {
            // With no offset the text is just "on", with no count.
            m = position;
        }
        
        String sd;
        
        // A reference with a null label is a hash. The three null cases cover every non-NaN sign,
        // so distance.equals below is reached only with a non-null label. If no reference was
        // found, the label stays empty and the last branch applies.
        if (distance == null && refDistance < 0.0f) {
            sd = new StringBuilder(String.valueOf(m)).append(" ").append(visitorName).append(" hash (").append(formatHash(refDistance)).append(")").toString();
        }
        else if (distance == null && refDistance > 0.0f) {
            sd = new StringBuilder(String.valueOf(m)).append(" ").append(homeName).append(" hash (").append(formatHash(refDistance)).append(")").toString();
        }
        else if (distance == null && refDistance == 0.0f) {
            sd = new StringBuilder(String.valueOf(m)).append(" ").append("middle field").toString();
        }
        else if (distance.equals("0") && refDistance > 0.0f) {
            sd = new StringBuilder(String.valueOf(m)).append(" ").append(homeName).append(" side line").toString();
        }
        else if (distance.equals("0") && refDistance < 0.0f) {
            sd = new StringBuilder(String.valueOf(m)).append(" ").append(visitorName).append(" side line").toString();
        }
        else {
            sd = new StringBuilder(String.valueOf(m)).append(" ").append(distance).append(" yard line").toString();

        }
        return sd;
    }

    /** Returns the configured name for the given side or team constant.
     */
    public String sideName(int type_)
    {
        if (type_ == LEFT) {
            return leftName;
        }
        else if (type_ == RIGHT) {
            return rightName;
        }
        else if (type_ == VISITOR) {
            return visitorName;
        }
        else if (type_ == HOME) {
            return homeName;
        }
        // Unknown constants give an empty string.
        return "";
    }
    
    public void setPrecision(int p)
    {
        // No range check: values outside WHOLE..EIGHTH act as EIGHTH when describing and have an
        // empty precisionName.
        precision = p;
    }

    public void parsePrecision(String str)
    {
        // Case-insensitive; an unrecognised string leaves precision unchanged, and a null one
        // throws.
        if (str.equalsIgnoreCase("whole")) {
            setPrecision(WHOLE);
        }
        if (str.equalsIgnoreCase("half")) {
            setPrecision(HALF);
        }
        if (str.equalsIgnoreCase("quarter")) {
            setPrecision(QUARTER);
        }
        if (str.equalsIgnoreCase("eighth")) {
            setPrecision(EIGHTH);
        }
    }

    public static String precisionName(int p)
    {
        if (p == WHOLE) {
            return "whole";
        }
        if (p == HALF) {
            return "half";
        }
        if (p == QUARTER) {
            return "quarter";
        }
        if (p == EIGHTH) {
            return "eighth";
        }
        return "";
    }
    
    public String currentPrecisionName()
    {
        return precisionName(precision);
    }

    /**
     * Names are used as given; a null name prints as "null" in descriptions.
     */
    public void setTeamNames(String leftName_, String rightName_, String visitorName_, String homeName_)
    {
        leftName = leftName_;
        rightName = rightName_;
        visitorName = visitorName_;
        homeName = homeName_;
    }
}
