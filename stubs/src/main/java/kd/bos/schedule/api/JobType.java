// Stand-in for the host's kd.bos.schedule.api.JobType.
package kd.bos.schedule.api;

/**
 * When a job runs: on its schedule plans, or at once.
 */
public enum JobType {
    BIZ, REALTIME
}
