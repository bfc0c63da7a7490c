// Stand-in for the Jazz3D face (com.sygem.jazz3d3.Shape, not served): the ids of the vertices around one face.
package com.sygem.jazz3d3;

public class Shape
{
    final int[] ids;

    Shape(int[] ids) { this.ids = ids; }

    public int getVertexID(int i) { return ids[i]; }
}
