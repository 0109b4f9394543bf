/*
 * Lists every PortAudio device, then, if the device at index 1 has input channels, opens an
 * input-only stream on it. The stream uses that device's default sample rate and low input
 * latency, all of its input channels and 16-bit signed samples. Each buffer the stream delivers
 * goes to callback, which prints the buffer size with the running extremes and then widens min and
 * max.
 */
import java.nio.ByteBuffer;

import org.jpab.Callback;
import org.jpab.Device;
import org.jpab.PortAudio;
import org.jpab.PortAudioException;
import org.jpab.StreamConfiguration;

public class HelloPortAudio implements Callback, Runnable
{
  /**
   * With these start values, the first reading below a million replaces min, and max stays 0
   * unless some reading is positive.
   */
  private float min = 1000000.0F;
  private float max = 0.0F;

  public static void main(String[] args) {
    HelloPortAudio hpa = new HelloPortAudio();
    try
    {
      PortAudio.initialize();

      for (Device d : PortAudio.getDevices()) {
		System.out.println(d);
	}

      Device d = PortAudio.getDevices().get(1);
      if (d.getMaxInputChannels() > 0) {
        StreamConfiguration sc = new StreamConfiguration();
        sc.setInputDevice(d);
        sc.setInputFormat(StreamConfiguration.SampleFormat.SIGNED_INTEGER_16);
        sc.setMode(StreamConfiguration.Mode.INPUT_ONLY);
        sc.setSampleRate(d.getDefaultSampleRate());
        sc.setInputChannels(d.getMaxInputChannels());
        sc.setInputLatency(d.getDefaultLowInputLatency());
        PortAudio.createStream(sc, hpa, new Runnable()
        {
          public void run() {
            try
            {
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

  @Override
  public State callback(ByteBuffer in, ByteBuffer out) {
    System.out.println("in bytes:" + in.capacity() + " min: " + this.min + " max: " + this.max);
    // getFloat reads four bytes at absolute byte index i, so stopping three short of capacity
    // keeps each read inside the buffer.
    for (int i = 0; i < in.capacity() - 3; i++) {
      float v = in.getFloat(i);
      if (v > this.max) this.max = v;
      if (v < this.min) this.min = v;
    }
    return Callback.State.RUNNING;
  }

  public HelloPortAudio()
  {
    run();
  }

  @Override
  public void run()
  {
    System.out.println("running");
  }
}
