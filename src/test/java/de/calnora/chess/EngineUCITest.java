/*
 * Drives EngineUCI end to end with UCI command scripts and checks its replies, mostly on a
 * position where a1a8 mates at once. One test runs the engine in this JVM by swapping System.in
 * and System.out and then polls the captured output. The others start a separate JVM through
 * runProcess, write the whole script and close standard input so that the engine sees the end of
 * input.
 */
package de.calnora.chess;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EngineUCITest {

    @Test
    void sessionEndsInTheMateInOne() throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            // Black's king on g8 is boxed in by its own pawns, so the rook move a1a8 is mate.
            System.setIn(new ByteArrayInputStream("uci\nisready\nposition fen 6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1\ngo\nquit\n".getBytes()));
            System.setOut(new PrintStream(output, true));
            new EngineUCI().run();
            // the deep search answers on its own thread once it is done
            for (int wait = 0; wait < 600 && !output.toString().contains("bestmove"); wait++) {
                Thread.sleep(50);
            }
        } finally {
            // Restored in finally so that a failed run does not leave later tests reading the
            // scripted input or writing into this buffer.
            System.setIn(in);
            System.setOut(out);
        }
        // The \R pattern matches any line break sequence, so the split works whether the engine
        // prints \n or \r\n.
        List<String> lines = Arrays.asList(output.toString().split("\\R"));
        assertEquals(List.of("welcome to corvid's uci chess engine", "id name corvid 0.1", "id author Jane Sample", "uciok", "readyok"), lines.subList(0, 5));
        // The time field changes between runs, so only its digits are checked, while the score and
        // the principal variation must match exactly.
        assertTrue(lines.get(5).matches("info score 99899 time \\d+ pv a1a8"), lines.get(5));
        assertEquals("bestmove a1a8", lines.get(6));
    }

    @Test
    void processEndsAtTheEndOfInput() throws Exception {
        // No quit is sent, so the child must exit on its own when its input ends, or the 30-second
        // wait in runProcess fails.
        assertTrue(runProcess("position fen 6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1\ngo\n").contains("bestmove a1a8"));
    }

    @Test
    void eachSearchIsAnsweredOnceAndOnlyForTheCurrentPosition() throws Exception {
        // the first search's answer comes after the position is replaced; the second is stopped twice
        String output = runProcess("position startpos\ngo\nposition fen 6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1\ngo\nstop\nstop\n");
        // Keeping only the bestmove lines makes any stale or duplicate answer show up as an extra
        // list element.
        assertEquals(List.of("bestmove a1a8"), Arrays.stream(output.split("\\R")).filter(line -> line.startsWith("bestmove")).toList());
    }

    /**
     * Runs EngineUCI's main in a new JVM with this JVM's java binary and classpath, and returns
     * everything the child wrote to standard output.
     */
    private static String runProcess(String commands) throws Exception {
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), EngineUCI.class.getName()).start();
        try (OutputStream input = process.getOutputStream()) {
            // Closing the stream at the end of the try-with-resources block is what gives the
            // child its end of input.
            input.write(commands.getBytes());
        }
        try {
            // waitFor returns false when the child is still running after 30 seconds, which fails
            // the test.
            assertTrue(process.waitFor(30, TimeUnit.SECONDS));
            return new String(process.getInputStream().readAllBytes());
        } finally {
            // Kills the child even when the wait failed.
            process.destroyForcibly();
        }
    }
}
