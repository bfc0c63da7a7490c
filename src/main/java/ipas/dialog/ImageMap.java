/*
 * Scans an HtmlPanel's page text tag by tag, without an HTML parser, and turns each <area> tag
 * into a Hotspot tagged with the name of the <map> that encloses it. A second pass records every
 * <img> with its usemap name, the alignment of its enclosing paragraph and its width. Each hotspot
 * is then linked to the images whose usemap matches its page URL. findAreas returns hotspots in
 * document order, filtered by kind and level.
 */
package ipas.dialog;

import java.util.Vector;

public class ImageMap {
	private Vector areas;

	/**
	 * The offsets 7 and 8 step over "align=" or "width=" plus an opening double quote, and over
	 * "usemap=" plus its quote, so values must use double quotes. The n4 < n3 check keeps a match
	 * inside the current tag. width becomes 0 when it is missing or not an integer.
	 */
	private MapArea[] parseAreaTags(final String str) {
		String align = null;
		int width = 0;
		final Vector<MapArea> dst = new Vector<MapArea>();
		int n = 0;
		int n4;
		int n2;
		while ((n2 = str.indexOf("<", n)) != -1) {
			final int n3 = str.indexOf(">", n2);
			// This happens only when no '>' follows, and it returns an empty result, dropping
			// images already found. Otherwise the next search starts at this '>'.
			if (n3 < n2) {
				return new MapArea[0];
			}
			if (str.indexOf("</p>", n2) == n2) {
				align = null;
			}
			if (str.indexOf("<p ", n2) == n2 && (n4 = str.indexOf("align=", n2) + 7) > n2 && n4 < n3) {
				align = str.substring(n4, str.indexOf("\"", n4));
			}
			if (str.indexOf("<img ", n2) == n2) {
				width = 0;
				if ((n4 = str.indexOf("width=", n2) + 7) > n2 && n4 < n3) {
					try {
						width = Integer.parseInt(str.substring(n4, str.indexOf("\"", n4)));
					} catch (NumberFormatException e) {
						width = 0;
					}
				}
				if ((n4 = str.indexOf("usemap=", n2) + 8) > n2 && n4 < n3) {
					dst.add(new MapArea(str.substring(n4, str.indexOf("\"", n4)), align, width));
				} else {
					dst.add(new MapArea(width));
				}
			}
			n = n3;
		}
		final MapArea[] dst2 = new MapArea[dst.size()];
		dst.copyInto(dst2);
		return dst2;
	}

	/**
	 * Each hotspot with a page URL calls alignTo once for every matching image, in document order.
	 */
	private void linkAreas(final MapArea[] array) {
		for (int n = 0; n < this.areas.size(); ++n) {
			final Hotspot area = this.getArea(n);
			final String pageUrl = area.getPageUrl();
			if (pageUrl != null) {
				for (int i = 0; i < array.length; ++i) {
					if (array[i].matchesName(pageUrl)) {
						area.alignTo(array[i].align, array[i].width);
					}
				}
			}
		}
	}

	/**
	 * The map name is read from name="..." (the offset 6 skips the attribute name and its quote)
	 * and is cleared at </map>, so areas outside any map get a null name. The text passed to
	 * Hotspot.parse runs from '<' up to but not including '>'. Areas that cannot be parsed are
	 * logged and skipped.
	 */
	public ImageMap( final HtmlPanel htmlPanel) {
		this.areas = new Vector();
		final String s = htmlPanel.getPageText();
		String substring = null;
		int n = 0;
		int n2;
		while ((n2 = s.indexOf("<", n)) != -1) {
			final int n3 = s.indexOf(">", n2);
			if (n3 < n2) {
				return;
			}
			if (s.indexOf("</map>", n2) == n2) {
				substring = null;
			}
			if (s.indexOf("<map ", n2) == n2) {
				final int n4 = s.indexOf("name=", n2) + 6;
				if (n4 > n2 && n4 < n3) {
					substring = s.substring(n4, s.indexOf("\"", n4));
				}
			}
			if (s.indexOf("<area ", n2) == n2) {
				final String substring2 = s.substring(n2, n3);
				final Hotspot parse = Hotspot.parse(htmlPanel, substring2, substring);
				if (parse != null) {
					this.areas.add(parse);
				} else {
					System.out.println("Unable to parse \"area\" tag: " + substring2);
				}
			}
			n = n3;
		}
		this.linkAreas(this.parseAreaTags(s));
	}

	private Hotspot getArea( final int index) {
		return (Hotspot) this.areas.elementAt(index);
	}

	/**
	 * Keeps the document order of the matching hotspots.
	 */
	public Hotspot[] findAreas( final int n, final int n2) {
		final Vector<Hotspot> dst = new Vector<Hotspot>();
		for (int n3 = 0; n3 < this.areas.size(); ++n3) {
			final Hotspot area = this.getArea(n3);
			if (area.hasKind(n) && area.meetsLevel(n2)) {
				dst.addElement(this.getArea(n3));
			}
		}
		final Hotspot[] dst2 = new Hotspot[dst.size()];
		dst.copyInto(dst2);
		return dst2;
	}

	public void clear() {
		this.areas.clear();
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();
		for (int n = 0; n < this.areas.size(); ++n) {
			sb.append(this.getArea(n) + "\n");
		}
		return sb.toString();
	}

	private class MapArea {
		String mapName;
		String align;
		int width;

		public MapArea( final int width) {
			this.width = width;
		}

		public MapArea( final String mapName, final String align, final int width) {
			this.mapName = mapName;
			this.align = align;
			this.width = width;
		}

		public boolean matchesName( final String str) {
			// Matching ignores case and allows a leading '#': usemap="#nav" gives mapName "#nav",
			// which matches "nav". Images without usemap have a null name and never match.
			return this.mapName != null && (this.mapName.equalsIgnoreCase(str) || this.mapName.equalsIgnoreCase("#" + str));
		}
	}
}
