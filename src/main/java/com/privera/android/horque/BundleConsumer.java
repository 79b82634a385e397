package com.privera.android.horque;

import android.os.Bundle;

// Receives the engine messages that HorqueActivity's own dispatch does not handle.
public interface BundleConsumer
{
    // Returns true when the message was handled, so no later consumer is offered it.
    boolean handleMessage(Bundle message);
}
