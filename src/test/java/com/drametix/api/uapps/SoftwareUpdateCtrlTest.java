package com.drametix.api.uapps;

import static com.drametix.api.uapps.Uapps.DIR;
import static com.drametix.api.Results.assertError;
import static com.drametix.api.Results.assertOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.drametix.api.util.Encryption;

import devicestandin.DeviceStandIns;
import devicestandin.UsusAgent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class SoftwareUpdateCtrlTest {
    private final UsusAgent agent = UsusAgent.INSTANCE;
    private Application app;
    private SoftwareUpdateCtrl ctrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        Uapps.cleanDir();
        // The agent is a singleton, so its config is put back to the default before each test.
        agent.config = UsusAgent.DEFAULT_CONFIG;
        ctrl = new SoftwareUpdateCtrl(app);
    }

    /** The agent's config once it has handled what was sent. */
    private JSONObject agentConfig() throws Exception {
        Uapps.idle();
        return new JSONObject(agent.config);
    }

    private static String decrypt(String path) throws Exception {
        // The export file is encrypted, so its bytes are decrypted and decoded as UTF-8 before
        // comparing.
        return new String(Encryption.Decrypt(Files.readAllBytes(new File(path).toPath())), StandardCharsets.UTF_8);
    }

    @Test
    public void exportResetAndImport() throws Exception {
        agent.config = "{\"ServerUrl\":\"https://usus.example\"}";
        // Given a folder ending in "/", export writes usus_config.stxt, and the temporary file at
        // /sdcard must not be left behind.
        assertOk(ctrl.exportSettings(DIR + "/"));
        assertEquals(agent.config, decrypt(DIR + "/usus_config.stxt"));
        assertFalse(new File("/sdcard/temp_usus_config.stxt").exists());

        assertOk(ctrl.resetSettings());
        assertEquals(UsusAgent.DEFAULT_CONFIG, agentConfig().toString());
        assertOk(ctrl.importSettings(DIR + "/usus_config.stxt"));
        assertEquals("https://usus.example", agentConfig().getString("ServerUrl"));
    }

    @Test
    public void updateConfigWithRepositories() throws Exception {
        // Each entry is "Name,URL", split on the comma.
        ArrayList<String> repositories = new ArrayList<>(List.of("Main,https://usus.example/main", "Lab,https://lab.example"));
        // The arguments are opmode 1 and policy 2, and policy 2 maps to UpdatePolicy InstalledApp
        // false, NewApp true.
        assertOk(ctrl.updateConfig(repositories, 1, 2, "com.a", "9999"));
        JSONObject config = agentConfig();
        assertEquals("com.a", config.getString("SelectedApps"));
        assertEquals(1, config.getInt("OperationMode"));
        assertEquals("9999", config.getString("Passcode"));
        assertEquals("{\"InstalledApp\":false,\"NewApp\":true}", config.getJSONObject("UpdatePolicy").toString());
        // Each repository is stored with Enabled true, and org.json escapes "/" as "\/" in
        // toString.
        assertEquals("[{\"Enabled\":true,\"Name\":\"Main\",\"URL\":\"https:\\/\\/usus.example\\/main\"},"
                + "{\"Enabled\":true,\"Name\":\"Lab\",\"URL\":\"https:\\/\\/lab.example\"}]",
                config.getJSONArray("Repositories").toString());
        // With repositories given, ServerUrl is left empty.
        assertEquals("", config.getString("ServerUrl"));
    }

    @Test
    public void anOlderAgentGetsTheFirstUrlAsServer() throws Exception {
        // At version 10111 the agent has no repository support, so the first URL becomes ServerUrl
        // and Repositories stays empty.
        DeviceStandIns.installPackage(app, UsusAgent.PKG, 10111);
        assertOk(ctrl.updateConfig(new ArrayList<>(List.of("Main,https://usus.example/main")), 0, 0, "", "1"));
        JSONObject config = agentConfig();
        assertEquals("https://usus.example/main", config.getString("ServerUrl"));
        assertEquals(0, config.getJSONArray("Repositories").length());

        // Here the name and URL come as separate entries with no comma, and the URL is still taken
        // as ServerUrl.
        assertOk(ctrl.updateConfig(new ArrayList<>(List.of("Lab", "https://lab.example")), 0, 0, "", "1"));
        assertEquals("https://lab.example", agentConfig().getString("ServerUrl"));
    }

    @Test
    public void updateConfigWithServerUrl() throws Exception {
        assertOk(ctrl.updateConfig("https://usus.example", 2, 0, "com.b", 0, "4321"));
        JSONObject config = agentConfig();
        assertEquals("https://usus.example", config.getString("ServerUrl"));
        assertEquals(2, config.getInt("OperationMode"));
        assertEquals("com.b", config.getString("SelectedApps"));
        assertEquals("4321", config.getString("Passcode"));
        // In this form, app policy 0 with new-app policy 0 maps to InstalledApp true and NewApp
        // false.
        assertEquals("{\"InstalledApp\":true,\"NewApp\":false}", config.getJSONObject("UpdatePolicy").toString());
    }

    @Test
    public void aLineConfigIsEditedLineByLine() throws Exception {
        // A line-based config is edited in place, one "key=value" line per argument.
        agent.config = "ServerUrl=\nOperationMode=0\nAppUpdatesPolicy=0\nSelectedApps=\nNewAppsPolicy=0\nPasscode=\n";
        assertOk(ctrl.updateConfig("https://usus.example", 3, 2, "com.c", 1, "77"));
        Uapps.idle();
        // Each line gets its new value, and the trailing newline of the original is not kept.
        assertEquals("ServerUrl=https://usus.example\nOperationMode=3\nAppUpdatesPolicy=2\nSelectedApps=com.c\n"
                + "NewAppsPolicy=1\nPasscode=77", agent.config);
    }

    @Test
    public void badArgumentsAreRefusedBeforeAnyExport() {
        int requests = agent.requests.size();
        // Opmode 4 is out of range.
        assertError("SoftwareUpdateCtrl, updateConfig failed, opmode out of range.",
                ctrl.updateConfig(new ArrayList<>(List.of("Main,https://usus.example")), 4, 0, "", ""));
        // An entry with a comma but nothing after it counts as empty data.
        assertError("SoftwareUpdateCtrl, updateConfig failed, respository contain empty data.",
                ctrl.updateConfig(new ArrayList<>(List.of("Main,")), 0, 0, "", ""));
        // One entry without a comma fails the whole list, even when the entries around it are
        // valid.
        assertError("SoftwareUpdateCtrl, updateConfig failed, respository data no contain separation sign.",
                ctrl.updateConfig(new ArrayList<>(List.of("Main,https://a.example", "Lab", "Dev,https://c.example")), 0, 0, "", ""));
        // Policy 3 is refused in the server-URL form.
        assertError("SoftwareUpdateCtrl, updateConfig failed", ctrl.updateConfig("https://usus.example", 0, 3, "", 0, ""));
        // The unchanged request count shows that every refusal happened before anything was sent
        // to the agent.
        assertEquals(requests, agent.requests.size());
    }
}
