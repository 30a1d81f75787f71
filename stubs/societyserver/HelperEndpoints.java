package societyserver;

/**
 * The stand-in server's helper (staff) endpoints (#5).
 */
class HelperEndpoints {

    static void register(final StandInServer server) {
    }

}
