package app.cast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Performer orientation head box data.
 */
public class FaceData
{
private DrillFile drill;
private final int reserved = 0;

/**
 * Create face data for the given drill file.
 */
public FaceData(DrillFile ia) {
    drill = ia;
}

/**
 * Store the FaceData in the stream.
 */
public synchronized void write(DataOutputStream os) throws IOException {
    // When every orientation on every page is zero, no FACE section is written at all.
    if (!hasFaces())
        return;

    // determine the number of performer, collect them for writing.

    Vector fe = collectFaces();

    // write the section tag, length of the data part
    // and datapart of the entry to the stream.
    // Note: size not included in 4byte size.

    os.writeBytes("FACE");
    // The length counts what follows it: reserved byte, entry count, then a two-byte key plus run
    // bytes per entry. One entry with runs [3,5,0] gives 1+2+2+3 = 8.
    os.writeInt(computeLength(fe));
    os.writeByte(reserved);
    os.writeShort(fe.size());

    for (int i = 0; i < fe.size(); i++) {
        FaceEntry e = (FaceEntry)fe.elementAt(i);
        // writeShort keeps only the low 16 bits of the performer id.
        os.writeShort(e.key);
        os.write(e.bytes);
    }
}

/**
 * Read from the stream. The 4-letter section code has already been read.
 */
public synchronized void read(DataInputStream istrom) throws IOException {

    istrom.readInt(); // read past the length
    istrom.readByte(); // reserved

    int ids = istrom.readShort(); // the entry count

    for (int i = 0; i < ids; i++)
        readEntry(istrom);
}

/**
 * Read a single encoded performer entry and apply it to the currently loaded
 * pages according to the encoding.
 */
private void readEntry(DataInputStream istrom) throws IOException {

    // performer key

    short perfKey = istrom.readShort();

    // read the runlength encoding
    // and apply it to the indexed page.

    int runLength = istrom.readByte();
    // Runs cover consecutive pages starting from page 0.
    int page = 0;
    // A zero run length ends the entry. Runs are written as 1..126, so they are never negative.
    while (runLength > 0) {

        // orientation value for this run

        byte orient = istrom.readByte();
        // A missing page or performer still uses up its page, so later runs stay aligned.
        while (runLength-- > 0) {

            // apply the orientation

            Floorplan fp = drill.getPage(page++);
            if (fp != null) {
                Performer p = fp.findByKeyFast(perfKey);
                if (p != null)
                    p.setOrientation(orient);
            }
        }
        runLength = istrom.readByte();
    }
} // readEntry

/**
 * @return a vector of entries obtained and encoded from the used performers.
 */
private Vector collectFaces() {
    Vector fe = new Vector();
    // traverse thru the performers to compose the list

    Floorplan fp = drill.getPage(0);
    // Only performers on page 0 get an entry; performers appearing only on later pages are not
    // written.
    for (int i = 0; i < fp.size(); i++) {
        int key = fp.getItem(i).getPerformerId();

        // compose a face data entry for this performer

        byte[] data = encodeRuns(key);
        fe.add(new FaceEntry(key, data));
    }
    return fe;
} // collectFaces

/**
 * @return the sum of all the entrie's sizes.
 */
private int computeLength(Vector fe) {
    // The reserved byte and the two-byte entry count.
    int len = 1 + 2;
    for (int i = 0; i < fe.size(); i++)
        len += 2 + ((FaceEntry)fe.elementAt(i)).bytes.length;
    return len;
}

/**
 * Encode the orientation values for the given performe in a compact form.
 *
 * Data contains pairs of run length and value, terminated by a zero run length.
 *
 * @param key is the unique key value in the drill grid.
 */
private byte[] encodeRuns(int key) {
  int run = 0;
  Vector values = new Vector();
  // A sentinel so the first page opens a new run.
  int val = Integer.MAX_VALUE;

  for (int i = 0; i < drill.pageCount(); i++) {

      // return the numeral representing the orientation of
      // this performer.

      Performer p = drill.getPage(i).findByKeyFast(key);
      // Pages without this performer encode orientation 0.
      int orient = 0;
      if (p != null)
          orient = p.getOrientation();

      if (val == orient) {

          // run continues, capped at 126

          run++;
          // Capping at 126 keeps each run inside a positive signed byte for the reader. For
          // example, 130 pages of value 2 encode as 126,2,4,2,0.
          if (run >= 126) {
              values.add(new Integer(run));
              values.add(new Integer(val));
              run = 0;
          }
      } else { // new runlength begins

          if (run > 0) {
              values.add(new Integer(run));
              values.add(new Integer(val));
          }
          val = orient;
          run = 1;
      }
  }

  if (run > 0) {
      values.add(new Integer(run));
      values.add(new Integer(val));
  }

  // close with last zero byte count

  values.add(new Integer(0));
  byte[] data = new byte[values.size()];
  for (int i = 0; i < values.size(); i++)
      data[i] = ((Integer)values.elementAt(i)).byteValue();
  return data;
}

/**
 * Return true if any performer on any page has a non-zero orientation.
 */
private boolean hasFaces() {
    for (int i = 0; i < drill.pageCount(); i++) {
        Floorplan fp = drill.getPage(i);
        for (int j = 0; j < fp.size(); j++) {
            if (fp.getItem(j).getOrientation() != 0)
                return true;
        }
    }
    return false;
}

private class FaceEntry
{
int key;
byte[] bytes;

public FaceEntry(int key, byte[] bytes) {
    this.key = key;
    this.bytes = bytes;
}
}

}
