package club.daltelio.baselibrary.model;

/**
 * Marks a model whose members keep their names (they are read and written by Gson).
 */
public interface NoProguard {
}
