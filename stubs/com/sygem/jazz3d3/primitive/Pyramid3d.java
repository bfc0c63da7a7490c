// Stand-in for the Jazz3D pyramid (com.sygem.jazz3d3.primitive.Pyramid3d, not served): a base of the given number of
// sides and its apex one unit toward -z.
package com.sygem.jazz3d3.primitive;

import com.sygem.jazz3d3.Object3d;

public class Pyramid3d extends Object3d
{
    public Pyramid3d(int sides, double x, double y, double z)
    {
        setPosition(x, y, z);
        int[] base = new int[sides];
        for (int i = 0; i < sides; i++)
        {
            addVertex(0.5 * Math.cos(2 * Math.PI * i / sides), 0.5 * Math.sin(2 * Math.PI * i / sides), 0.5);
            base[i] = i;
        }
        addVertex(0, 0, -0.5);
        addFace(base);
        for (int i = 0; i < sides; i++) addFace(i, (i + 1) % sides, sides);
    }
}
