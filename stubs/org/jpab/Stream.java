// Stand-in for the org.jpab binding: an open PortAudio stream.
package org.jpab;

import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;

import com.sun.jna.Pointer;

public class Stream
{
  final PortAudio.Lib.StreamCallback audio;
  private final PortAudio.Lib.FinishedCallback onFinished;
  private final CountDownLatch done = new CountDownLatch(1);
  private final Runnable finished;
  Pointer handle;

  Stream(final Callback callback, final int frameBytes, Runnable finished) {
    this.finished = finished;
    // Each buffer of input samples goes to callback; RUNNING, COMPLETE and ABORTED stand in the
    // order of paContinue, paComplete and paAbort.
    this.audio = (input, output, frames, time, flags, user) -> callback.callback(
      input.getByteBuffer(0, frames.longValue() * frameBytes).order(ByteOrder.nativeOrder()), null)
      .ordinal();
    this.onFinished = user -> done.countDown();
  }

  /**
   * finished runs on a thread of its own once the stream has ended, not on PortAudio's audio thread
   * (Pa_Terminate fails there); that thread keeps the program alive until then.
   */
  public void start() throws PortAudioException {
    PortAudio.check(PortAudio.Lib.PA.Pa_SetStreamFinishedCallback(handle, onFinished));
    PortAudio.check(PortAudio.Lib.PA.Pa_StartStream(handle));
    new Thread(() -> {
      try {
        done.await();
        finished.run();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }).start();
  }
}
