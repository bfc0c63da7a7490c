// Stand-in for the Jazz3D 3D text object (com.sygem.jazz3d3.primitive.Text3d, not served): placed at (x, y, z);
// the outline stand-in draws no glyphs.
package com.sygem.jazz3d3.primitive;

import com.sygem.jazz3d3.Object3d;

public class Text3d extends Object3d
{
    public Text3d(String text, Font3d font, double width, double height, double depth, float x, float y, int z)
    {
        setPosition(x, y, z);
    }
}
