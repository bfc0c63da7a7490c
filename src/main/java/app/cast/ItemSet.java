/*
 * Holds an ordered list of performer ids stored as Short values, with an optional title and file
 * name, a description built from performer symbols, and a locked flag. The set is written to and
 * read from a binary stream as length-prefixed single-byte strings, a boolean and a count-prefixed
 * list of shorts; computeSize predicts the byte count writeTo produces. The comparison methods
 * check the ids against another set, a Turn or a Floorplan.
 */
package app.cast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import app.sports.cast.Turn;

public class ItemSet
{
	String title = null;
	String fileName = null;
	boolean locked = false;
	Vector values = new Vector();
	String description = "";

	public ItemSet() {
	}

	public ItemSet(DataInputStream paramDataInputStream) throws IOException
	{
		// Each string is a signed length byte followed by that many bytes, each widened to a char;
		// a zero or negative length leaves the field null.
		byte b = paramDataInputStream.readByte();
		int i;
		int j;
		if (b > 0) {
			StringBuffer localStringBuffer1 = new StringBuffer(b);
			for (i = 0; i < b; ++i) {
				localStringBuffer1.append((char)paramDataInputStream.readByte());
			}

			this.title = localStringBuffer1.toString();
		}

		b = paramDataInputStream.readByte();
		if (b > 0) {
			StringBuffer localStringBuffer2 = new StringBuffer(b);
			for (i = 0; i < b; ++i) {
				localStringBuffer2.append((char)paramDataInputStream.readByte());
			}

			this.fileName = localStringBuffer2.toString();
		}

		this.locked = paramDataInputStream.readBoolean();

		// A zero or negative count reads no values.
		i = (int)paramDataInputStream.readShort();
		if (i > 0)
			for (j = 0; j < i; ++j)
				this.values.add(new Short(paramDataInputStream.readShort()));
	}

	int computeSize()
	{
		// Mirrors writeTo: each string costs its length capped at 127 plus one length byte, then 1
		// byte for locked, 2 for the count and 2 per value. Title "AB", no file name and three
		// values give 3 + 1 + 1 + 2 + 6 = 13.
		int i = 0;

		String str = this.title;
		if (str == null)
			str = this.description;
		i += Math.min(127, str.length()) + 1;
		if (this.fileName != null) {
			i += Math.min(127, this.fileName.length()) + 1;
		} else {
			++i;
		}
		++i;

		i += 2;

		i += this.values.size() * 2;
		return i;
	}

	public void writeTo(DataOutputStream paramDataOutputStream)
			throws IOException
			{
		String str = this.title;
		// With no title the description fills the title slot, so a set read back has that text as
		// its title and an empty description.
		if (str == null)
			str = this.description;

		// Capped at 127 so the length fits the signed byte the constructor reads; writeByte keeps
		// only the low eight bits of each char.
		int i = Math.min(str.length(), 127);
		paramDataOutputStream.writeByte(i);
		for (int j = 0; j < i; ++j) {
			paramDataOutputStream.writeByte(str.charAt(j));
		}

		if (this.fileName != null) {
			i = Math.min(this.fileName.length(), 127);
			paramDataOutputStream.writeByte(i);
			for (int j = 0; j < i; ++j) {
				paramDataOutputStream.writeByte(this.fileName.charAt(j));
			}
		} else {
			paramDataOutputStream.writeByte(0);
		}

		paramDataOutputStream.writeBoolean(this.locked);

		paramDataOutputStream.writeShort(this.values.size());
		for (int k = 0; k < this.values.size(); ++k)
			paramDataOutputStream.writeShort(getValueAt(k));
			}

	public ItemSet(ItemSet paramItemSet)
	{
		this.title = paramItemSet.title;
		this.fileName = paramItemSet.fileName;
		this.description = paramItemSet.description;
		this.locked = paramItemSet.locked;
		// Each Short is rebuilt, so the two value lists do not share elements.
		for (int i = 0; i < paramItemSet.values.size(); ++i)
			this.values.add(new Short(((Short)paramItemSet.values.elementAt(i)).shortValue()));
	}

	public ItemSet(String paramString)
	{
		this.fileName = paramString;
	}

	public void addItem(Performer paramPerformer)
	{
		this.values.add(new Short(paramPerformer.getPerformerId()));
		// Symbols are appended while the description is shorter than 20 characters, so it can pass
		// 20 by the length of the last symbol.
		if (this.description.length() < 20)
			this.description += paramPerformer.getSymbol();
	}

	public boolean isLocked() {
		return this.locked;
	}

	public void setLocked(boolean paramBoolean) {
		this.locked = paramBoolean;
	}

	public String getDisplayName()
	{
		if (this.title != null)
			return this.title;
		// The description starts as "", so a set with no title and no items shows an empty name.
		if (this.description != null)
			return this.description;
		return "untitled";
	}

	public void setTitle(String paramString)
	{
		this.title = paramString;
	}

	public String getFileName()
	{
		return this.fileName;
	}

	public int getCount()
	{
		return this.values.size();
	}

	public short getValueAt(int paramInt)
	{
		return ((Short)this.values.elementAt(paramInt)).shortValue();
	}

	public boolean sameValuesAs(ItemSet paramItemSet) {
		if (getCount() != paramItemSet.getCount()) {
			return false;
		}
		// Order matters: the same ids in a different order do not match.
		for (int i = 0; i < this.values.size(); ++i)
			if (getValueAt(i) != paramItemSet.getValueAt(i))
				return false;
		return true;
	}

	public boolean allResolvedBy(Turn paramItemList) {
		// Sizes must be equal and every id must be found by key in the Turn.
		if (getCount() != paramItemList.size())
			return false;
		for (int i = 0; i < this.values.size(); ++i) {
			if (paramItemList.findByKeyFast(getValueAt(i)) == null) {
				return false;
			}
		}
		return true;
	}

	public boolean isIdenticalTo(ItemSet paramItemSet) {
		// Null-aware comparison of title, fileName and description, then the ids in order.
		if (paramItemSet == null)
			return false;
		if (this.title == null) {
			if (paramItemSet.title != null)
				return false;
		}
		else if (!this.title.equals(paramItemSet.title))
			return false;
		if (this.fileName == null) {
			if (paramItemSet.fileName != null)
				return false;
		}
		else if (!this.fileName.equals(paramItemSet.fileName))
			return false;
		if (this.description == null) {
			if (paramItemSet.description != null)
				return false;
		}
		else if (!this.description.equals(paramItemSet.description))
			return false;
		return sameValuesAs(paramItemSet);
	}

	public boolean noneResolvedBy(Floorplan paramFloorplan) {
		// Also true for an empty set.
		for (int i = 0; i < this.values.size(); ++i)
			if (paramFloorplan.findByKeyFast(getValueAt(i)) != null)
				return false;
		return true;
	}
}
