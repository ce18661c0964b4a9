package club.daltelio.stubserver;

/**
 * Paths of the profile/comment screens that reach a handler of {@link SnsRoutes} under another base:
 * the comment dialog posts through BaseRetrofit.getGQInstance(), whose base URL adds "node-api/v1/app/".
 */
final class ProfileRoutes {
    private ProfileRoutes() {
    }

    static void install(StubServer s) {
        s.alias("node-api/v1/app/" + SnsRoutes.SNS + "note/review/add.do", SnsRoutes.SNS + "note/review/add.do");
    }
}
