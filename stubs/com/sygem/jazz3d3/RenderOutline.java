// Stand-in for the Jazz3D outline renderer (com.sygem.jazz3d3.RenderOutline, not served): outlines in its pen colour.
package com.sygem.jazz3d3;

public class RenderOutline extends Render
{
    public void setPenColour(int r, int g, int b)
    {
        lred = r;
        lgreen = g;
        lblue = b;
    }

    @Override
    void takeColour(Object3d o) {}
}
