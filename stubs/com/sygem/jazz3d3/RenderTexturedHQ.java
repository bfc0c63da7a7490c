// Stand-in for the Jazz3D high-quality texture renderer (com.sygem.jazz3d3.RenderTexturedHQ, not served).
package com.sygem.jazz3d3;

public class RenderTexturedHQ extends RenderTextured
{
}
