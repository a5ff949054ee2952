// Stand-in for the host's kd.bos.schedule.server.ScheduleService.
package kd.bos.schedule.server;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobDao;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import standin.Metadata;
import standin.Store;

/**
 * The scheduler's objects; jobs are kept as sch_job records.
 */
public final class ScheduleService {
    private static final ScheduleService INSTANCE = new ScheduleService();
    private final ObjectFactory objectFactory = new ObjectFactory();

    private ScheduleService() {
    }

    public static ScheduleService getInstance() {
        return INSTANCE;
    }

    public ObjectFactory getObjectFactory() {
        return objectFactory;
    }

    /**
     * Gives the scheduler's data access objects.
     */
    public static class ObjectFactory {
        public JobDao getJobDao() {
            return new StoreJobDao();
        }
    }

    private static class StoreJobDao implements JobDao {
        @Override
        public boolean isExist(String jobId) {
            return find(jobId) != null;
        }

        @Override
        @SuppressWarnings("unchecked")
        public JobInfo get(String jobId) {
            DynamicObject record = find(jobId);
            if (record == null) {
                return null;
            }
            JobInfo job = new JobInfo();
            job.setId(record.getString("jobid"));
            job.setNumber(record.getString("number"));
            job.setName(record.getString("name"));
            job.setJobType(JobType.valueOf(record.getString("jobtype")));
            job.setTaskClassname(record.getString("taskclassname"));
            job.setParams(JSON.parseObject(record.getString("params"), Map.class));
            return job;
        }

        @Override
        public String create(JobInfo job) {
            job.setId(String.valueOf(ID.genLongId()));
            DynamicObject record = Metadata.entityType("sch_job").createInstance();
            record.set("jobid", job.getId());
            record.set("number", job.getNumber());
            record.set("name", job.getName());
            record.set("jobtype", job.getJobType().name());
            record.set("taskclassname", job.getTaskClassname());
            record.set("params", JSON.toJSONString(job.getParams()));
            Store.get().save(record);
            return job.getId();
        }

        private static DynamicObject find(String jobId) {
            return Store.get().query("sch_job", new QFilter[]{new QFilter("jobid", "=", jobId)}).stream()
                    .findFirst().orElse(null);
        }
    }
}
