// Stand-in for the host's kd.bos.schedule.api.JobDao.
package kd.bos.schedule.api;

/**
 * Keeps jobs.
 */
public interface JobDao {
    boolean isExist(String jobId);

    JobInfo get(String jobId);

    /**
     * Keeps a new job and gives it its id.
     */
    String create(JobInfo job);
}
