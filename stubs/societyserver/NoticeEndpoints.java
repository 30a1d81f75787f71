package societyserver;

/**
 * The stand-in server's notice endpoints (#12).
 */
class NoticeEndpoints {

    static void register(final StandInServer server) {
    }

}
