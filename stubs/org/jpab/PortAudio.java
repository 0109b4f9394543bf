// Stand-in for the org.jpab binding, with only what src/main/java calls. The work is PortAudio's
// own: Debian's libportaudio2, reached through JNA.
package org.jpab;

import java.util.ArrayList;
import java.util.List;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.PointerByReference;

/**
 * The methods are synchronized: the Runnable of a finished stream calls in from its own thread.
 */
public class PortAudio
{
  interface Lib extends Library
  {
    Lib PA = Native.load("portaudio", Lib.class);

    @Structure.FieldOrder({ "structVersion", "name", "hostApi", "maxInputChannels", "maxOutputChannels",
      "defaultLowInputLatency", "defaultLowOutputLatency", "defaultHighInputLatency",
      "defaultHighOutputLatency", "defaultSampleRate" })
    class DeviceInfo extends Structure
    {
      public int structVersion;
      public String name;
      public int hostApi, maxInputChannels, maxOutputChannels;
      public double defaultLowInputLatency, defaultLowOutputLatency, defaultHighInputLatency,
        defaultHighOutputLatency, defaultSampleRate;
    }

    @Structure.FieldOrder({ "device", "channelCount", "sampleFormat", "suggestedLatency",
      "hostApiSpecificStreamInfo" })
    class StreamParameters extends Structure
    {
      public int device, channelCount;
      public NativeLong sampleFormat;
      public double suggestedLatency;
      public Pointer hostApiSpecificStreamInfo;
    }

    interface StreamCallback extends com.sun.jna.Callback
    {
      int invoke(Pointer input, Pointer output, NativeLong frameCount, Pointer timeInfo,
        NativeLong statusFlags, Pointer userData);
    }

    interface FinishedCallback extends com.sun.jna.Callback
    {
      void invoke(Pointer userData);
    }

    int Pa_Initialize();
    int Pa_Terminate();
    int Pa_GetDeviceCount();
    DeviceInfo Pa_GetDeviceInfo(int device);
    int Pa_OpenStream(PointerByReference stream, StreamParameters input, StreamParameters output,
      double sampleRate, NativeLong framesPerBuffer, NativeLong flags, StreamCallback callback,
      Pointer userData);
    int Pa_SetStreamFinishedCallback(Pointer stream, FinishedCallback callback);
    int Pa_StartStream(Pointer stream);
    String Pa_GetErrorText(int error);
  }

  public static synchronized void initialize() throws PortAudioException {
    check(Lib.PA.Pa_Initialize());
  }

  public static synchronized void terminate() throws PortAudioException {
    check(Lib.PA.Pa_Terminate());
  }

  /** The devices in PortAudio's order, so that a device's list index is its PortAudio index. */
  public static synchronized List<Device> getDevices() throws PortAudioException {
    int count = check(Lib.PA.Pa_GetDeviceCount());
    List<Device> devices = new ArrayList<Device>();
    for (int i = 0; i < count; i++) {
      devices.add(new Device(i, Lib.PA.Pa_GetDeviceInfo(i)));
    }
    return devices;
  }

  /** Opens an input stream, letting PortAudio choose the buffer size; finished runs once it ends. */
  public static synchronized Stream createStream(StreamConfiguration config, Callback callback,
    Runnable finished) throws PortAudioException {
    Lib.StreamParameters input = new Lib.StreamParameters();
    input.device = config.inputDevice.index;
    input.channelCount = config.inputChannels;
    input.sampleFormat = new NativeLong(config.inputFormat.paFormat);
    input.suggestedLatency = config.inputLatency;
    Stream stream = new Stream(callback, config.inputChannels * config.inputFormat.bytes, finished);
    PointerByReference handle = new PointerByReference();
    check(Lib.PA.Pa_OpenStream(handle, input, null, config.sampleRate, new NativeLong(0),
      new NativeLong(0), stream.audio, null));
    stream.handle = handle.getValue();
    return stream;
  }

  static int check(int result) throws PortAudioException {
    if (result < 0) {
      throw new PortAudioException(Lib.PA.Pa_GetErrorText(result));
    }
    return result;
  }
}
