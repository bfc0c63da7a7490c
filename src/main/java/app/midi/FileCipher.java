/*
 * Toggles a MIDI file between its standard header and a marked form by rewriting only the second
 * byte while copying the file. isEncrypted tests the first four bytes for the marked header. Both
 * conversions use it as a guard, so each refuses a file already in the target form.
 */
package app.midi;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Used to encrypt and decrypt MIDI files.
 * 
 */
public class FileCipher {

    public static boolean isEncrypted(String path) {
     
        byte[] header = {(byte)'M', (byte)'P', (byte)'h', (byte)'d'};
        
        try {
            FileInputStream in = new FileInputStream(path);
            byte[] a = new byte[4];
            int num = 0;
            // Files shorter than four bytes, and any read error caught below, count as not marked.
            if ((num = in.read(a)) == 4) {
                // Non-short-circuit & still compares all four bytes; the result is the same as
                // with &&.
                if ((a[0] == header[0]) & (a[1] == header[1]) & (a[2] == header[2]) & (a[3] == header[3])) {
                    in.close();
                    return true;
                }
            }
            in.close();
        } catch (IOException ex) {
        }
        return false;
    }
    
    /**
     * Removes the encryption from a file.
     * 
     * @param pathCurrent
     * @param pathNew
     * @throw Exception
     */
    public static void decrypt(String pathCurrent, String pathNew) throws Exception {
 
        if (!isEncrypted(pathCurrent)) 
            throw new Exception("The file ["+pathCurrent+"] is not encrypted.");
        
        final int len = 1024;
        byte[] b = new byte[len];
        byte[] header = {(byte)'M', (byte)'T', (byte)'h', (byte)'d'};
        int num;
        boolean firstChunk = true;
        
        FileInputStream in = new FileInputStream(pathCurrent);     
        FileOutputStream out = new FileOutputStream(pathNew);
        
        while ((num = in.read(b)) != (-1)) { 
            if (firstChunk) {
                // Only index 1 of the first buffer is changed, which turns the marked header back
                // into MThd, the chunk ID of a standard MIDI file; every other byte is copied
                // unchanged.
                b[1] = header[1];
            }
            firstChunk = false;
            out.write(b, 0, num);
        }                                   
        in.close();
        out.close();
    
    }
    
    /**
     * Adds an encryption to a file.
     * 
     * @param pathNormal
     * @param pathEncrypted
     * @throw Exception
     */
    public static void encrypt(String pathNormal, String pathEncrypted) throws Exception {
 
        if (isEncrypted(pathNormal)) 
            throw new Exception("The file ["+pathNormal+"] is already encrypted.");
        
        final int len = 1024;
        byte[] b = new byte[len];
        byte[] header = {(byte)'M', (byte)'P', (byte)'h', (byte)'d'};
        int num;
        boolean firstChunk = true;
        
        FileInputStream in = new FileInputStream(pathNormal);     
        FileOutputStream out = new FileOutputStream(pathEncrypted);
        
        while ((num = in.read(b)) != (-1)) { 
            // Overwrites byte 1 with 'P'. For a one-byte file the changed byte lies past num and
            // is not written, and an empty file yields an empty copy.
            if (firstChunk)
                b[1] = header[1];
            firstChunk = false;
            out.write(b, 0, num);
        }                                   
        in.close();
        out.close();
    
    }
    
}
