package club.daltelio.baselibrary.log.model

import club.daltelio.baselibrary.model.NoProguard

/**
 * Device ids (Android ids) listed by the server.
 */
data class DeviceData(val deviceIds: List<String> = emptyList()) : NoProguard
