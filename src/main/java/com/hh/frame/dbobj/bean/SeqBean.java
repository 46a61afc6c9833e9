/*
 * Carries a sequence's settings: bounds, current and start value, step, cache size and whether it
 * cycles. The fields are plain and unchecked, and the DB2 sequence tests read them back from the
 * bean that DB2Seq.getSeqBean returns.
 */
package com.hh.frame.dbobj.bean;

/**
   <pre>
 * 序列bean
 * </pre>
 */
public class SeqBean {
	private String name;
	private long min;
	private long max;
	/**
	 * Nothing here keeps this value between min and max.
	 */
	private long presentValue;
	private long start;
	private int increment;
	/**
	 * In the DB2 tests, a cache of 0 leads the exported statement to say NO CACHE.
	 */
	private int cache;
	private boolean cycle;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getMin() {
		return min;
	}

	public void setMin(long min) {
		this.min = min;
	}

	public long getMax() {
		return max;
	}

	public void setMax(long max) {
		this.max = max;
	}

	public long getPresentValue() {
		return presentValue;
	}

	public void setPresentValue(long presentValue) {
		this.presentValue = presentValue;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public int getIncrement() {
		return increment;
	}

	public void setIncrement(int increment) {
		this.increment = increment;
	}

	public int getCache() {
		return cache;
	}

	public void setCache(int cache) {
		this.cache = cache;
	}

	public boolean isCycle() {
		return cycle;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}
}
