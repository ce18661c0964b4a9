package club.daltelio.ui.login.model

/**
 * The "users" block of a login GraphQL answer, e.g. {"users": {"login": {...}}}.
 */
class UserWrapper<T>(val users: T)
