// Stand-in for the Jazz3D camera (com.sygem.jazz3d3.Camera3d, not served): a position looking along +z toward the
// point it is aimed at; rotations turn it about a pivot point (tilt about x, pan about z); it projects object
// vertices onto the canvas.
package com.sygem.jazz3d3;

public class Camera3d
{
    private double x, y, z, tilt, pan, px, py, pz;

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

    // angles in degrees about x, y, z, turning the camera around the pivot (px, py, pz)
    public void rotateLocal(double ax, double ay, double az, double px, double py, double pz)
    {
        tilt += ax;
        pan += az;
        this.px = px;
        this.py = py;
        this.pz = pz;
    }

    void project(Object3d o, int w, int h)
    {
        double t = Math.toRadians(tilt), p = Math.toRadians(pan);
        Vertex c = o.getCenter();
        for (int i = 0; i < o.vertices.size(); i++)
        {
            Vertex v = o.getVertex(i);
            double wx = c.x + v.x - px, wy = c.y + v.y - py, wz = c.z + v.z - pz;
            double x1 = wx * Math.cos(p) + wy * Math.sin(p), y1 = wy * Math.cos(p) - wx * Math.sin(p);
            double y2 = y1 * Math.cos(t) - wz * Math.sin(t), z2 = y1 * Math.sin(t) + wz * Math.cos(t);
            double dx = x1 + px - x, dy = y2 + py - y, dz = z2 + pz - z;
            v.cz = (float) dz;
            v.screenx = (float) (w / 2 + h * dx / dz);
            v.screeny = (float) (h / 2 - h * dy / dz);
        }
    }
}
