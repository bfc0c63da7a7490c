/*
 * Builds javax.sound.midi events for tempo, program change, notes, key and time signatures, text
 * and custom meta data, and turns messages and events back into readable strings. Each builder
 * first makes a ShortMessage or MetaMessage and then wraps it in a MidiEvent at a given tick.
 * Several builders delegate to metaEvent, so they only supply a type code and a payload. The
 * describe methods run the other way: describeEvent calls describeMessage, which picks commandName
 * or metaTypeName by message class and then formats the data bytes. The class holds no state
 * beyond its static constants.
 */
package app.audio;

import app.util.SwingUtils;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;

/**
 * This is a utility class to add methods for dealing with individual
 * MidiMessages.
 */
public class MidiMessages
{
    /**
     * Meta-event type codes that metaTypeName compares against one by one; if two ever shared a
     * value, the earlier check in metaTypeName would win.
     */
    public static int META_TEXT = 0x01;
    public static int META_COPYRIGHT_NOTICE = 0x02;
    public static int META_TRACK_NAME = 0x03;
    public static int META_INSTRUMENT_NAME = 0x04;
    public static int META_LYRIC = 0x05;
    public static int META_MARKER = 0x06;
    public static int META_CUE_POINT = 0x07;
    public static int META_CHANNEL_PREFIX = 0x20;
    public static int META_END_OF_TRACK = 0x2F;
    public static int META_SET_TEMPO = 0x51;
    public static int META_SMPTE_OFFSET = 0x54;
    public static int META_TIME_SIGNATURE = 0x58;
    public static int META_KEY_SIGNATURE = 0x59;
    public static int META_SEQUENCER_SPECIFIC = 0x7F;

    /**
     * Type code written by mw1Event and named by metaTypeName; it lives in the same meta-event
     * type space as the codes above.
     */
    public static int META_MW1 = 0x60;

    /** Program Change */
    public static int PROGRAM_CHANGE_STATUS = 0xC0;

    /** Compute a Midi Tempo from a bpm value.  We assume the
     * value in terms of quarter notes. */
    public static MidiMessage tempoMessage(int bpm)
        throws InvalidMidiDataException
    {
        int t = META_SET_TEMPO;
        // Microseconds per quarter note is 60 seconds divided by bpm, scaled to microseconds; at
        // 120 bpm this is 60 / 120 * 1,000,000 = 500,000. A bpm of 0 makes the float quotient
        // infinite, which Math.round clamps to Integer.MAX_VALUE.
        int microSecPerQuarter = Math.round(60f / bpm * 1000f * 1000f);
        // The value is handed to SwingUtils.longToBytes with a length of 3, the number of bytes
        // the set-tempo payload is given here.
        byte[] data = SwingUtils.longToBytes(Math.round((long)microSecPerQuarter), 3);
        MetaMessage msg = new MetaMessage();
        msg.setMessage(t, data, 3);
        return msg;
    }

    public static MidiEvent tempoEvent(long tick, int bpm)
        throws InvalidMidiDataException
    {
        return new MidiEvent(tempoMessage(bpm), tick);
    }

    public static MidiMessage programChangeMessage(int channel, int programNumber)
        throws InvalidMidiDataException
    {
        ShortMessage msg = new ShortMessage();
        // Program change carries a single data byte, so data2 is 0; ShortMessage.setMessage throws
        // InvalidMidiDataException when the channel is outside 0-15 or the program is outside
        // 0-127.
        msg.setMessage(PROGRAM_CHANGE_STATUS, channel, programNumber, 0);
        return msg;
    }

    public static MidiEvent programChangeEvent(long tick, int channel, int programNumber)
        throws InvalidMidiDataException
    {
        return new MidiEvent(programChangeMessage(channel, programNumber), tick);
    }

    public static MidiEvent metaEvent(long tick, int type, byte[] data)
        throws InvalidMidiDataException
    {
        MetaMessage msg = new MetaMessage();
        // The whole array becomes the payload; MetaMessage.setMessage rejects types of 128 or
        // more, and a null array fails at data.length before any message is set.
        msg.setMessage(type, data, data.length);
        return new MidiEvent(msg, tick);
    }

    public static MidiEvent mw1Event(long tick, byte[] data)
        throws InvalidMidiDataException
    {
        return metaEvent(tick, META_MW1, data);
    }

    /**
     * Fixed three-byte prefix that sysexEvent places ahead of every payload.
     */
    private static byte SYSEX_HEADER_0 = 0x00;
    private static byte SYSEX_HEADER_1 = 0x01;
    private static byte SYSEX_HEADER_2 = 0x63;

