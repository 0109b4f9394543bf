// Stand-in for the org.jpab binding: an error that PortAudio returned, with its text.
package org.jpab;

public class PortAudioException extends Exception
{
  public PortAudioException(String message) {
    super(message);
  }
}
