package org.melvevan.aal.serialization;

/**
 * Creates the performance statistics of serialization.
 */
public class SerializationPerformanceStatsFactory {

	/**
	 * The system property that enables the statistics when it is <tt>true</tt>.
	 */
	public static final String PERFORMANCE_STATS_PROPERTY = "org.melvevan.aal.serialization.performanceStats";

	/**
	 * @return statistics that print only while {@link #PERFORMANCE_STATS_PROPERTY} is <tt>true</tt>
	 */
	public static ISerializationPerformanceStats create() {
		return new ISerializationPerformanceStats() {
			public void printlnToStandardOutput(String line) {
				// The property is read for every line, so changing it at run time turns printing
				// on or off; only "true", in any case, enables it.
				if (Boolean.getBoolean(PERFORMANCE_STATS_PROPERTY)) {
					System.out.println(line);
				}
			}
		};
	}
}
