// Stand-in for the Jazz3D texture renderer (com.sygem.jazz3d3.RenderTextured, not served): textures are not drawn
// by this stand-in; the object shows as outlines.
package com.sygem.jazz3d3;

public class RenderTextured extends Render
{
    public void setTexture(Texture t) {}

    public void setTexture(int index) {}
}
