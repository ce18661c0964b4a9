package club.daltelio.router;

public final class R {

    private R() {
    }
}
