// Stand-in for the Jazz3D scene object (com.sygem.jazz3d3.Object3d, not served): vertices around a centre, faces,
// colour, visibility and the renderer that draws it.
package com.sygem.jazz3d3;

import java.util.Vector;

public class Object3d
{
    private final Vertex center = new Vertex(0, 0, 0);
    final Vector vertices = new Vector();
    private final Vector faces = new Vector();
    private Render renderer = new RenderOutline();
    private boolean visible = true;
    int id = -1;
    int red = 255, green = 255, blue = 255;

    protected void addVertex(double x, double y, double z) { vertices.add(new Vertex(x, y, z)); }

    protected void addFace(int... ids) { faces.add(new Shape(ids)); }

    public int getID() { return id; }

    public boolean getVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public void setPosition(double x, double y, double z)
    {
        center.x = x;
        center.y = y;
        center.z = z;
    }

    public Vertex getCenter() { return center; }

    public void setColour(int r, int g, int b)
    {
        red = r;
        green = g;
        blue = b;
    }

    public void setRenderer(Render r) { renderer = r; }

    public Render getRenderer() { return renderer; }

    public void setName(String name) {}

    public void scaleObject(double sx, double sy, double sz)
    {
        for (int i = 0; i < vertices.size(); i++)
        {
            Vertex v = getVertex(i);
            v.x *= sx;
            v.y *= sy;
            v.z *= sz;
        }
    }

    // degrees about x, then y, then z, around the centre
    public void rotateLocal(double ax, double ay, double az)
    {
        double a = Math.toRadians(ax), b = Math.toRadians(ay), c = Math.toRadians(az);
        for (int i = 0; i < vertices.size(); i++)
        {
            Vertex v = getVertex(i);
            double y = v.y * Math.cos(a) - v.z * Math.sin(a), z = v.y * Math.sin(a) + v.z * Math.cos(a);
            double x = v.x * Math.cos(b) + z * Math.sin(b);
            v.z = z * Math.cos(b) - v.x * Math.sin(b);
            v.x = x * Math.cos(c) - y * Math.sin(c);
            v.y = x * Math.sin(c) + y * Math.cos(c);
        }
    }

    public Shape getFace(int i) { return (Shape) faces.get(i); }

    int faceCount() { return faces.size(); }

    public Vertex getVertex(int i) { return (Vertex) vertices.get(i); }

    // a face seen from behind (its projected corners turn clockwise)
    public boolean culled(Shape f)
    {
        if (f.ids.length < 3) return false;
        Vertex a = getVertex(f.ids[0]), b = getVertex(f.ids[1]), c = getVertex(f.ids[2]);
        return (b.screenx - a.screenx) * (c.screeny - a.screeny) - (b.screeny - a.screeny) * (c.screenx - a.screenx) < 0;
    }

    // a face whose corners all lie in front of the camera
    public boolean visible(Shape f)
    {
        for (int i = 0; i < f.ids.length; i++)
            if (getVertex(f.ids[i]).cz <= World.NEAR) return false;
        return true;
    }
}
