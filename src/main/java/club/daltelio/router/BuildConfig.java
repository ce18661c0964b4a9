package club.daltelio.router;

public final class BuildConfig {
}
