/*
 * Pairs an AudioCatcher target with one payload and a kind that tells which accessor applies:
 * asIndex for KIND_INDEX, asName for KIND_NAME, asItem for KIND_ITEM, and none for KIND_EMPTY,
 * whose payload is null. An accessor that does not match the payload throws ClassCastException.
 */
package app.command;

import app.audio.capture.AudioCatcher;
import app.audio.capture.packet.AudioPacket;

public class Command
{
	public static int KIND_NAME;
	public static int KIND_INDEX;
	public static int KIND_EMPTY;
	public static int KIND_ITEM;
	
	private int kind = -1;
	
	private Object payload;
	private AudioCatcher target;
	
	public static Command ofIndex(AudioCatcher target, int value) {
		// The int is boxed so every kind fits the single Object payload.
		return new Command(KIND_INDEX, target, new Integer(value));
	}

	public static Command ofName(AudioCatcher target, String value) {
		return new Command(KIND_NAME, target, value);
	}
	
	public static Command ofItem(AudioCatcher target, AudioPacket value) {
		return new Command(KIND_ITEM, target, value);
	}
	
	public static Command ofEmpty(AudioCatcher target) {
		return new Command(KIND_EMPTY, target, null);
	}
	
	public Command(int kind, AudioCatcher target, Object payload) {
		this.kind = kind;
		this.payload = payload;
		this.target = target;
	}
	
	public String asName() {
		return (String)payload;
	}
	
	public int asIndex() {
		return ((Integer)payload).intValue();
	}
	
	public AudioPacket asItem() {
		return (AudioPacket)payload;
	}

	public int getKind() {
		return kind;
	}
	
	public AudioCatcher getTarget() {
		return target;
	}
	
	// kinds are numbered 1..4 in this order
	static {
		int acc = 0;
		KIND_ITEM = ++acc;
		KIND_INDEX = ++acc;
		KIND_EMPTY = ++acc;
		KIND_NAME = ++acc;
	}
	
}
