/*
 * Plays one media URL at a time, sending OGG files to an AudioEngine and everything else to a JMF
 * Player. open chooses the route by file extension and sets oggFile, which every later call checks
 * first. For JMF, realize runs asynchronously: the listener clears realizing when it finishes and
 * pauses at end of media, and play does nothing until then. startMillis and startOffsetNanos track
 * elapsed time alongside the player.
 */
package app.sports.model;

import app.audio.AudioEngine;
import app.util.FileUtil;
import app.util.SwingUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.RealizeCompleteEvent;
import javax.media.Time;

public class MediaPlayback
{
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_REALIZED = 2;
    public static final int STATUS_ENDED = 3;
    
    private transient Player player = null;
    private ControllerListener listener = null;
    private boolean realizing = false;
    private boolean loaded = false;
    private boolean playing = false;
    private long startMillis = 0;
    private long startOffsetNanos = 0;
    
    private boolean oggFile = false;
    private final AudioEngine oggPlayer = new AudioEngine();

    public MediaPlayback()
    {
        // Completion of realize unblocks play; reaching the end pauses, which also records the
        // final position.
        listener = new ControllerListener() {
            public void controllerUpdate(ControllerEvent event) {
                if (event instanceof RealizeCompleteEvent) {
                    realizing = false;
                }
                if (event instanceof EndOfMediaEvent) {
                    pause();
                }
            }
        };
    }

    public void closePlayer()
    {
        if (player != null) {
            // Kept in a local because unload sets player to null before the close.
            Player closing = player;
            unload();
            closing.close();
            closing.removeControllerListener(listener);
        }
    }

    public void finalize() throws Throwable
    {
        closePlayer();
        oggPlayer.stop();

        super.finalize();
    }

    /**
     * Returns 0 on success, 1 for an empty string, 2 when the URL cannot be parsed or read or no
     * locator or player can be built from it, and 3 when JMF has no player for the content.
     */
    public synchronized int open(String url)
    {
    	if (player != null) {
    		closePlayer();
    	}
    	// OGG files bypass JMF entirely: the engine loads the URL and the result is 0, or 2 for a
    	// malformed URL.
    	oggFile = FileUtil.hasExtension(url, "OGG");
    	if (oggFile) {
    		try {
    			oggPlayer.load(new URL(url), true);
    			return 0;
    		}
    		catch (MalformedURLException e) {
    			return 2;
    		}
    	}
    	
        URL qUrl = null;
        loaded = false;
        realizing = false;

        if (player != null) {
            closePlayer();
        }

        if ("".equals(url))
            return 1;
        try {
            qUrl = new URL(url);
            // Opening and closing a stream confirms that the URL can be read before JMF is
            // involved.
            java.io.InputStream s = qUrl.openStream();
            s.close();
        }
        catch (IOException e) {
            return 2;
        }

        MediaLocator locator;
        try {
            locator = new MediaLocator(url);
        }
        catch (Exception e) {
            return 2;
        }

        Player _player;
        try {
            _player = Manager.createPlayer(locator);
        }
        catch (IOException e) {
            return 2;
        }
        catch (NoPlayerException e) {
            return 3;
        }
        player = _player;

        player.addControllerListener(listener);
        realizing = true;
        // realize returns before realizing finishes, so loaded turns true here while play still
        // waits for the listener.
        player.realize();
        loaded = true;

        return 0;
    }

    public void unload()
    {
    	if (oggFile) {
    		return;
    	}
    	
        if (player != null) {
            pause();
            player.deallocate();
            player = null;
        }
        loaded = false;
    }

    public void seek(Time t)
    {
    	if (oggFile) {
    		oggPlayer.setPosition(t.getSeconds());
    	}
    	else {
	        if (player != null) {
	            player.setMediaTime(t);
	        }
	        startOffsetNanos = t.getNanoseconds();
	        startMillis = System.currentTimeMillis();
    	}
    }

    private Time currentTime()
    {
    	if (oggFile) {
    		return new Time(oggPlayer.position());
    	}
    	
        // On macOS the position is computed, not asked of the player: wall-clock milliseconds
        // since play or seek, converted to nanoseconds, plus the saved offset. For example, 2000
        // ms after a seek to 1 s gives 3e9 ns.
        if (SwingUtils.isMacOs()) {
            long ns = (System.currentTimeMillis()-startMillis)*1000000+startOffsetNanos;
            return new Time(ns);
        }
        else if (player != null) {
            return player.getMediaTime();
        }
        return null;
    }

    public Time getMediaTime()
    {
    	if (oggFile) {
    		return new Time(oggPlayer.position());
    	}
    	
        // A paused or unloaded JMF source always reports time zero.
        if (player != null && playing) {
            return currentTime();
        }
        return new Time(0);
    }

    public void play()
    {
    	if (oggFile) {
    		oggPlayer.play();
    	}
    	else if (player != null && !playing && !realizing) {
	        startMillis = System.currentTimeMillis();
	        player.start();
	        playing = true;
        }
    }

    public void pause()
    {
    	if (oggFile) {
    		oggPlayer.pause();
    	}
    	else if (player != null && playing) {
	        // Saving the current position lets the macOS clock resume from it when play resets
	        // startMillis.
	        startOffsetNanos = currentTime().getNanoseconds();
	        playing = false;
	        player.stop();
        }
    }

    public boolean isPlaying()
    {
        return oggFile? oggPlayer.isPlaying() : playing;
    }

    public boolean isLoaded()
    {
        return oggFile? true : loaded;
    }

    public boolean isRealizing()
    {
        return oggFile? !oggPlayer.isLoaded() : realizing;
    }

    public boolean isOgg()
    {
    	return oggFile;
    }
}
