/*
 * Keeps the two text blocks of a COVR section in Swing text areas and moves them to and from a
 * binary stream. writeTo emits the tag, a 32-bit size, the version byte, and then each text as a
 * 16-bit length followed by one byte per character. readFrom consumes the same layout, starting
 * after the tag.
 */
package app.cast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.JTextArea;

public class CastInfo 
{
   // holds the two text blocks of the COVR section
	
   JTextArea firstText = new JTextArea();
   JTextArea secondText = new JTextArea();
	
   static int fileVersion = 0;

   synchronized void readFrom(DataInputStream in)
                              throws java.io.IOException 
   {
      // Discards the 32-bit size that writeTo puts after the tag; the tag itself must already have
      // been consumed by the caller.
      in.readInt();
      in.readByte();  // version byte
   	
      // Each character comes from one unsigned byte (0 to 255), matching writeTo, which keeps only
      // the low 8 bits of each char.
      short len = in.readShort();
      StringBuffer readme = new StringBuffer(len);					
      for (int i=0; i<len; i++)
         readme.append((char)(in.readUnsignedByte()));
      firstText.setText(readme.toString());

      len = in.readShort();
      readme = new StringBuffer(len);					
      for (int i=0; i<len; i++)
         readme.append((char)(in.readUnsignedByte()));
      secondText.setText(readme.toString());
   }

   synchronized void writeTo(DataOutputStream out)
                            throws java.io.IOException 
   {
      // Both texts empty gives exactly 5, so the whole section, tag included, is left out of the
      // stream.
      if (dataSize() == 5) return;   // minimal data is 4 nulls + zero

      out.writeBytes("COVR");
      out.writeInt(dataSize());
      out.writeByte(fileVersion);

      String readme = firstText.getText();
      out.writeShort(readme.length());
      for (int i=0; i<readme.length(); i++)
         out.writeByte( (byte)(readme.charAt(i)) );

      readme = secondText.getText();
      out.writeShort(readme.length());
      for (int i=0; i<readme.length(); i++)
         out.writeByte( (byte)(readme.charAt(i)) );
   }

   private int dataSize() 
   {
      // One version byte plus two 16-bit length fields (1+2+2 = 5), plus one byte per character;
      // texts "ab" and "" give 7.
      return 5 + firstText.getText().length()
        + secondText.getText().length();
   }

   public String getText(int i)
   {
      if (i==1) return firstText.getText();
      if (i==2) return secondText.getText();
      return "";
   }	

   public void setText(String text, int i)
   {
      if (i==1) firstText.setText(text);
      if (i==2) secondText.setText(text);
   }	




}
