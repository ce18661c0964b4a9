package club.daltelio.baselibrary.model

/**
 * One bottom tab by name: "home", "category", "prime", "cart", "user_center" or "video".
 */
class Identifier(var identifier: String) : NoProguard
