/*
 * Runs a Processing sketch that opens an input-only PortAudio stream on device index 1 when that
 * device has input channels. The stream runs at a fixed 44100 Hz, and each buffer handed to
 * callback is plotted as line segments across the window. draw only saves a frame on request, and
 * stop shuts PortAudio down before the sketch itself stops.
 */
import java.nio.ByteBuffer;

import org.jpab.Callback;
import org.jpab.Device;
import org.jpab.PortAudio;
import org.jpab.PortAudioException;
import org.jpab.StreamConfiguration;

import processing.core.PApplet;

public class PortAudioPlot extends PApplet implements Callback
{
  float min = 1000000.0F;
  float max = 0.0F;

  public void setup() {
    try {
      PortAudio.initialize();

      for (Device d : PortAudio.getDevices()) {
		println(d);
	}

      Device d = PortAudio.getDevices().get(1);
      if (d.getMaxInputChannels() > 0) {
        println(d.getName());
        StreamConfiguration sc = new StreamConfiguration();
        sc.setInputDevice(d);
        sc.setInputFormat(StreamConfiguration.SampleFormat.SIGNED_INTEGER_16);
        sc.setMode(StreamConfiguration.Mode.INPUT_ONLY);
        sc.setSampleRate(44100.0D);
        sc.setInputChannels(d.getMaxInputChannels());

        PortAudio.createStream(sc, this, new Runnable()
        {
          public void run() {
            try {
              PortAudio.terminate();
            } catch (PortAudioException e) {
              e.printStackTrace();
            }
          }
        }).start();
      }
    } catch (PortAudioException e) {
      e.printStackTrace();
    }
  }

  public void draw()
  {
    if (keyPressed) {
      if (key == 's') {
        // Saves into the sketch's data folder, with #### replaced by the frame number; holding 's'
        // saves one file per frame.
        saveFrame(dataPath("frame-####.jpg"));
      }
    }
  }

  public void stop()
  {
    try {
      PortAudio.terminate();
    } catch (PortAudioException e) {
      e.printStackTrace();
    }
    super.stop();
  }

  /**
   * A frame and the stream's callback, which draws from PortAudio's thread, take turns.
   */
  public synchronized void handleDraw() {
    super.handleDraw();
  }

  public static void main(String[] args) {
    PApplet.main(PortAudioPlot.class.getSimpleName());
  }

  @Override
  public synchronized State callback(ByteBuffer in, ByteBuffer out) {
    int size = in.capacity();
    println("in size: " + size + " min: " + this.min + " max: " + this.max);
    background(255);
    beginShape(LINES);
    for (int i = 0; i < size - 3; i++) {
      float v = in.getFloat(i);
      // Non-finite values are skipped, so they reach neither the vertices nor min and max.
      if (Float.isNaN(v) || v == Float.POSITIVE_INFINITY || v == Float.NEGATIVE_INFINITY)
      {
        continue;
      }
      // x scales the byte index to the window width, so i 512 of size 1024 in a 100-pixel-wide
      // window gives x 50. y centres on the middle row, so with height 200 a value of 40 lands at
      // 100 + 20 = 120.
      float x = map(i, 0.0F, size, 0.0F, width);
      float y = height * 0.5F + v * 0.5F;
      if (v < this.min)
        this.min = v;
      if (v > this.max) {
        this.max = v;
      }
      vertex(x, y);
    }
    endShape();
    return Callback.State.ABORTED;
  }
}
