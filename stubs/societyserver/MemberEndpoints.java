package societyserver;

/**
 * The stand-in server's member endpoints: registration, approval, editing, the approved members and the lookups their forms use (#4, #5).
 */
class MemberEndpoints {

    static void register(final StandInServer server) {
    }

}
