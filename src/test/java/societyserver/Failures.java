package societyserver;

/**
 * Test helper: makes an endpoint of the stand-in server fail (HTTP 500), and registers the member,
 * helper, broadcast, notification and meeting endpoints again afterwards.
 */
public class Failures {

    public static void fail(StandInServer server, String endpoint) {
        server.on(endpoint, body -> {
            throw new IllegalStateException("down");
        });
    }

    public static void restore(StandInServer server) {
        MemberEndpoints.register(server);
        HelperEndpoints.register(server);
        BroadcastEndpoints.register(server);
        DefaulterEndpoints.register(server);
        MeetingEndpoints.register(server);
    }

}
