/*
 * Maps sound names to audio file names read from soundBank.txt under a base path, then plays clips
 * by name or by path. The constructor loads the map once. playSound looks names up
 * case-insensitively and falls back to using the name as a file name. playClip keeps the last clip
 * it started so that a null path can stop it.
 */
package app.midi;

import java.applet.Applet;
import java.applet.AudioClip;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

public class SoundBank {

    private Hashtable bankMap = new Hashtable();
    
    private AudioClip clip;
    
    private String basePath;
    
    public SoundBank(String path) {
        basePath = path;
        loadSoundBank();
    }
    
    private void loadSoundBank() {
        try {
            // basePath is concatenated directly, so it must end with a path separator.
            URL url = new URL("file:" + basePath + "soundBank.txt");
            InputStream st = url.openStream();
            BufferedReader buff = new BufferedReader(new InputStreamReader(st));
            String s;
            while ((s = buff.readLine()) != null) {
                // Appending // guarantees indexOf finds a terminator, so text after an existing //
                // is dropped: the line DING ding.wav // chime maps DING to ding.wav. A line with
                // no space throws on substring and ends loading.
                String line = s + "//";
                int space = line.indexOf(" ");
                String key = line.substring(0,space).trim().toUpperCase();
                String fileName = line.substring(space,line.indexOf("//")).trim().toLowerCase();
                bankMap.put(key, fileName);
            }
            st.close();
         } catch (Exception e) {
            // a missing or malformed sound bank keeps the entries read so far
         }
         
    }
    
    public void playSound(String expression) {
        String fileName = (String) bankMap.get(expression.toUpperCase());
        if (fileName != null)
            playClip(basePath + fileName);
        else
            playClip(basePath + expression); // try to play it anyway
    }
    
    public void playClip(String path) {
        if (path == null) {
            clip.stop();
            return;
        }
        try {
            URL url = new URL("file:"+path);
            clip = Applet.newAudioClip(url);
            clip.play();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    
}