    /** Wraps the data behind a three-byte header in a sequencer-specific meta event. */
    public static MidiEvent sysexEvent(long tick, byte[] data)
        throws InvalidMidiDataException
    {
        MetaMessage msg = new MetaMessage();
        // Room for the header plus the payload: a 5-byte payload gives an 8-byte array, with the
        // header at indexes 0-2 and the data at 3-7.
        byte[] sysex = new byte[data.length + 3];
        int i = 0;
        sysex[i++] = SYSEX_HEADER_0;
        sysex[i++] = SYSEX_HEADER_1;
        sysex[i++] = SYSEX_HEADER_2;
        // An empty payload skips the copy and yields an event holding only the three header bytes.
        if (data.length > 0) {
            System.arraycopy(data, 0, sysex, i, data.length);
        }
        // The result is a sequencer-specific meta event rather than a SysexMessage, so
        // describeMessage lists it as META_SEQUENCER_SPECIFIC.
        msg.setMessage(META_SEQUENCER_SPECIFIC, sysex, sysex.length);
        return new MidiEvent(msg, tick);	
    }

  public static MidiEvent copyrightEvent(String copyright) 
      throws InvalidMidiDataException
  {
      // Placed at tick 0. String.getBytes uses the platform default charset, the same one
      // describeMessage uses to turn these bytes back into text.
      return metaEvent(0, META_COPYRIGHT_NOTICE, copyright.getBytes());
  }

  public static MidiEvent trackNameEvent(String name) 
      throws InvalidMidiDataException
  {
      return metaEvent(0, META_TRACK_NAME, name.getBytes());
  }

    public static MidiEvent keySignatureEvent(long tick, int key)
        throws InvalidMidiDataException
    {
        MetaMessage msg = new MetaMessage();
        byte[] data = new byte[1];
        // The key is stored as a single byte, so only its low 8 bits survive the cast.
        data[0]=(byte)key;
        msg.setMessage(META_KEY_SIGNATURE, data,data.length);

        return new MidiEvent(msg, tick);	
    }

    public static MidiEvent timeSignatureEvent(long tick, int numerator, int denominator)
        throws InvalidMidiDataException
    {
        MetaMessage msg = new MetaMessage();
        byte[] data = new byte[2];
        data[0] = (byte)numerator;
        // The denominator is stored as a power of two (2 → 1, 4 → 2, 8 → 3, 16 → 4), so 6/8 gives
        // the bytes {6, 3}. Any other denominator matches no branch and leaves the byte at its
        // array default of 0.
        if (denominator == 2) {
            data[1] = 0x01;
        }
        if (denominator == 4) {
            data[1] = 0x02;
        }
        if (denominator == 8) {
            data[1] = 0x03;
        }
        if (denominator == 16) {
            data[1] = 0x04;
        }
        msg.setMessage(META_TIME_SIGNATURE, data,data.length);

        return new MidiEvent(msg, tick);	
    }

    public static MidiEvent noteOnEvent(long tick, int channel, int note, int velocity)
        throws InvalidMidiDataException
    {
        ShortMessage msg = new ShortMessage();
        msg.setMessage(ShortMessage.NOTE_ON, channel, note, velocity);
        return new MidiEvent(msg, tick);	
    }

    public static MidiEvent noteOffEvent(long tick, int channel, int note)
        throws InvalidMidiDataException
    {
        ShortMessage msg = new ShortMessage();
        // Note-off is sent as NOTE_ON with velocity 0, which MIDI treats as releasing the note;
        // describeMessage therefore reports these events as NOTE_ON.
        msg.setMessage(ShortMessage.NOTE_ON, channel, note, 0);
        return new MidiEvent(msg, tick);	
    }

    public static String metaTypeName(int type)
    {
        if (type == META_TEXT) {
            return "META_TEXT";
        }
        if (type == META_COPYRIGHT_NOTICE) {
            return "META_COPYRIGHT_NOTICE";
        }
        if (type == META_TRACK_NAME) {
            return "META_TRACK_NAME";
        }
        if (type == META_INSTRUMENT_NAME) {
            return "META_INSTRUMENT_NAME";
        }
        if (type == META_LYRIC) {
            return "META_LYRIC";
        }
        if (type == META_MARKER) {
            return "META_MARKER";
        }
        if (type == META_CUE_POINT) {
            return "META_CUE_POINT";
        }
        if (type == META_CHANNEL_PREFIX) {
            return "META_CHANNEL_PREFIX";
        }
        if (type == META_END_OF_TRACK) {
            return "META_END_OF_TRACK";
        }
        if (type == META_SET_TEMPO) {
            return "META_SET_TEMPO";
        }
        if (type == META_SMPTE_OFFSET) {
            return "META_SMPTE_OFFSET";
        }
        if (type == META_TIME_SIGNATURE) {
            return "META_TIME_SIGNATURE";
        }
        if (type == META_KEY_SIGNATURE) {
            return "META_KEY_SIGNATURE";
        }
        if (type == META_SEQUENCER_SPECIFIC) {
            return "META_SEQUENCER_SPECIFIC";
        }
        if (type == META_MW1) {
            return "META_MW1";
        }
        
        // Unknown types fall back to unpadded lowercase hex, so 0x0A gives "0xa".
        return "0x" + Integer.toHexString(type);
    }

