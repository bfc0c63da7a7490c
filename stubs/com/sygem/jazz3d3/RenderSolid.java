// Stand-in for the Jazz3D solid-fill renderer (com.sygem.jazz3d3.RenderSolid, not served): drawn as outlines.
package com.sygem.jazz3d3;

public class RenderSolid extends Render
{
}
