package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import server.StandInServer;

/**
 * Stand-in for the device that starts the app (the host's part): starts the stand-in server,
 * then runs the launcher activity under Robolectric through {@link LaunchRun}, which writes
 * target/start.png and prints the visible texts.
 */
public final class Launcher {

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        StandInServer.start();
        Result result = JUnitCore.runClasses(LaunchRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        StandInServer.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
