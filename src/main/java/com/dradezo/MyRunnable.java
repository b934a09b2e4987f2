/*
 * Callback whose single method takes one String argument.
 */
package com.dradezo;

public interface MyRunnable {
		public void run(String param);
}
