package societyserver;

/**
 * The stand-in server's defaulter and notification endpoints (#8).
 */
class DefaulterEndpoints {

    static void register(final StandInServer server) {
    }

}
