// Stand-in for Firebase's analytics connector interface, which AnalyticsImpl implements.
package analytics;

public interface AnalyticsConnector {
}
