/*
 * Reads a script of commands, from the file named in script.file first and then from the script
 * property split on ';', and runs them in order against a Host started with or without GL. Each
 * command's words are parsed and passed to the matching Host method. The run prints each command,
 * makes no assertions and ends by stopping the host.
 */
package com.ly.a12.start;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the game in its host and plays a script of input, given in -Dscript as commands split
 * by ';' or in -Dscript.file a line each:
 * wait MS | tap X Y | drag X1 Y1 X2 Y2 | key back|volup|voldown | dialog yes|no | pause | resume
 * | shot FILE.png
 * StartGame#playGl runs the GL view instead of the Canvas one.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    @Config(shadows = {HostSurfaceView.class, HostMediaPlayer.class})
    public void play() throws Exception {
        run(false);
    }

    /** The same with the GL view, whose GL thread the host plays. */
    @Test
    @Config(shadows = {HostGLSurfaceView.class, HostMediaPlayer.class})
    public void playGl() throws Exception {
        run(true);
    }

    private void run(boolean gl) throws Exception {
        List<String> commands = new ArrayList<String>();
        String file = System.getProperty("script.file");
        if (file != null) {
            commands.addAll(Files.readAllLines(Paths.get(file)));
        }
        // With no script property, the default empty string splits into one empty command, which
        // the empty-word check skips; blank file lines are skipped the same way.
        commands.addAll(Arrays.asList(System.getProperty("script", "").split(";")));
        Host host = new Host().start(gl);
        for (String line : commands) {
            String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            switch (w[0]) {
                case "wait":
                    host.idle(Long.parseLong(w[1]));
                    break;
                case "tap":
                    host.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                    break;
                case "drag":
                    host.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]),
                            Integer.parseInt(w[4]));
                    break;
                case "key":
                    host.key("back".equals(w[1]) ? KeyEvent.KEYCODE_BACK
                            : "volup".equals(w[1]) ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN);
                    break;
                case "dialog":
                    // Any answer other than yes presses the negative button.
                    host.answerDialog("yes".equals(w[1]));
                    break;
                case "pause":
                    // Lifecycle changes go through the controller, and then the looper runs for
                    // 120 ms.
                    host.controller.pause();
                    host.idle(120);
                    break;
                case "resume":
                    host.controller.resume();
                    host.idle(120);
                    break;
                case "shot":
                    host.shot(w[1]);
                    break;
                default:
                    System.out.println("unknown command: " + line);
            }
        }
        host.stop();
    }
}
