// Stand-in for FMOD's Android audio device, which feeds the engine's FMOD mixer to the speaker:
// here it only keeps whether the app has it running.
package org.fmod;

public class FMODAudioDevice {
    public boolean running;

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }
}
