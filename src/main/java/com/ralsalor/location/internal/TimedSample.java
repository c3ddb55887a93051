package com.ralsalor.location.internal;

/**
 * A sample taken at a given time. Samples are equal when their times are equal.
 */
public abstract class TimedSample {
	
	private final long time;
	
	public TimedSample(long time) {
		this.time = time;
	}
	
	public long getTime() {
		return time;
	}

	@Override
	public int hashCode() {
		return (int) (time ^ (time >>> 32));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		return time == ((TimedSample) obj).time;
	}
}
