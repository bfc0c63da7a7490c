/*
 * Change event whose source is a DrillFile and which carries at most one payload, picked by the
 * constructor overload: a grid model, a track, a point list or a label, with the rest left null.
 * Index, value and mode are set after construction and default to 0, 0 and -1.
 */
package app.cast;

import app.grid.GridModel;

import java.util.EventObject;

public class SceneEvent extends EventObject
{
  private int index = 0;
  private int value = 0;
  private String label = null;
  private int mode = -1;
  private DrillFile level;
  private PointList texture = null;
  private Track2 media = null;
  private GridModel floor = null;

  public SceneEvent(DrillFile paramDrillFile) {
    super(paramDrillFile);
    this.level = paramDrillFile;
  }

  public SceneEvent(DrillFile paramDrillFile, GridModel paramGridModel) {
    this(paramDrillFile);
    this.floor = paramGridModel;
  }

  public SceneEvent(DrillFile paramDrillFile, Track2 paramTrack2) {
    this(paramDrillFile);
    this.media = paramTrack2;
  }

  public SceneEvent(DrillFile paramDrillFile, PointList paramPointList) {
    this(paramDrillFile);
    this.texture = paramPointList;
  }

  public SceneEvent(DrillFile paramDrillFile, String paramString) {
    this(paramDrillFile);
    this.label = paramString;
  }

  public PointList getTexture() {
    return this.texture;
  }

  public GridModel getFloor() {
    return this.floor;
  }

  public Track2 getMedia() {
    return this.media;
  }

  public DrillFile getLevel() {
    return this.level;
  }

  public int getIndex()
  {
    return this.index;
  }

  public void setIndex(int paramInt)
  {
    this.index = paramInt;
  }

  public void setValue(int paramInt)
  {
    this.value = paramInt;
  }

  public int getValue()
  {
    return this.value;
  }

  public void setMode(int paramInt)
  {
    this.mode = paramInt;
  }

  public int getMode()
  {
    return this.mode;
  }

  public String getLevelName() {
    // Delegates to the DrillFile given at construction.
    return getLevel().getFileName();
  }

  public String getLabel() {
    return this.label;
  }
}
