// Stand-in for the Jazz3D texture loader (com.sygem.jazz3d3.TextureLoader, not served): a texture for an image that
// exists, null when there is none.
package com.sygem.jazz3d3;

import java.awt.Image;
import java.io.File;

public class TextureLoader
{
    public static Texture loadImage(Image image, int size) { return image == null ? null : new Texture(); }

    public static Texture loadImage(String path, int size) { return new File(path).isFile() ? new Texture() : null; }
}
