/*
 * Carries one message of several kinds in a single class, with the kind kept in type. Each static
 * factory sets type and fills a few shared fields, and each getter returns its field only when
 * type matches, or else a sentinel: -1 for most ints, 0 for offset and flags, null for objects.
 * The value and count fields are reused across kinds, so their meaning depends on type. Commands
 * are built once and only read afterwards, since no setters exist.
 */
package ipas.licensing;

import app.audio.capture.packet.SampleStats;
import app.midi.MidiRecorder;
import app.midi.ScoreTracker;
import ipas.ui.MailResult;
import ipas.ui.NoteStateSource;
import javax.sound.midi.MidiEvent;

public class Command {
	/**
	 * Each factory writes one of these codes into type, and the getters test it to decide whether
	 * to return their field.
	 */
	public static int TYPE_TEXT = 1, TYPE_NOTE = 2, TYPE_PARAM = 3,
			TYPE_CHANNEL = 5, TYPE_TIME = 6, TYPE_AMOUNT = 7, TYPE_SONG = 8,
			TYPE_LEVEL = 9, TYPE_CURVE = 10, TYPE_NONE = 12, TYPE_TRACK = 13,
			TYPE_EVENT = 14, TYPE_STEP = 15, TYPE_FLOAT = 16,
			TYPE_RESERVED_A = 31, TYPE_RESERVED_B = 32, TYPE_RESERVED_C = 33,
			TYPE_DATA = 34, TYPE_ALT = 35, TYPE_STOPPED = 36;
	/**
	 * Of these kinds only KIND_REPEAT is read in this class, as the marker that getNumericValue
	 * checks on track commands.
	 */
	public static int KIND_SET = 25, KIND_CLEAR = 26, KIND_RESET = 27,
			KIND_APPLY = 28, KIND_DELAY = 40, KIND_REPEAT = 41, KIND_JUMP = 42,
			KIND_OPEN = 43, KIND_CLOSE = 44, KIND_BEGIN = 55, KIND_CONTINUE = 56,
			KIND_CANCEL = 57, KIND_CONFIRM = 58, KIND_FINISH = 59, KIND_DO = 45;
	public static int REGISTERED = 60, REGISTERING = 61, REGISTRATION_FAILED = 62,
			REGISTRATION_POSTPONED = 63, REGISTRATION_DECLINED = 64;
	/**
	 * Zero matches no TYPE_ code, so a Command made with the bare constructor answers every typed
	 * getter with its sentinel.
	 */
	private int type = 0;
	private AnalyzerSession context;
	private Object source = null;
	/**
	 * Holds the payload whose class follows type (String, MailResult, SampleStats, ScoreTracker,
	 * MidiRecorder or NoteStateSource), and the getters cast it only after checking type.
	 */
	private Object value;
	private String alternateName;
	/**
	 * count is shared: text kind, track mode or KIND_REPEAT, the argument of param, channel and
	 * step commands, and the level value.
	 */
	private int index, offset, flags, count;
	private long time;
	private float amount;
	private MidiEvent event;

	public Command(AnalyzerSession context) {
		this.context = context;
	}

	public static Command ofText(AnalyzerSession context, Object targetDoc,
			String content, int kind) {
		Command cmd = new Command(context);
		cmd.type = TYPE_TEXT;
		cmd.value = content;
		cmd.source = targetDoc;
		cmd.count = kind;
		return cmd;
	}

	/**
	 * Leaves count at 0, so getCount returns 0 here rather than -1.
	 */
	public static Command ofText(AnalyzerSession context, Object targetDoc,
			String content) {
		Command cmd = new Command(context);
		cmd.type = TYPE_TEXT;
		cmd.value = content;
		cmd.source = targetDoc;
		return cmd;
	}

	public static Command ofNone(AnalyzerSession context) {
		Command cmd = new Command(context);
		cmd.type = TYPE_NONE;
		return cmd;
	}

	public static Command ofMailTrack(AnalyzerSession context, MailResult step,
			int mode) {
		Command cmd = new Command(context);
		cmd.type = TYPE_TRACK;
		cmd.value = step;
		cmd.count = mode;
		return cmd;
	}

	/**
	 * The repeat count goes into index, while count is fixed to KIND_REPEAT (41). getLevel
	 * therefore returns 41 and getNumericValue the index. An ofMailTrack call with mode 41 reads
	 * back the same way, as a repeat of 0.
	 */
	public static Command ofRepeatMailTrack(AnalyzerSession context,
			MailResult step, int count) {
		Command cmd = new Command(context);
		cmd.type = TYPE_TRACK;
		cmd.value = step;
		cmd.count = KIND_REPEAT;
		cmd.index = count;
		return cmd;
	}

	public static Command ofNote(AnalyzerSession context, int index, int offset,
			int flags, String altText, String full) {
		Command cmd = new Command(context);
		cmd.type = TYPE_NOTE;
		cmd.value = full;
		cmd.index = index;
		cmd.offset = offset;
		cmd.flags = flags;
		cmd.alternateName = altText;
		return cmd;
	}

	public static Command ofFloat(AnalyzerSession context, float amount) {
		Command cmd = new Command(context);
		cmd.type = TYPE_FLOAT;
		cmd.amount = amount;
		return cmd;
	}

