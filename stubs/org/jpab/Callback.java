// Stand-in for the org.jpab binding, with only what src/main/java calls: the work is PortAudio's
// own (see PortAudio.java). Called from PortAudio's audio thread for every buffer.
package org.jpab;

import java.nio.ByteBuffer;

public interface Callback
{
  enum State { RUNNING, COMPLETE, ABORTED }

  State callback(ByteBuffer in, ByteBuffer out);
}
