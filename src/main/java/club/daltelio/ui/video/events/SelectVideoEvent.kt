/*
 * Carries one chosen VideoInfo, which can be reassigned after creation.
 */
package club.daltelio.ui.video.events

import club.daltelio.ui.video.model.VideoInfo

class SelectVideoEvent(var videoInfo: VideoInfo)
