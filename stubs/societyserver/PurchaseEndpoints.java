package societyserver;

/**
 * The stand-in server's purchase request endpoints (#9).
 */
class PurchaseEndpoints {

    static void register(final StandInServer server) {
    }

}
