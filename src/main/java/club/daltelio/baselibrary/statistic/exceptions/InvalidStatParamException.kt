package club.daltelio.baselibrary.statistic.exceptions

import java.security.InvalidParameterException

/**
 * Invalid stat param exception
 *
 */
class InvalidStatParamException : InvalidParameterException("Stat params is not valid, Please check again")
