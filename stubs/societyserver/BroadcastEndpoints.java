package societyserver;

/**
 * The stand-in server's SMS, flash and e-mail broadcast endpoints (#11).
 */
class BroadcastEndpoints {

    static void register(final StandInServer server) {
    }

}
