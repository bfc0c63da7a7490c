// Stand-in for the Jazz3D quad (com.sygem.jazz3d3.primitive.Quad3d, not served): a unit square in the x-y plane.
package com.sygem.jazz3d3.primitive;

import com.sygem.jazz3d3.Object3d;

public class Quad3d extends Object3d
{
    public Quad3d(double x, double y, double z)
    {
        setPosition(x, y, z);
        addVertex(-0.5, -0.5, 0);
        addVertex(0.5, -0.5, 0);
        addVertex(0.5, 0.5, 0);
        addVertex(-0.5, 0.5, 0);
        addFace(0, 1, 2, 3);
    }
}
