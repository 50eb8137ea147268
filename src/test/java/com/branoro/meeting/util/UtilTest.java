/*
 * Drives QbicInstall against a local HTTP agent started by host.Platform on port 8080. Canned
 * answers are put into agent.answers by path, and the agent's recorded requests are polled in
 * arrival order. Each install runs QbicInstall's thread and waits for it. After that, the test
 * reads the requests and the exit codes that TerminalChecks.exits receives. A successful install
 * asks for a password-grant token, uploads the APK as multipart with that bearer token, exits with
 * 0 and schedules a restart. The token is reused on later installs and replaced after the agent
 * refuses it. FileUtil is checked with a save and read-back round trip.
 */
package com.branoro.meeting.util;

import static com.branoro.meeting.TerminalChecks.assertRestartScheduled;
import static com.branoro.meeting.TerminalChecks.exits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.branoro.meeting.TerminalChecks;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import host.Platform;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** QbicInstall against the local device agent, and FileUtil. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * Shared by every test in the class; started once before them and stopped after them.
     */
    private static Platform agent;

    @BeforeClass
    public static void agent() throws Exception {
        // QbicInstall's agent address is fixed in the code.
        agent = new Platform().start(8080);
        // Exits from the install are trapped so their codes can be read from exits.
        TerminalChecks.trapExit();
    }

    @AfterClass
    public static void stop() throws Exception {
        // The exit trap is released before the agent stops.
        TerminalChecks.releaseExit();
        agent.stop();
    }

    /**
     * QbicInstall.install returns a thread that is not yet started. The join is bounded at 20
     * seconds so a stuck install cannot hang the run, and whether the thread finished is not
     * checked.
     */
    private static void install(Application app, File apk) throws InterruptedException {
        Thread install = QbicInstall.install(app, apk);
        install.start();
        install.join(20_000);
    }

    @Test
    public void qbicInstallUploadsApkWithAgentTokenThenRestarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), "meeting.apk");
        Files.write(apk.toPath(), "w4 apk".getBytes());

        // With the token refused, the only request is the token request. No upload is made and no
        // exit is recorded.
        agent.answers.put("/v1/oauth2/token", new MockResponse().setResponseCode(401));
        install(app, apk);
        assertTrue(agent.requests.poll().getPath().endsWith("/v1/oauth2/token"));
        assertNull(agent.requests.poll());
        assertNull(exits.poll());

        agent.answers.put("/v1/oauth2/token", new MockResponse().setBody("{\"access_token\":\"t4\",\"token_type\":\"Bearer\"}"));
        // Taken before the install so the restart check has a lower bound for the scheduled time.
        long since = System.currentTimeMillis();
        install(app, apk);
        RecordedRequest token = agent.requests.poll();
        assertEquals("POST /v1/oauth2/token HTTP/1.1", token.getRequestLine());
        // The grant is sent as a JSON body: grant_type "password" for user "admin".
        JSONObject grant = JSON.parseObject(token.getBody().readUtf8());
        assertEquals("password", grant.getString("grant_type"));
        assertEquals("admin", grant.getString("username"));
        RecordedRequest upload = agent.requests.poll();
        assertEquals("POST /v1/task/update_app_dont_kill HTTP/1.1", upload.getRequestLine());
        assertEquals("Bearer t4", upload.getHeader("Authorization"));
        String form = upload.getBody().readUtf8();
        // The whole form is the failure message, so a mismatch shows what was sent.
        assertTrue(form, form.contains("name=\"file\"; filename=\"meeting.apk\"") && form.contains("w4 apk"));
        // The exit may come just after the join returns, so this waits up to 5 seconds for code 0.
        assertEquals(Integer.valueOf(0), exits.poll(5, TimeUnit.SECONDS));
        assertRestartScheduled(app, since);

        // The token is kept: the next install uploads at once.
        install(app, apk);
        // One request only: the kept token is sent and no new token is requested.
        assertEquals("Bearer t4", agent.requests.poll().getHeader("Authorization"));
        assertNull(agent.requests.poll());

        // The agent refuses the kept token: the install after that one asks for a new token.
        agent.answers.put("/v1/task/update_app_dont_kill", new MockResponse().setResponseCode(401));
        // The upload is answered 401 and still carries t4, so the refusal only affects the next
        // install.
        install(app, apk);
        assertEquals("Bearer t4", agent.requests.poll().getHeader("Authorization"));
        // Removed so that later uploads get the agent's default answer.
        agent.answers.remove("/v1/task/update_app_dont_kill");
        agent.answers.put("/v1/oauth2/token", new MockResponse().setBody("{\"access_token\":\"t5\",\"token_type\":\"Bearer\"}"));
        install(app, apk);
        // After the refusal, the next install requests a token first and then uploads with the new
        // t5.
        assertTrue(agent.requests.poll().getPath().endsWith("/v1/oauth2/token"));
        assertEquals("Bearer t5", agent.requests.poll().getHeader("Authorization"));
    }

    @Test
    public void fileUtilSavesAndReadsBack() {
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "w4/schedule.txt").getPath();
        assertTrue(FileUtil.saveContentToFile("第一 line", path));
        assertEquals("第一 line", FileUtil.readContentFromFile(path));
        // A second save replaces the content rather than appending to it.
        assertTrue(FileUtil.saveContentToFile("2", path));
        assertEquals("2", FileUtil.readContentFromFile(path));
        // A missing file reads as an empty string, not null.
        assertEquals("", FileUtil.readContentFromFile(path + ".none"));
    }
}
