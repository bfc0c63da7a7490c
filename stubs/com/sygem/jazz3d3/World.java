// Stand-in for the Jazz3D world (com.sygem.jazz3d3.World, a 3D renderer, not served): an AWT canvas holding the
// scene's objects and camera; it draws the faces of the visible objects as outlines (no lighting, no textures).
package com.sygem.jazz3d3;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Arrays;
import java.util.Vector;

public class World extends Canvas
{
    public static double fogstart = 10.0, fogend = 30.0;
    static final double NEAR = 0.1;

    private final Camera3d camera = new Camera3d();
    private final Vector objects = new Vector();
    private int nextId = 1;
    private Color background = Color.black;
    private BufferedImage image;
    int width, height;
    int[] sbuff;
    float[] zbuff;

    public Camera3d getCamera() { return camera; }

    // the stand-in needs no registration code, draws no anti-aliased or filtered pixels and renders on request
    public void setRegCode(String code) {}

    public void setAntiAliasing(boolean on) {}

    public void setBilinear(boolean on) {}

    public void setDelay(int millis) {}

    // outlines are not lit
    public void addLight(Light light) {}

    public void setBackgroundColour(int r, int g, int b) { background = new Color(r, g, b); }

    public int addObject(Object3d o)
    {
        o.id = nextId++;
        objects.add(o);
        return o.id;
    }

    public void deleteObject(int id)
    {
        for (int i = objects.size() - 1; i >= 0; i--)
            if (((Object3d) objects.get(i)).id == id) objects.remove(i);
    }

    // objects are ready to draw as soon as they are added
    public void prepNewObjects() {}

    public void prepareCanvas()
    {
        int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
        if (image == null || w != width || h != height)
        {
            width = w;
            height = h;
            image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            sbuff = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
            zbuff = new float[w * h];
        }
        Arrays.fill(sbuff, background.getRGB() & 0xFFFFFF);
        Arrays.fill(zbuff, Float.MAX_VALUE);
    }

    public void generateImage()
    {
        for (int i = 0; i < objects.size(); i++)
        {
            Object3d o = (Object3d) objects.get(i);
            if (!o.getVisible()) continue;
            camera.project(o, width, height);
            o.getRenderer().render(o, this);
        }
    }

    public void drawImage()
    {
        Graphics g = getGraphics();
        if (g == null || image == null) return;
        g.drawImage(image, 0, 0, null);
        g.dispose();
    }

    public void finishCanvas() { Toolkit.getDefaultToolkit().sync(); }

    public void redraw()
    {
        prepareCanvas();
        generateImage();
        drawImage();
        finishCanvas();
    }

    public void destroy()
    {
        objects.clear();
        image = null;
    }
}
