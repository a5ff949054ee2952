// Stand-in for the host's kd.bos.schedule.api.JobType.
package kd.bos.schedule.api;

/**
 * When a job runs: at once.
 */
public enum JobType {
    REALTIME
}
