/*
 * Checks that ConfigHelper's static log settings come both from setLogConfig and from a properties
 * file read by readConfigFile, and that turning the log on writes a line naming the level to the
 * log path.
 */
package tv.danmaku.cc.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player's log config, from the game's call and from the config file. */
@RunWith(RobolectricTestRunner.class)
public class ConfigHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void setLogConfigStartsTheLog() throws Exception {
        File log = folder.newFile("player.log");
        ConfigHelper.setLogConfig(true, "DEBUG", log.getPath());
        assertTrue(ConfigHelper.getLogEnable());
        // Level DEBUG is written as level 1.
        assertEquals("player log at level 1\n", new String(Files.readAllBytes(log.toPath())));
    }

    @Test
    public void configFileSetsEachKey() throws Exception {
        File config = folder.newFile("cclive.properties");
        File log = new File(folder.getRoot(), "cc.log");
        Files.write(config.toPath(), ("ijk_enable_log=1\nijk_enable_stat=1\nijk_log_level=error\nijk_log_path=" + log.getPath() + "\n").getBytes());
        // The file's place is fixed on the device; here it is this test's file.
        Field path = ConfigHelper.class.getDeclaredField("mLogConfigPath");
        // The field is private and static, so it is opened by reflection and set with a null
        // target.
        path.setAccessible(true);
        path.set(null, config.getPath());
        ConfigHelper.readConfigFile();
        assertTrue(ConfigHelper.getLogEnable());
        assertTrue(ConfigHelper.getPlayerStatEnable());
        // No trace key is in the file, so trace stays off; log level error comes out as 4.
        assertFalse(ConfigHelper.getPlayerTraceEnable());
        assertEquals("player log at level 4\n", new String(Files.readAllBytes(log.toPath())));

        Files.write(config.toPath(), "ijk_enable_log=true\nijk_enable_stat=0\n".getBytes());
        ConfigHelper.readConfigFile();
        // Only 1 turns a flag on: true reads as off, and this second read replaces both earlier
        // values.
        assertFalse(ConfigHelper.getLogEnable());
        assertFalse(ConfigHelper.getPlayerStatEnable());
    }
}
