// Stand-in for the Jazz3D renderer base (com.sygem.jazz3d3.Render, not served): draws each visible face of an object
// as an outline in the object's colour into the world's pixel and depth buffers.
package com.sygem.jazz3d3;

public class Render
{
    protected Object3d obj;
    protected boolean hidden, fog_on;
    protected int width, height, ymin, ymax, col, lred, lgreen, lblue, fogr, fogg, fogb;
    protected double hither = World.NEAR, yon = 1000.0;
    protected Vertex v1, v2;
    protected int[] sbuff;
    protected float[] zbuff;

    // the outline stand-in draws every mode the same way
    public void setDrawingMode(int mode) {}

    void render(Object3d o, World w)
    {
        obj = o;
        width = w.width;
        height = w.height;
        sbuff = w.sbuff;
        zbuff = w.zbuff;
        takeColour(o);
        for (int i = 0; i < o.faceCount(); i++) draw_face(i);
    }

    void takeColour(Object3d o)
    {
        lred = o.red;
        lgreen = o.green;
        lblue = o.blue;
    }

    protected void draw_face(int i)
    {
        Shape f = obj.getFace(i);
        if (!obj.visible(f)) return;
        col = (lred << 16) | (lgreen << 8) | lblue;
        for (int k = 0; k < f.ids.length; k++)
        {
            v1 = obj.getVertex(f.ids[k]);
            v2 = obj.getVertex(f.ids[(k + 1) % f.ids.length]);
            int n = (int) Math.max(Math.abs(v2.screenx - v1.screenx), Math.abs(v2.screeny - v1.screeny)) + 1;
            for (int s = 0; s <= n; s++)
            {
                int x = Math.round(v1.screenx + (v2.screenx - v1.screenx) * s / n);
                int y = Math.round(v1.screeny + (v2.screeny - v1.screeny) * s / n);
                float z = v1.cz + (v2.cz - v1.cz) * s / n;
                if (x < 0 || y < 0 || x >= width || y >= height || z >= zbuff[x + y * width]) continue;
                zbuff[x + y * width] = z;
                sbuff[x + y * width] = col;
            }
        }
    }
}
