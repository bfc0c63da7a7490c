package app.sports.model;

import java.util.Vector;

/**
 * A list of Float values plus a baseline that is added to every sum; reads through valueAt are
 * clamped to the ends instead of throwing.
 */
public class FloatVector extends Vector
{
    public float baseline = 0.0f;
    
    public FloatVector()
    {
    }
    
    public FloatVector(float value)
    {
        addValue(value);
    }
    
    public FloatVector(FloatVector v1)
    {
        // A null source gives an empty vector with a zero baseline.
        if (v1 != null) {
            baseline = v1.baseline;
            for (int i=0; i<v1.size(); ++i) {
                addValue(v1.valueAt(i) );
            }
        }
    }
    
    /** Returns the baseline plus the sum of the floats in the Vector
     */
    public float total()
    {
        float total = baseline;
        
        for (int i=0; i<size(); ++i) {
            total += valueAt(i);
        }
        return total;
    }
    
    /** Returns the baseline plus the sum of the first limit floats in the Vector
     */
    public float partialSum(int limit)
    {
        float total = baseline;
        
        for (int i=0; i<limit; ++i) {
            total += valueAt(i);
        }
        return total;
    }
    
    /** Element by element subtraction if the vectors are the same size, else
     *  return null.  Baselines are also subracted.
     */
    public FloatVector minus(FloatVector v2)
    {
        if (v2 == null) return null;
        if (v2.size() != size() ) return null;

        FloatVector v3 = new FloatVector();
        for (int i=0; i<size(); ++i) {
            float f1 = valueAt(i);
            float f2 = v2.valueAt(i);

            v3.addValue(f1-f2);
        }
        v3.baseline = baseline - v2.baseline;
        return v3;
    }
    
    /** Provides a pad-safe float value from the internal Vector.  That is, if
     *  the internal vector has no elements, 0.0f is returned.  If there are
     *  elements, but the index falls off the ends of the vector, then the 
     *  index is rounded to 0 or x-1 (the last valid element).
     */
    public float valueAt(int index)
    {
        if (size() == 0) return 0.0f;

        index = Math.min(Math.max(index, 0), size()-1);

        return ((Float) elementAt(index)).floatValue();
    }
    
    /** Sets the value at the specified index.  Adjacent values are not changed.
     *  No checking is performed to verify that the index is valid
     */
    public void setValueAt(float value, int index)
    {
        setElementAt(new Float(value), index);
    }
    
    /** Adds a float to the end of the internal Vector.
     *  The added value is returned.
     */
    public float addValue(float value)
    {
        addElement(new Float(value));
        return value;
    }
    
    /** Performs a scale-transformation on each element of the vector and
     *  returns a completely independent vector
     */
    public FloatVector scale(float factor)
    {
        FloatVector v2 = new FloatVector();
        
        for (int i=0; i<size(); ++i) {
            v2.addValue(valueAt(i)*factor);
        }
        v2.baseline = baseline * factor;
        return v2;
    }

    /** Performs a translate-transformation positively on each element of the vector and
     *  returns a completely independent vector.  The result has the size of the
     *  parameter; missing elements of this vector are padded by valueAt.
     */
    public FloatVector plus(FloatVector v2)
    {
        if (v2 == null) return null;
        
        FloatVector v3 = new FloatVector();
        
        // The loop runs over v2's length, so a shorter receiver is padded by its last value, e.g.
        // [1] plus [10,20] gives [11,21]; an empty receiver adds 0.
        for (int i=0; i<v2.size(); ++i) {
            v3.addValue(valueAt(i)+v2.valueAt(i));
        }
        v3.baseline = baseline + v2.baseline;
        return v3;
    }
    
    /** Interpolates one FloatVector to another in elementwise fashion.  If
     *  the length of the two vectors is not the same, null is returned.
     *  <p>
     *  If factor is 0, this vector is returned.
     */
    public FloatVector interpolate(FloatVector v2, float factor)
    {
        if (v2 == null) {
            return this;
        }
        if (size() != v2.size() ) {
            return null;
        }
        if (factor == 0.0f) {
            return this;
        }
        
        // Both vectors have the same size, so no elements are from pad areas.
        
        FloatVector v3 = new FloatVector();
        
        for (int i=0; i<size(); ++i) {
            float d = valueAt(i);
            
            // Linear blend, e.g. d=0, v2 value 4, factor 0.25 gives 1; factors outside 0..1
            // extrapolate.
            v3.addValue(d+ (v2.valueAt(i)-d)*factor);
        }
        v3.baseline = baseline + (v2.baseline-baseline)*factor;
        return v3;
    }
    
    /** Mirror the array in place
     */
    public void reverse()
    {
        int limit = size();
        
        // With an odd size the middle element stays where it is.
        for (int i=0; i<limit/2; ++i) {
            Object o1 = elementAt(i);
            Object o2 = elementAt(limit-i-1);
            
            setElementAt(o1, limit-i-1);
            setElementAt(o2, i);
        }
    }
}
