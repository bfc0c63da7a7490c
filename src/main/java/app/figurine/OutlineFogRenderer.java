/*
 * Draws faces as single outline edges into the screen and depth buffers, blending line pixels
 * toward the fog colour when their depth lies inside the world's fog range. draw_face picks the
 * face and edge and caches fog and clip values, drawEdge walks the pixels with interpolated depth,
 * plotPixel clips to the screen, and plotFogPixel depth-tests and writes.
 */
package app.figurine;

import com.sygem.jazz3d3.Render;
import com.sygem.jazz3d3.RenderOutline;
import com.sygem.jazz3d3.Shape;
import com.sygem.jazz3d3.Vertex;
import com.sygem.jazz3d3.World;

public class OutlineFogRenderer extends RenderOutline
{
    int _fogRed, _fogGreen, _fogBlue;
    int _fogFactor, _fogScale;
    double _fogInverseRange, _fogDepth;

    double _hither, _yon, _fogStart, _fogEnd;

    public Render cloneRenderer() { return new OutlineFogRenderer(); }

    protected final void draw_face(int i)
    {
        Shape f = obj.getFace(i);

		// In hidden mode only faces neither culled nor visible are drawn; otherwise only visible
		// faces.
		if (hidden) {
			if ((obj.culled(f)) || (obj.visible(f))) return;
		} else {
			if (!obj.visible(f)) return;
		}
		
        ymax = 0;
        ymin = height;

        col = ((lred << 16) + (lgreen<<8) + lblue );

        _fogInverseRange = 1.0 / (World.fogend - World.fogstart);
        _fogScale = (int)(_fogInverseRange * 256.0);

        // Each face contributes only the edge between its vertices 1 and 2.
        v1 = obj.getVertex(f.getVertexID(1));
        v2 = obj.getVertex(f.getVertexID(2));

        _hither = hither;
        _yon = yon;
        _fogStart = World.fogstart;
        _fogEnd = World.fogend;

        drawEdge (v1,v2);
    }

    // Bresenham line walk with linearly interpolated depth
    final void drawEdge (Vertex v1, Vertex v2)
    {
        int x0 = (int)v1.screenx;
        int x1 = (int)v2.screenx;
        int y0 = (int)v1.screeny;
        int y1 = (int)v2.screeny;

        float z0 = v1.cz;
        float z1 = v2.cz;

        int   dx = x1-x0;
        int   dy = y1-y0;
        float dz = (z1-z0);

        int   y_inc = 1;
        int   x_inc = 1;

        if(dy < 0) { dy = -dy; y_inc = -1; }
        if(dx < 0) { dx = -dx; x_inc = -1; }

        // Steps along the longer axis; doubling dx and dy keeps the error term integral. With
        // coinciding endpoints max is 0 and only the first pixel is plotted.
        int max = dx>dy?dx:dy;

        dy = dy * 2;
        dx = dx * 2;
        plotPixel(x0,y0,z0);

        // Depth grows by an equal share each step, reaching z1 at the last pixel.
        float dz2 = dz / (max);

        if(dx > dy)
        {
            int dodj = dy - (dx/2);
            while(x0 != x1)
            {
                if(dodj >= 0) { y0 += y_inc; dodj -= dx; }
                x0 += x_inc;
                z0 += dz2;
                dodj += dy;
                plotPixel(x0,y0,z0);
            }
        }
        else
        {
            int dodj = dx-(dy/2);

            while(y0 != y1)
            {
                if(dodj >= 0) { x0 += x_inc; dodj -= dy; }
                y0 += y_inc;
                z0 += dz2;
                dodj += dx;
                plotPixel(x0,y0,z0);
            }
        }
    }

    final void drawHiddenEdge (Vertex v1, Vertex v2, boolean last)
    {
    }

    final void plotPixel(int x, int y, float z)
    {
        if (x < 0 || x > (width - 1) || y < 0 || y > (height-1)) return;

        plotFogPixel(x + width*y,z);
    }

   final void plotFogPixel(int pixelNum, float zpos)
    {
        // Outside the fog range or with fog off, the pixel takes the plain line colour if nearer
        // than the stored depth and between hither and yon.
        if (!fog_on || (zpos <= _fogStart || zpos >= _fogEnd))
        {
            if (zpos < zbuff[pixelNum] && zpos > _hither && zpos < _yon)
            {
                sbuff[pixelNum] = (lred << 16) | (lgreen << 8) | lblue;
                zbuff[pixelNum] = zpos;
            }
            return;
        }

        // inside the fog range: blend the line colour toward the fog colour by depth
        if (zpos < zbuff[pixelNum] && zpos< _yon)
        {
            // 0 at fog start rising to 256 at fog end: start 100, end 300, depth 250 gives 256 -
            // 50/200 × 256 = 192, three quarters of the way to the fog colour.
            _fogFactor = (int)(256.0 - (_fogEnd - zpos) * _fogInverseRange * 256.0);

            _fogRed   = (lred      )<<16;
            _fogGreen = (lgreen    )<<8;
            _fogBlue  = (lblue     );

            _fogRed += ((fogr - _fogRed) * _fogFactor) >> 8;
            _fogGreen += ((fogg - _fogGreen) * _fogFactor) >> 8;
            _fogBlue += ((fogb - _fogBlue) * _fogFactor) >> 8;

            sbuff[pixelNum] = ((_fogRed & 0x00FF0000) | (_fogGreen & 0x0000FF00) | (_fogBlue));
            zbuff[pixelNum] = zpos;
        }
    }
}
