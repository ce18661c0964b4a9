/*
 * Wraps one TokenInfo; not a data class, so equality is by reference.
 */
package club.daltelio.ui.sns.publish.models

import club.daltelio.baselibrary.model.NoProguard

class TokenResponse(
        var tokenInfo: TokenInfo
) : NoProguard
