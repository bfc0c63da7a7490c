package app.midi;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.sound.midi.Sequencer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScoreTrackerTest {

    @TempDir
    Path dir;

    @Test
    void playsWithTheClickSwitchedOffAndReportsTheEnd() throws Exception {
        ScoreTracker player = new ScoreTracker(dir.resolve("none.mid").toString());
        List<Integer> kinds = new CopyOnWriteArrayList<>();
        CountDownLatch end = new CountDownLatch(1);
        player.addCommandListener(new CommandListener() {
            public void onInt(Command c) {
                kinds.add(c.asInt());
            }

            public void onEmpty(Command c) {
                end.countDown();
            }
        });
        MidiSong song = player.loadSong(MidiSongTest.writeLesson(dir).getPath(), MidiSong.modeFindClick);
        song.setSelectedTrack(1);
        song.setSpeed(8f);
        player.setRole(MidiSong.roleClick, false);

        Sequencer sequencer = player.getSequencer();
        assertTrue(sequencer.getTrackMute(3));
        assertFalse(sequencer.getTrackMute(1) || sequencer.getTrackMute(2));
        assertFalse(player.isRoleEnabled(MidiSong.roleClick));

        player.start();
        Thread.sleep(150);
        assertTrue(player.isPlaying());
        assertTrue(player.getTick() > 0);
        assertTrue(player.getRate() > 0);
        assertTrue(end.await(5, TimeUnit.SECONDS));
        assertFalse(player.isPlaying());
        assertEquals(0, player.getTick());
        assertEquals(List.of(ScoreTracker.KIND_PLAY, ScoreTracker.KIND_STOP), kinds);
    }
}
