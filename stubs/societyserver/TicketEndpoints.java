package societyserver;

/**
 * The stand-in server's ticket endpoints (#7).
 */
class TicketEndpoints {

    static void register(final StandInServer server) {
    }

}
