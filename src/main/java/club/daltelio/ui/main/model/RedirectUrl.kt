/*
 * Immutable first-open result: whether to redirect, and the redirect target.
 */
package club.daltelio.ui.main.model

data class RedirectUrl(

        /**
         * 是否需要跳转
         */
        val needRedirect: Boolean,

        /**
         * 跳转地址
         */
        val adRedirectUrl: String
)
