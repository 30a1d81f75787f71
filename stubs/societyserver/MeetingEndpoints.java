package societyserver;

/**
 * The stand-in server's meeting endpoints (#6).
 */
class MeetingEndpoints {

    static void register(final StandInServer server) {
    }

}
