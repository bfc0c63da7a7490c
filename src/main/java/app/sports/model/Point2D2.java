/*
 * Mutable float 2-D point with value-style helpers: arithmetic methods return new points and leave
 * this one unchanged, while set and setFrom overwrite x and y in place. angleTo and
 * offsetFromAngle combine to rotate a point about a pivot.
 */
package app.sports.model;

public class Point2D2   
{ 
    public float x = (float) 0.0; 
    public float y = (float) 0.0; 
    public Point2D2()
    {
    }

    public Point2D2(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    public Point2D2(Point2D2 p)
    {
        x = p.x;
        y = p.y;
        
    }

    public void setFrom(Point2D2 p)
    {
        set(p.x, p.y);
    }

    public void set(float x, float y) 
    { 
        this.x = x; 
        this.y = y; 
    }

    public Point2D2(double cartX, double cartY)
    {
        // Doubles are narrowed to float, so precision beyond float is lost.
        x = new Float(cartX).floatValue();
        y = new Float(cartY).floatValue();
        
    }

    public boolean equalsPoint(Point2D2 b)
    {
        if (b == null) return false;
        
        if (b.x == x && b.y == y) {
            return true;
        }
        return false;
    }

    public boolean isNear(Point2D2 b)
    {
        
        
        // Each axis is tested separately against 0.4, so this is a square window, not a radius; a
        // null argument throws.
        if (Math.abs(b.x - x) < 0.4 && Math.abs(b.y - y) < 0.4) {
            return true;
        }
            
        
        return false;
    }

    public float distance(Point2D2 b) 
    { 
        float d;
        if (b == null) {
            // A null argument yields 0 rather than an exception.
            return (float) 0.0;
        }
        d = (Math.abs(x - b.x) * Math.abs(x - b.x) + Math.abs(y - b.y) * Math.abs(y - b.y));
        if (d == 0.0) {
            return (float) 0.0;
        }

        return (float) Math.sqrt(d);
    }

    public double angleTo(Point2D2 b)
    {
        Point2D2 c = minus(b);
        double x, y, angle;
        
        x = new Float(c.x).doubleValue();
        y = new Float(c.y).doubleValue();
        // Adding π to the angle of this−b gives the direction from this toward b, in (0, 2π]; for
        // example, from (0,0) to (1,0) the result is 2π.
        angle = Math.PI+Math.atan2(y, x);
        
        return angle;
    }

    /** @param angleShift angle in radians 
     */
    public Point2D2 offsetFromAngle(Point2D2 b, double angleShift)
    {
        // Rotates this point about pivot b by −angleShift radians and keeps its distance; for
        // example this=(1,0), b=(0,0) and shift π/2 yield about (0,−1).
        float dist = (float) b.distance(this);
        double angle = b.angleTo(this);
        float x, y;
        
        x = ((float) Math.cos( (angle - angleShift)) ) * dist;
        y = ((float) Math.sin( (angle - angleShift)) ) * dist;
        
        return new Point2D2(b.x + x, b.y + y);
    }

    public Point2D2 minus(Point2D2 b)
    {
        if (b == null) {
            return new Point2D2(x, y);
        }
        else {
            return new Point2D2(x - b.x, y - b.y);
        }
    }

    public Point2D2 plus(Point2D2 b)
    {
        if (b == null) {
            return new Point2D2(x, y);
        }
        else {
            return new Point2D2(x + b.x, y + b.y);
        }
    }

    public Point2D2 times(Point2D2 b)
    {
        if (b == null) {
            // Unlike minus and plus, a null argument yields the origin rather than a copy.
            return new Point2D2(0.0F, 0.0F);
        }
        else {
            return new Point2D2(x * b.x, y * b.y);
        }
    }

    public Point2D2 scaled(float factor)
    {
        return new Point2D2(x * factor, y * factor);
    }

    public Point2D2 translated(float deltaX, float deltaY)
    {
        return new Point2D2(x + deltaX, y + deltaY);
    }

    public Point2D2 sum(Point2D2 b) 
    { 
        // Same as plus, but throws on a null argument.
        return new Point2D2(b.x + x, b.y + y); 
    }
    
    public boolean isZero()
    {
        if (x == 0 && y == 0) {
            return true;
        }
        return false;
    }
    
    /** Computes the midpoint between two points.
     */
    public Point2D2 midpoint(Point2D2 b)
    {
        return new Point2D2((x + b.x)/2, (y + b.y)/2);
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder("x=");
        sb.append(Float.toString(x));
        sb.append(" y=");
        sb.append(Float.toString(y));
        return sb.toString();
    }
}
