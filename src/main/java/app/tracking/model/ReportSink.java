package app.tracking.model;

/**
 * Where Analytics hands its events; BehaviorReporter is the one in use.
 */
public interface ReportSink {
}
