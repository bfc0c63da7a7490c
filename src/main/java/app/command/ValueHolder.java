/*
 * Holds one value of one of four types as an Object; reading it needs the accessor matching the
 * constructor used, since any other cast throws ClassCastException. An int is boxed as Integer.
 */
package app.command;

import app.audio.ConfigOverride;
import app.audio.capture.packet.SampleStats;

public class ValueHolder
{
	private Object value;
	public ValueHolder(ConfigOverride value) {
		this.value = value;
	}
	public ValueHolder(SampleStats value) {
		this.value = value;
	}
	public ValueHolder(String value) {
		this.value = value;
	}
	public ValueHolder(int value) {
		this.value = new Integer(value);
	}
	public String asString() {
		return (String)value;
	}
	public int asInt() {
		return ((Integer)value).intValue();
	}
	public ConfigOverride asModel() {
		return (ConfigOverride)value;
	}
	public SampleStats asLayer() {
		return (SampleStats)value;
	}	
}
