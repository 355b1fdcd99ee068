package org.melvevan.aal.serialization;

/**
 * Receives the trace lines of serialization performance statistics.
 */
public interface ISerializationPerformanceStats {

	/**
	 * Prints the line to standard output when statistics are enabled.
	 */
	void printlnToStandardOutput(String line);
}
