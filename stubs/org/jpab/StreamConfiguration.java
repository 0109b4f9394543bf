// Stand-in for the org.jpab binding: the settings of an input stream that PortAudio opens.
package org.jpab;

public class StreamConfiguration
{
  public enum SampleFormat
  {
    SIGNED_INTEGER_16(0x8, 2);

    final int paFormat;
    final int bytes;

    SampleFormat(int paFormat, int bytes) {
      this.paFormat = paFormat;
      this.bytes = bytes;
    }
  }

  public enum Mode { INPUT_ONLY }

  Device inputDevice;
  SampleFormat inputFormat;
  Mode mode;
  double sampleRate;
  int inputChannels;
  double inputLatency;

  public void setInputDevice(Device inputDevice) {
    this.inputDevice = inputDevice;
  }

  public void setInputFormat(SampleFormat inputFormat) {
    this.inputFormat = inputFormat;
  }

  public void setMode(Mode mode) {
    this.mode = mode;
  }

  public void setSampleRate(double sampleRate) {
    this.sampleRate = sampleRate;
  }

  public void setInputChannels(int inputChannels) {
    this.inputChannels = inputChannels;
  }

  public void setInputLatency(double inputLatency) {
    this.inputLatency = inputLatency;
  }
}
