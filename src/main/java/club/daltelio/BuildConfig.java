package club.daltelio;

public final class BuildConfig {
}
