/*
 * A PersistentQueue of spare AudioPackets; max goes straight to the superclass.
 */
package app.audio.capture.packet;

import app.util.PersistentQueue;

public class PacketPool extends PersistentQueue {

	public PacketPool(int max) {
		super(max);
	}
}
