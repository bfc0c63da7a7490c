// Stand-in for the Jazz3D vertex (com.sygem.jazz3d3.Vertex, not served): a point and its projection on the canvas.
package com.sygem.jazz3d3;

public class Vertex
{
    double x, y, z;
    public float screenx, screeny, cz;

    Vertex(double x, double y, double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }
}
