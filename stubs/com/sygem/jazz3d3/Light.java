// Stand-in for the Jazz3D light (com.sygem.jazz3d3.Light, not served): the outline stand-in draws without lighting.
package com.sygem.jazz3d3;

public class Light
{
    public Light(double x, double y, double z) {}

    public void setColour(int r, int g, int b) {}

    public void setIntensity(double intensity) {}
}
