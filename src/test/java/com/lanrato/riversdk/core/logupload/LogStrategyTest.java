/*
 * Robolectric tests that drive log upload end to end against the local server of ServerRule. setUp
 * repeats the SDK start steps and sets a partSize of 1, which the first test reads as 1024-byte
 * parts. Each test fills the log file through writeLog and starts an upload, either through
 * LogStrategy.initAutoUpload or the upload helper. It then waits with ServerRule.await, on the
 * Listener's end flags or on what the server has received. Finally it compares the bytes the
 * server put together with the bytes of the log file.
 */
package com.lanrato.riversdk.core.logupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.constant.ApiEndpoints;
import com.lanrato.riversdk.core.jobservice.RiverJobScheduler;
import com.lanrato.riversdk.core.jobservice.RiverJobService;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.chunks.ChunkTask;
import com.lanrato.riversdk.core.net.chunks.ChunkTaskManager;
import com.lanrato.riversdk.core.net.chunks.TaskHandlerListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import publisher.server.PublisherServer;
import publisher.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class LogStrategyTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Keeps how the task ended. */
    static class Listener implements TaskHandlerListener {
        /**
         * The three fields are volatile because the callbacks may run on another thread while the
         * test thread polls done() inside ServerRule.await.
         */
        volatile Exception error;
        volatile boolean finished;
        volatile boolean stopped;

        /**
         * True on any of the three outcomes; upload() waits on it, so a task that neither errors,
         * finishes nor stops leaves the wait to ServerRule.await.
         */
        boolean done() {
            return error != null || finished || stopped;
        }

        @Override
        public void onError(int code, ChunkTask task, Exception e) {
            // Only the exception is kept; the error code is dropped, and tests check the
            // exception's presence or type.
            error = e;
        }

        @Override
        public void onFinished(ChunkTask task) {
            finished = true;
        }

        @Override
        public void onProgress(long completedSize, long totalSize) {
        }

        @Override
        public void onReady(ChunkTask task) {
        }

        @Override
        public void onStart(ChunkTask task) {
        }

        @Override
        public void onStop(ChunkTask task) {
            stopped = true;
        }
    }

    /** The start steps of sqSDKInit that log upload stands on. */
    @Before
    public void setUp() {
        RiverSDKApplicationProxy.init(app);
        // a device that has its advertising id from an earlier run: no background fetch writes to the log
        SdkInfo.getInstance().setGpid(app, "gpid-1");
        ApiEndpoints.baseUrl = "https://eventsapi.publisher.example/";
        LogHelper.init(app, "RiverSDK_GM99");
        SdkInfo.getInstance().init(app, "com.lanrato.riversdk.core.config.SDKConfig");
        UserInformation.getInstance().init(app);
        ChunkTaskManager.init(app);
        RiverJobScheduler.getInstance().schedule(app);
        // partSize is read in 1024-byte units, as the length check in the first test shows: a
        // 2600-byte log goes out as 1024, 1024 and about 552 bytes.
        rule.server.logUpload.setConfig("{\"partSize\":1}");
    }

    /** Logs lines until the log file holds a bit over the given size, and returns what it holds. */
    private static byte[] writeLog(int bytes) throws Exception {
        // The length is checked before each write, so the file ends less than one line over the
        // target; the counter keeps every line distinct.
        for (int i = 0; LogHelper.getLogFile().length() < bytes; i++) {
            LogHelper.i("LogStrategyTest", "line " + i + " of the game session");
        }
        // The bytes are read after writing stops, so they are exactly what the upload must
        // reproduce on the server.
        return Files.readAllBytes(LogHelper.getLogFile().toPath());
    }

    /**
     * The tests read this list's order as the order the parts were sent.
     */
    private List<PublisherServer.Received> parts() {
        return rule.server.received("/sdkLog/uploadPart");
    }

    private byte[] serverFile() {
        // Takes the uploadId from the first received part, so it throws when no part has arrived
        // yet; it gives null while that upload has no complete file, as the cut-off test asserts.
        return rule.server.logUpload.file(parts().get(0).param("uploadId"));
    }

    /**
     * Starts an upload and blocks until the listener reports an error, a finish or a stop.
     */
    private static Listener upload() {
        Listener listener = new Listener();
        LogStrategy.uploadLogs(listener);
        ServerRule.await(listener::done);
        return listener;
    }

    @Test
    public void logFileReachesTheServerWholeInPartsOfTheConfiguredSize() throws Exception {
        byte[] log = writeLog(2600);
        // The upload works from a copy named after the log path plus ".upload"; the wait below
        // treats that copy's removal as the end of the run.
        File snapshot = new File(LogHelper.getLogFile() + ".upload");

        // No listener is passed here, so completion is judged only from server state and the
        // snapshot file.
        LogStrategy.initAutoUpload();
        ServerRule.await(() -> !parts().isEmpty() && serverFile() != null && !snapshot.exists());

        assertArrayEquals(log, serverFile());
        List<PublisherServer.Received> parts = parts();
        // About 2600 bytes in 1024-byte parts gives three parts; for i = 2 the expected length is
        // min(1024, length - 2048), about 552.
        assertEquals(3, parts.size());
        for (int i = 0; i < parts.size(); i++) {
            assertEquals(String.valueOf(i + 1), parts.get(i).param("partNumber"));
            assertEquals(Math.min(1024, log.length - 1024 * i), parts.get(i).bytes.length);
        }
        assertEquals("1", parts.get(2).param("isLast"));
    }

    @Test
    public void uploadCutOffAfterTenPartsGoesOnFromTheEleventhOnTheNextRun() throws Exception {
        // 11 × 1024 + 100 = 11364 bytes, so at least 12 parts: eleven full ones and a last one of
        // just over 100 bytes.
        byte[] log = writeLog(11 * 1024 + 100);
        rule.server.logUpload.cutOffPart(11);

        // The first run gets parts 1 to 10 through, then fails on the cut-off part 11, so no whole
        // file exists yet.
        assertNotNull(upload().error);
        assertNull(serverFile());

        assertTrue(upload().finished);
        List<String> numbers = new ArrayList<>();
        for (PublisherServer.Received part : parts()) {
            numbers.add(part.param("partNumber"));
        }
        // Part 11 appears twice: once cut off in the first run, and again as the first part of the
        // second run. Parts 1 to 10 are not sent again.
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "11", "12"), numbers);
        assertArrayEquals(log, serverFile());
    }

    @Test
    public void partAnsweredWithAnEmptyBodyIsSentAgainOnTheNextRun() throws Exception {
        byte[] log = writeLog(2600);
        // The server answers part 2 with an empty body; the first run ends in an error and the
        // second run completes the same file.
        rule.server.logUpload.answerEmpty(2);

        assertNotNull(upload().error);
        assertTrue(upload().finished);
        assertArrayEquals(log, serverFile());
    }

    @Test
    public void partSizeOfZeroUploadsInDefaultSizedParts() throws Exception {
        // With partSize 0 the whole 2600-byte log goes out as one part, so the default part size
        // is at least that large.
        rule.server.logUpload.setConfig("{\"partSize\":0}");
        byte[] log = writeLog(2600);

        assertTrue(upload().finished);
        assertEquals(1, parts().size());
        assertArrayEquals(log, serverFile());
    }

    @Test
    public void missingLogFileEndsInTheTasksFailure() {
        // Without a log file the task fails before any upload is created on the server, which the
        // createUpload check confirms.
        LogHelper.getLogFile().delete();

        Listener listener = upload();

        assertTrue(listener.error instanceof FileNotExistsException);
        assertFalse(listener.finished);
        assertTrue(rule.server.received("/sdkInit/createUpload").isEmpty());
    }

    @Test
    public void largeLogOnAMobileNetworkWaitsForAWifiJobThatUploadsIt() throws Exception {
        // The 2600-byte log is over the wifiOnlySize limit, so on the test's network the task
        // stops without sending a part and leaves one pending job that needs an unmetered network.
        rule.server.logUpload.setConfig("{\"partSize\":1,\"wifiOnlySize\":2}");
        byte[] log = writeLog(2600);

        assertTrue(upload().stopped);
        assertTrue(parts().isEmpty());
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, jobs.get(0).getNetworkType());

        // the system starts the job service once WiFi is there
        RiverJobService service = Robolectric.buildService(RiverJobService.class).create().get();
        service.onBind(new Intent());
        // Only the pending job's id is filled in. onStartJob returning true means the job's work
        // goes on after the call returns, so the server is polled below.
        assertTrue(service.onStartJob(new JobParameters(null, null, jobs.get(0).getId(), null, null, null,
                0, false, false, false, null, null, null)));
        ServerRule.await(() -> !parts().isEmpty() && serverFile() != null);
        assertArrayEquals(log, serverFile());
    }
}