	public static Command ofCurve(AnalyzerSession context, SampleStats panel) {
		Command cmd = new Command(context);
		cmd.type = TYPE_CURVE;
		cmd.value = panel;
		return cmd;
	}

	public static Command ofParam(AnalyzerSession context, ScoreTracker track,
			int value) {
		Command cmd = new Command(context);
		cmd.type = TYPE_PARAM;
		cmd.count = value;
		cmd.value = track;
		return cmd;
	}

	public static Command ofTime(AnalyzerSession context, ScoreTracker track,
			long value) {
		Command cmd = new Command(context);
		cmd.type = TYPE_TIME;
		cmd.value = track;
		cmd.time = value;
		return cmd;
	}

	public static Command ofAmount(AnalyzerSession context, ScoreTracker track,
			float amount) {
		Command cmd = new Command(context);
		cmd.type = TYPE_AMOUNT;
		cmd.amount = amount;
		cmd.value = track;
		return cmd;
	}

	public static Command ofEvent(AnalyzerSession context, MidiRecorder sys,
			MidiEvent event) {
		Command cmd = new Command(context);
		cmd.type = TYPE_EVENT;
		cmd.value = sys;
		cmd.event = event;
		return cmd;
	}

	public static Command ofChannel(AnalyzerSession context, MidiRecorder channel,
			int value) {
		var command = new Command(context);
		command.type = TYPE_CHANNEL;
		command.count = value;
		command.value = channel;
		return command;
	}

	public static Command ofStep(AnalyzerSession context, int value) {
		var command = new Command(context);
		command.type = TYPE_STEP;
		command.count = value;
		return command;
	}

	public static Command ofSong(AnalyzerSession context,
			NoteStateSource main) {
		var command = new Command(context);
		command.type = TYPE_SONG;
		command.value = main;
		return command;
	}

	public static Command ofLevel(AnalyzerSession context, int value) {
		var command = new Command(context);
		command.type = TYPE_LEVEL;
		command.count = value;
		return command;
	}

	public String getText() {
		return type == TYPE_TEXT ? (String) value : null;
	}

	public int getCount() {
		return type == TYPE_TEXT ? count : -1;
	}

	/**
	 * The non-short-circuit | evaluates all three tests. A step command gives the same value here
	 * as from getAmountCount.
	 */
	public int getArgument() {
		if ((type == TYPE_PARAM | type == TYPE_STEP | type == TYPE_CHANNEL))
			return count;
		return -1;
	}

	public int getRepeatCount() {
		if (type == TYPE_LEVEL)
			return count;
		return -1;
	}

	public int getIndex() {
		if (type == TYPE_NOTE)
			return index;
		return -1;
	}

	public SampleStats getCurve() {
		if (type == TYPE_CURVE)
			return (SampleStats) value;
		return null;
	}

	public int getOffset() {
		if (type == TYPE_NOTE)
			return offset;
		return 0;
	}

	public String getAlternateName() {
		if (type == TYPE_NOTE)
			return alternateName;
		return null;
	}

	public String getLabel() {
		if (type == TYPE_NOTE)
			return (String) value;
		return null;
	}

	public int getFlags() {
		if (type == TYPE_NOTE)
			return flags;
		return 0;
	}

	public ScoreTracker getTrack() {
		if ((type == TYPE_PARAM | type == TYPE_TIME | type == TYPE_AMOUNT))
			return (ScoreTracker) value;
		return null;
	}

	public long getTime() {
		if (type == TYPE_TIME)
			return time;
		return -1;
	}

	public MidiRecorder getChannel() {
		if (type == TYPE_CHANNEL)
			return (MidiRecorder) value;
		return null;
	}

	public MidiEvent getEvent() {
		if (type == TYPE_EVENT)
			return event;
		return null;
	}

	public NoteStateSource getSong() {
		if (type == TYPE_SONG)
			return (NoteStateSource) value;
		return null;
	}

	public MailResult getStep() {
		if (type == TYPE_TRACK)
			return (MailResult) value;
		return null;
	}

	/**
	 * Returns the mode passed to ofMailTrack, or 41 for a command built by ofRepeatMailTrack.
	 */
	public int getLevel() {
		if (type == TYPE_TRACK)
			return count;
		return -1;
	}

	public int getAmountCount() {
		if (type == TYPE_STEP)
			return count;
		return -1;
	}

	/**
	 * Looks the decorator up through the session on every call, so a Command built with a null
	 * session throws NullPointerException here.
	 */
	public SkinDecorator getContext() {
		return context.getSkinDecorator();
	}

	/**
	 * For example, a repeat track command with count 3 gives 3, and a float of 2.9 gives 2 while
	 * -2.9 gives -2, since the cast truncates toward zero. A float of -1.0 cannot be told apart
	 * from the no-match result.
	 */
	public int getNumericValue() {
		if (type == TYPE_TRACK && count == KIND_REPEAT)
			return index;
		if (type == TYPE_FLOAT)
			return (int) amount;
		return -1;
	}

	/**
	 * Only the ofText factories set source, so every other command returns null here whatever its
	 * type.
	 */
	public Object getSource() {
		return source;
	}
}
