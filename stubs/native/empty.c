/* Stand-in for the engine's prebuilt libgnustl_shared.so, libfmodex.so and libfmodevent.so: empty
 * libraries, so that HorqueApplication's System.loadLibrary calls run unchanged. */
