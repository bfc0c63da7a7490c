package app.cast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The objects of one page (chunk PROP in version 5 files, PRP6 in version 6):
 * curves, text boxes, furniture and regions, each record starting with its flags byte.
 */
public class ObjectList extends ElementList
{
private int version = DrillFile.CURRENT_MAJOR_VERSION;

public ObjectList() {
}

public ObjectList(DrillFile drill, DataInputStream in, int version) throws IOException {
    this.version = version;
    in.readInt(); // length
    int n = in.readShort();
    for (int i = 0; i < n; i++) {
        int flags = in.readByte();
        if (flags == SplineCurve.DEFAULT_KIND)
            addItem(new SplineCurve(drill, in));
        else if (flags == TextBox.TYPE_CODE)
            addItem(new TextBox(drill, in));
        else if (flags == Furniture.KIND_FURNITURE)
            addItem(version < 6 ? Furniture.readLegacy(drill, in) : Furniture.read(drill, in));
        else if (flags == Region.TYPE_ID)
            addItem(new Region(drill, in));
        else
            throw new IOException("Unknown page object " + flags);
    }
}

void write(DataOutputStream out, int version) throws IOException {
    int len = 2;
    for (int i = 0; i < size(); i++) {
        Element2 e = getItem(i);
        len += (version >= 6 && e instanceof Furniture) ? e.getRecordSize() : e.getSize();
    }
    out.writeBytes(version >= 6 ? "PRP6" : "PROP");
    out.writeInt(len);
    out.writeShort(size());
    for (int i = 0; i < size(); i++) {
        Element2 e = getItem(i);
        if (e instanceof Furniture)
            if (version >= 6) ((Furniture)e).writeFull(out); else ((Furniture)e).writeLegacy(out);
        else
            e.write(out);
    }
}

/** True unless read from a version 5 (or older) file. */
public boolean isNew() {
    return version >= 6;
}

/** Replaces the objects with the same type id as the changed ones (new ones get an id first). */
public void applyChange(ElementList changes, DrillFile drill) {
    for (int i = 0; i < changes.size(); i++)
        changes.getItem(i).readFrom(drill);
    applyChange(changes);
}

public void applyChange(ElementList changes) {
    for (int i = 0; i < changes.size(); i++) {
        Element2 e = changes.getItem(i);
        Element2 old = findSameType(e);
        if (old == null)
            addItem(e);
        else
            setElementAt(e, indexOf(old));
    }
}
}
