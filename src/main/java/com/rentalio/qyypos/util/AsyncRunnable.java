/*
 * Pairs a run method that produces a result with postForeground, which receives that result.
 */
package com.rentalio.qyypos.util;

public interface AsyncRunnable<T> {

	public T run();
	
	public void postForeground(T result);
	
}
