// Stand-in for the Jazz3D texture (com.sygem.jazz3d3.Texture, not served): textures are not drawn by the stand-in.
package com.sygem.jazz3d3;

public class Texture
{
    public void setTransparentColour(int r, int g, int b) {}
}
