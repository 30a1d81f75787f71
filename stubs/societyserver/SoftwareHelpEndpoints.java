package societyserver;

/**
 * The stand-in server's software help endpoints and ViewAndEMail (#13).
 */
class SoftwareHelpEndpoints {

    static void register(final StandInServer server) {
    }

}
