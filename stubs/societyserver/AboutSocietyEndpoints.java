package societyserver;

/**
 * The stand-in server's About Society endpoints (#10).
 */
class AboutSocietyEndpoints {

    static void register(final StandInServer server) {
    }

}
