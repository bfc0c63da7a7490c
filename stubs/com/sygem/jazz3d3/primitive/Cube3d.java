// Stand-in for the Jazz3D cube (com.sygem.jazz3d3.primitive.Cube3d, not served): a unit cube around (x, y, z).
package com.sygem.jazz3d3.primitive;

import com.sygem.jazz3d3.Object3d;

public class Cube3d extends Object3d
{
    public Cube3d(double x, double y, double z)
    {
        setPosition(x, y, z);
        for (int i = 0; i < 8; i++) addVertex((i & 1) - 0.5, ((i >> 1) & 1) - 0.5, ((i >> 2) & 1) - 0.5);
        addFace(0, 2, 3, 1);
        addFace(4, 5, 7, 6);
        addFace(0, 1, 5, 4);
        addFace(2, 6, 7, 3);
        addFace(0, 4, 6, 2);
        addFace(1, 3, 7, 5);
    }
}
