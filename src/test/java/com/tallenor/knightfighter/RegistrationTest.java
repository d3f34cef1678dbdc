package com.tallenor.knightfighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import appserver.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Config.APP_SERVER_URL's host, push.example, is this machine by stubs/hosts; the URL gives no port. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Test
    public void launchRegistersTheDeviceWithTheAppServer() throws Exception {
        // The URL gives no port, so the post goes to HTTP's default port, 80.
        AppServerStandIn appServer = new AppServerStandIn(80);
        try {
            Robolectric.buildActivity(UnityPlayerActivity.class).setup();
            // Registration runs on its own thread, so the test waits up to 30 seconds. A null
            // result means nothing arrived in that time.
            Map<String, String> fields = appServer.registrations.poll(30, TimeUnit.SECONDS);
            assertNotNull("no registration reached the app server", fields);
            assertEquals("Knight Fighter", fields.get("app_name"));
            assertEquals("com.tallenor.knightfighter", fields.get("app_package"));
            assertEquals("1.0", fields.get("app_version"));
            assertEquals("android", fields.get("app_platform"));
            // The stub's register joins the sender IDs, package name and a random UUID with
            // colons. A UUID string is 32 lowercase hex digits plus 4 hyphens, hence 36
            // characters.
            assertTrue(fields.get("reg_id"), fields.get("reg_id").matches(
                    Config.GOOGLE_PROJECT_ID + ":com\\.tallenor\\.knightfighter:[0-9a-f-]{36}"));
        } finally {
            // Stopping in finally frees port 80 even when an assertion fails.
            appServer.stop();
        }
    }

    @Test
    public void sharingFailsWhenNoAppServerListens() {
        assertEquals("Post Failure. Error in sharing with App Server.", new ShareExternalServer()
                .shareRegIdWithAppServer(RuntimeEnvironment.getApplication(), "some-reg-id"));
    }
}
