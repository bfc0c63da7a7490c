// Stand-in for the Jazz3D camera (com.sygem.jazz3d3.Camera3d, not served): a position looking along +z (toward the
// point it is aimed at below it), tilted about x and panned about z; it projects object vertices onto the canvas.
package com.sygem.jazz3d3;

public class Camera3d
{
    private double x, y, z, tilt, pan;

    public void setPosition(double x, double y, double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void pointAt(double x, double y, double z)
    {
        tilt = pan = 0;
    }

    // angles in degrees about x, y, z; this stand-in turns about the camera itself (the pivot offsets stay 0)
    public void rotateLocal(double ax, double ay, double az, double px, double py, double pz)
    {
        tilt += ax;
        pan += az;
    }

    void project(Object3d o, int w, int h)
    {
        double t = Math.toRadians(tilt), p = Math.toRadians(pan);
        Vertex c = o.getCenter();
        for (int i = 0; i < o.vertices.size(); i++)
        {
            Vertex v = o.getVertex(i);
            double dx = c.x + v.x - x, dy = c.y + v.y - y, dz = c.z + v.z - z;
            double x1 = dx * Math.cos(p) + dy * Math.sin(p), y1 = dy * Math.cos(p) - dx * Math.sin(p);
            double y2 = y1 * Math.cos(t) - dz * Math.sin(t), z2 = y1 * Math.sin(t) + dz * Math.cos(t);
            v.cz = (float) z2;
            v.screenx = (float) (w / 2 + h * x1 / z2);
            v.screeny = (float) (h / 2 - h * y2 / z2);
        }
    }
}
