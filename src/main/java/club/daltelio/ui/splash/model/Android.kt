/*
 * Holds two string identifiers, with property names kept in snake_case.
 */
package club.daltelio.ui.splash.model

data class Android(var identity_pool_id:String, var application_arn:String)
