// Stand-in for the Jazz3D 3D font (com.sygem.jazz3d3.primitive.Font3d, not served): the stand-in draws no glyphs.
package com.sygem.jazz3d3.primitive;

public class Font3d
{
    public Font3d(String path) {}
}
