/*
 * Pairs a payload of any type with a mutable integer type tag.
 */
package club.daltelio.ui.sns.profile.model

data class SnsBaseModel<T>(var type: Int, var data: T)
