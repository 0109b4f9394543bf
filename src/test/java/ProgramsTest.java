/*
 * Runs the PortAudio program and sketches against an input device that is fed from a file, and
 * checks what they print or draw. Each test writes bytes to the file named by SOUND_INPUT, starts
 * a program or sketch, and waits for its stream to end. The order in the file is the order the
 * device delivers them. After that it checks captured output, or the stroke and vertex calls and
 * callback states recorded by the Plot and Sketch subclasses. hello() redirects System.out and
 * System.err into one buffer and restores them in its finally block.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jpab.Callback.State;
import org.jpab.PortAudio;
import org.jpab.PortAudioException;
import org.junit.Test;

import processing.core.PApplet;
import processing.core.PGraphicsJava2D;

/** Device 1 of stubs/asound.conf reads SOUND_INPUT: "BBBB" gives 48.564705, "AAAA" 12.078431. */
public class ProgramsTest
{
  /**
   * new File(null) throws NullPointerException, so the class fails to load unless SOUND_INPUT is
   * set.
   */
  static final File INPUT = new File(System.getenv("SOUND_INPUT"));

  static void input(String bytes, StandardOpenOption... options) throws Exception {
    Files.write(INPUT.toPath(), bytes.getBytes("ISO-8859-1"), options);
  }

  /** Gives a sketch an off-screen surface in place of its window. */
  static <T extends PApplet> T sketch(T sketch) {
    sketch.g = new PGraphicsJava2D();
    sketch.g.setParent(sketch);
    // The chained assignment also sets the sketch's own width and height, so code that scales by
    // them sees 400 by 300.
    sketch.g.setSize(sketch.width = 400, sketch.height = 300);
    // beginDraw makes later drawing calls work without a window ever opening.
    sketch.g.beginDraw();
    return sketch;
  }

  /** Waits until a finished stream's Runnable has terminated PortAudio. */
  static void awaitTerminated() throws Exception {
    try {
      while (true) {
        // Succeeds only while PortAudio is initialized; once it has been terminated, check()
        // throws and ends the loop, and the test timeout bounds the wait.
        PortAudio.getDevices();
        Thread.sleep(50);
      }
    } catch (PortAudioException e) {
    }
  }

