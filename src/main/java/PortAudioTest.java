/*
 * Runs an 800 by 800 Processing sketch that opens one input-only PortAudio stream, on device index
 * 1 when it has input channels, and gives it a PACallback bound to the sketch. PACallback draws
 * each delivered buffer onto the sketch's canvas as vertical segments. Their colour and vertical
 * offset are picked from the device index, while draw repaints the background white every frame.
 */
import java.nio.ByteBuffer;

import org.jpab.Callback;
import org.jpab.Device;
import org.jpab.PortAudio;
import org.jpab.PortAudioException;
import org.jpab.Stream;
import org.jpab.StreamConfiguration;

import processing.core.PApplet;
import processing.core.PConstants;

public class PortAudioTest extends PApplet implements Callback
{
  PortAudio pa;
  int[] c = { color(192, 0, 0), color(0, 192, 0), color(0, 0, 192), 
    color(192, 192, 0), color(0, 192, 192), color(192, 0, 192), color(0), color(192), color(127) };

  public void setup() {
    size(800, 800);
    try {
      PortAudio.initialize();

      // The bounds let the loop run only for j = 1.
      for (int j = 1; j < 2; j++) {
        Device d = PortAudio.getDevices().get(j);
        if (d.getMaxInputChannels() > 0) {
          println(j + ":" + d.getName());
          StreamConfiguration sc = new StreamConfiguration();
          sc.setInputDevice(d);
          sc.setInputFormat(StreamConfiguration.SampleFormat.SIGNED_INTEGER_16);
          sc.setMode(StreamConfiguration.Mode.INPUT_ONLY);
          sc.setSampleRate(44100.0D);
          sc.setInputChannels(d.getMaxInputChannels());
          // With j = 1 the callback gets offset 80 and colour c[1], the green entry.
          Stream s = PortAudio.createStream(sc, new PACallback(this, j * 80, this.c[j]), new Runnable()
          {
            public void run() {
              try {
                PortAudio.terminate();
              } catch (PortAudioException e) {
                e.printStackTrace();
              }
            }
          });
          s.start();
        }
      }
    }
    catch (PortAudioException e) {
      e.printStackTrace();
    }
  }

  public void draw() {
    background(255);
  }

  public static void main(String[] args) {
    PApplet.main(PortAudioTest.class.getSimpleName());
  }

  @Override
  public State callback(ByteBuffer in, ByteBuffer out) {
    println("left:" + in.capacity());
    beginShape(LINES);
    for (int i = 0; i < in.capacity(); i++) {
      int v = in.getInt(i);
      if (i < 10) {
        println(i + ":" + v);
      }
      vertex(i, v);
      vertex(i, height);
    }
    endShape();

    return null;
  }

  public class PACallback
    implements Callback, PConstants
  {
    PApplet context;
    int offset = 0;
    int color;
    float min = 1000000.0F;
    /**
     * min and max persist across calls, so the printed extremes cover every buffer seen so far.
     */
    float max = 0.0F;

    PACallback(PApplet p5, int voff, int c) {
      this.context = p5;
      this.offset = voff;
      this.color = c;
    }

    public State callback(ByteBuffer in, ByteBuffer out) {
      System.out.println(in.capacity() + " min: " + this.min + " max:" + this.max);
      // pushStyle and popStyle confine the stroke change to this shape.
      this.context.pushStyle();
      this.context.stroke(this.color);
      this.context.beginShape(LINES);
      for (int i = 0; i < in.capacity() - 3; i++) {
        float v = in.getFloat(i);
        if (v > this.max) this.max = v;
        if (v < this.min) this.min = v;
        // Each pair of vertices is one LINES segment from v + offset to twice the offset; with
        // offset 80, a value of 10 gives a segment from y 90 to y 160.
        this.context.vertex(i, v + this.offset);
        this.context.vertex(i, this.offset * 2);
      }
      this.context.endShape();
      this.context.popStyle();
      return Callback.State.COMPLETE;
    }
  }
}