    public static String commandName(int command)
    {
        if (command == ShortMessage.ACTIVE_SENSING) {
            return "ACTIVE_SENSING";
        }
        if (command == ShortMessage.CHANNEL_PRESSURE) {
            return "CHANNEL_PRESSURE";
        }
        if (command == ShortMessage.CONTINUE) {
            return "CONTINUE";
        }
        if (command == ShortMessage.CONTROL_CHANGE) {
            return "CONTROL_CHANGE";
        }
        if (command == ShortMessage.END_OF_EXCLUSIVE) {
            return "END_OF_EXCLUSIVE";
        }
        if (command == ShortMessage.MIDI_TIME_CODE) {
            return "MIDI_TIME_CODE";
        }
        if (command == ShortMessage.NOTE_OFF) {
            return "NOTE_OFF";
        }
        if (command == ShortMessage.NOTE_ON) {
            return "NOTE_ON";
        }
        if (command == ShortMessage.PITCH_BEND) {
            return "PITCH_BEND";
        }
        if (command == ShortMessage.POLY_PRESSURE) {
            return "POLY_PRESSURE";
        }
        if (command == ShortMessage.PROGRAM_CHANGE) {
            return "PROGRAM_CHANGE";
        }
        if (command == ShortMessage.SONG_POSITION_POINTER) {
            return "SONG_POSITION_POINTER";
        }
        if (command == ShortMessage.SONG_SELECT) {
            return "SONG_SELECT";
        }
        if (command == ShortMessage.START) {
            return "START";
        }
        if (command == ShortMessage.STOP) {
            return "STOP";
        }
        if (command == ShortMessage.SYSTEM_RESET) {
            return "SYSTEM_RESET";
        }
        if (command == ShortMessage.TIMING_CLOCK) {
            return "TIMING_CLOCK";
        }
        if (command == ShortMessage.TUNE_REQUEST) {
            return "TUNE_REQUEST";
        }

        // A status with no matching constant is shown in decimal, so 0xF4 gives
        // "ShortMessageCommand=244".
        return "ShortMessageCommand=" + command;
    }

    public static String describeMessage(MidiMessage message)
    {
        StringBuffer sb = new StringBuffer();
        // Dispatch is by runtime class; any MidiMessage that is neither a ShortMessage nor a
        // MetaMessage, such as a SysexMessage, falls through to the last branch.
        if (ShortMessage.class.isInstance(message)) {
            ShortMessage smsg = (ShortMessage)message;
            sb.append(commandName(smsg.getCommand()));
            // Produces text such as "NOTE_ON; channel=0; data=[60,100]". getData1 and getData2
            // give 0 for bytes the message does not carry.
            sb.append("; channel=" + smsg.getChannel() + "; data=[" +
                      smsg.getData1() + "," + smsg.getData2() + "]");

        } else if (MetaMessage.class.isInstance(message)) {
            MetaMessage mmsg = (MetaMessage)message;
            sb.append(metaTypeName(mmsg.getType()));
            sb.append("; data=[");

            byte[] data = mmsg.getData();
            if (mmsg.getType() == META_COPYRIGHT_NOTICE) {
                sb.append(new String(data));
            } else if (mmsg.getType() == META_TRACK_NAME) {
                sb.append(new String(data));
            } else {
                // Other payloads print at most 16 bytes as signed decimals, so 0xFF shows as -1; a
                // 20-byte payload prints 16 values followed by "...".
                int max = Math.min(data.length, 16);
                for (int i = 0; i < max; i++) {
                    if (i > 0) {
                        sb.append(",");
                    }
                    sb.append(data[i]);
                }
                if (max < data.length) {
                    sb.append("...");
                }
            }
            sb.append("]");
        } else {
            sb.append("Undefined MidiMessage");
        }
        return sb.toString();
    }

    public static String describeEvent(MidiEvent event)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(describeMessage(event.getMessage()));
        // The tick follows the message text, for example "META_TRACK_NAME; data=[Piano]; tick=0".
        sb.append("; tick=" + event.getTick());
        return sb.toString();
    }
}