  /** Runs HelloPortAudio until it has printed lines "in bytes:" lines, then terminates it. */
  static String hello(int lines) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out, stderr = System.err;
    System.setOut(new PrintStream(out, true));
    // Stack traces from the stream's Runnable land in the same buffer as the printed lines.
    System.setErr(System.out);
    try {
      HelloPortAudio.main(new String[0]);
      // n occurrences give n + 1 pieces, so for lines = 40 this waits until a 40th report is
      // followed by more text. For lines = 0 it never waits, because split returns at least one
      // piece.
      while (out.toString().split("in bytes:").length <= lines) {
        Thread.sleep(50);
      }
      PortAudio.terminate();
      // The stream's Runnable then fails to terminate PortAudio again, and prints that.
      while (lines > 0 && !out.toString().contains("PortAudioException")) {
        Thread.sleep(50);
      }
    } finally {
      System.setOut(stdout);
      System.setErr(stderr);
    }
    return out.toString();
  }

  @Test(timeout = 20000)
  public void helloPrintsDevicesAndMinMaxRunningAcrossBuffers() throws Exception {
    input("B".repeat(100000));
    // 100000 'B' bytes come first and are read first; the appended 'A' bytes follow.
    input("A".repeat(1000000), StandardOpenOption.APPEND);
    String out = hello(40);
    assertTrue(out.startsWith("running\n0: out (in 0, out 128, 44100.0 Hz)\n1: in (in 128,"));
    String[] lines = out.split("\n");
    assertTrue(lines[3].endsWith(" min: 1000000.0 max: 0.0"));
    assertTrue(lines[4].endsWith(" min: 48.564705 max: 48.564705"));
    assertTrue(lines[42].endsWith(" min: 12.078431 max: 48.564705"));
  }

  @Test(timeout = 20000)
  public void deviceWithoutInputChannelsOpensNoStream() throws Exception {
    // With no file, device 1 is expected to list 0 input channels, and hello(0) returns without
    // waiting for reports.
    INPUT.delete();
    String out = hello(0);
    assertTrue(out.contains("\n1: in (in 0,"));
    assertFalse(out.contains("in bytes:") || out.contains("Exception"));
  }

  static class Plot extends PortAudioPlot
  {
    List<float[]> vertices = new ArrayList<float[]>();
    State state;
    int size, drawnInSetup;

    @Override
    public void setup() {
      super.setup();
      // Gives the audio thread time to deliver buffers while setup runs; drawnInSetup then shows
      // whether any drawing happened inside setup.
      delay(300);
      drawnInSetup = vertices.size();
    }

    @Override
    public void vertex(float x, float y) {
      vertices.add(new float[] { x, y });
      super.vertex(x, y);
    }

    @Override
    public State callback(ByteBuffer in, ByteBuffer out) {
      size = in.capacity();
      // Records the state returned to PortAudio, which the tests compare against ABORTED or
      // COMPLETE.
      return state = super.callback(in, out);
    }
  }

  @Test(timeout = 20000)
  public void plotDrawsItsBufferAcrossTheWindowAndAborts() throws Exception {
    input("B".repeat(100000));
    Plot plot = sketch(new Plot());
    // The first frame runs setup(); the callback draws only once the frame is done.
    plot.redraw();
    plot.handleDraw();
    awaitTerminated();
    assertEquals(0, plot.drawnInSetup);
    assertEquals(State.ABORTED, plot.state);
    // size is the buffer's capacity in bytes, as recorded by the callback.
    assertEquals(plot.size - 3, plot.vertices.size());
    // 150 is the vertical middle of the 300-pixel surface.
    float y = 150 + 48.564705F / 2;
    assertArrayEquals(new float[] { 0, y }, plot.vertices.get(0), 1e-3F);
    // x spreads indexes over the 400-pixel width: with size 1024, vertex 1020 sits at 400 * 1020 /
    // 1024 = 398.4375.
    assertArrayEquals(new float[] { 400F * (plot.size - 4) / plot.size, y },
      plot.vertices.get(plot.size - 4), 1e-3F);
  }

  @Test(timeout = 20000)
  public void plotSkipsNaNAndInfinities() throws Exception {
    // +infinity, NaN and -infinity at offsets 0, 4 and 8; finite values between.
    input("\0\0\u0080\u007f\0\0\u00c0\u007f\0\0\u0080\u00ff".repeat(1000));
    Plot plot = sketch(new Plot());
    // setup() is called directly here, without a frame.
    plot.setup();
    awaitTerminated();
    assertTrue(Float.isFinite(plot.min) && Float.isFinite(plot.max));
    for (float[] vertex : plot.vertices) {
      assertTrue(Float.isFinite(vertex[1]));
    }
  }

  static class Sketch extends PortAudioTest
  {
    /**
     * Stroke colours and vertex pairs are recorded in one list, in call order, so their
     * interleaving can be compared.
     */
    List<Object> drawn = new ArrayList<Object>();

    @Override
    public void stroke(int rgb) {
      drawn.add(rgb);
    }

    @Override
    public void vertex(float x, float y) {
      drawn.add(Arrays.asList(x, y));
    }
  }

  @Test(timeout = 20000)
  public void testSketchDrawsThroughPACallbackAndCompletes() throws Exception {
    input("B".repeat(100000));
    Sketch sketch = sketch(new Sketch());
    sketch.setup();
    // setup is expected to replace the 400 by 300 surface size with 800 by 800.
    assertEquals(Arrays.asList(800, 800), Arrays.asList(sketch.width, sketch.height));
    // The stream ends after one buffer, and its Runnable terminates PortAudio.
    awaitTerminated();
    assertEquals(Arrays.asList(sketch.c[1], Arrays.asList(0F, 48.564705F + 80),
      Arrays.asList(0F, 160F)), sketch.drawn.subList(0, 3));
    // A fresh PACallback given an empty input buffer and no output buffer is expected to report
    // COMPLETE.
    assertEquals(State.COMPLETE, sketch.new PACallback(sketch, 80, 0).callback(ByteBuffer.allocate(0), null));
  }
}
