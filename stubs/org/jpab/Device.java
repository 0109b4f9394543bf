// Stand-in for the org.jpab binding: what PortAudio tells of one of its devices.
package org.jpab;

public class Device
{
  final int index;
  private final PortAudio.Lib.DeviceInfo info;

  Device(int index, PortAudio.Lib.DeviceInfo info) {
    this.index = index;
    this.info = info;
  }

  public String getName() {
    return info.name;
  }

  public int getMaxInputChannels() {
    return info.maxInputChannels;
  }

  public double getDefaultSampleRate() {
    return info.defaultSampleRate;
  }

  public double getDefaultLowInputLatency() {
    return info.defaultLowInputLatency;
  }

  @Override
  public String toString() {
    return index + ": " + info.name + " (in " + info.maxInputChannels + ", out "
      + info.maxOutputChannels + ", " + info.defaultSampleRate + " Hz)";
  }
}
