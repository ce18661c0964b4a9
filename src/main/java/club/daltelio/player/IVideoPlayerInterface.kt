package club.daltelio.player

/**
 * Declares no members, so implementing it requires no methods.
 */
interface IVideoPlayerInterface
