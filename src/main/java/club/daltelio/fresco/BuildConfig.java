package club.daltelio.fresco;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
