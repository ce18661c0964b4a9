package club.daltelio.baselibrary.statistic.model

import androidx.annotation.Keep

/**
 * A response whose body carries nothing the app reads; only success or failure matters.
 */
@Keep
class EmptyResponse
