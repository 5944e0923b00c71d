/*
 * Runs ScheduledActionService end to end as a JobIntentService. The test enqueues work and checks
 * the pending job, then plays the job scheduler's part itself. It binds the service and starts the
 * job with a callback that hands out the queued intent. It then waits for the service's completion
 * log line.
 */
package com.zallevex.farmerswallet.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;

import androidx.core.app.JobIntentService;

import com.zallevex.farmerswallet.service.ScheduledActionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayDeque;
import java.util.Queue;

@RunWith(RobolectricTestRunner.class)
public class ScheduledServiceTest {

    /**
     * Scans the captured log entries under the service's tag for the message written when a run
     * finishes.
     */
    private static boolean completedLogged() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ScheduledActionService")) {
            if (item.msg.startsWith("Completed service @ ")) return true;
        }
        return false;
    }

    /** The system side of JobScheduler: hands the enqueued work to the service, one item at a time. */
    private static class SystemJobCallback extends IJobCallback.Stub {
        final Queue<JobWorkItem> work = new ArrayDeque<>();
        /**
         * poll returns null once the queue is empty, which tells the service there is no more work
         * so the job can finish.
         */
        public JobWorkItem dequeueWork(int jobId) { return work.poll(); }
        /**
         * Accepts every completion; the remaining methods ignore their calls, since the test only
         * checks the log.
         */
        public boolean completeWork(int jobId, int workId) { return true; }
        public void acknowledgeStartMessage(int a, boolean b) { }
        public void acknowledgeStopMessage(int a, boolean b) { }
        public void jobFinished(int a, boolean b) { }
        public void acknowledgeGetTransferredDownloadBytesMessage(int a, int b, long c) { }
        public void acknowledgeGetTransferredUploadBytesMessage(int a, int b, long c) { }
        public void updateEstimatedNetworkBytes(int a, JobWorkItem w, long b, long c) { }
        public void updateTransferredNetworkBytes(int a, JobWorkItem w, long b, long c) { }
        public void setNotification(int a, int b, Notification n, int c) { }
    }

    @Test
    public void enqueuedWorkRunsAndLogsCompletion() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(context, ScheduledActionService.class);
        // registered as a job service
        assertEquals(Manifest.permission.BIND_JOB_SERVICE,
                context.getPackageManager().getServiceInfo(component, 0).permission);

        Intent intent = new Intent(context, ScheduledActionService.class);
        // Job id 1000 is reused below, so the pending job and the manually started job refer to
        // the same id.
        JobIntentService.enqueueWork(context, ScheduledActionService.class, 1000, intent);
        // Robolectric's scheduler only records the job and does not run it, hence the manual start
        // that follows.
        JobInfo job = context.getSystemService(JobScheduler.class).getPendingJob(1000);
        assertEquals(component, job.getService());

        // what the system does next: bind the service and start the job with the queued work
        SystemJobCallback callback = new SystemJobCallback();
        // The same intent is queued in the callback, because dequeueWork is where the service
        // takes its work from.
        callback.work.add(new JobWorkItem(intent));
        ScheduledActionService service = Robolectric.buildService(ScheduledActionService.class).create().get();
        // onBind returns the job engine's binder; asInterface wraps it so startJob can be called
        // the way the system would call it.
        IJobService engine = IJobService.Stub.asInterface(service.onBind(new Intent()));
        engine.startJob(new JobParameters(callback, null, 1000, new PersistableBundle(), null, null, 0,
                false, false, false, null, null, null));
        // The work runs off the test thread, so this checks up to 100 times with 50 ms sleeps,
        // about five seconds, idling the main looper each round.
        for (int i = 0; i < 100 && !completedLogged(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(completedLogged());
    }
}
