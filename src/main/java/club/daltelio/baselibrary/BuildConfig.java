package club.daltelio.baselibrary;

public final class BuildConfig {
}
