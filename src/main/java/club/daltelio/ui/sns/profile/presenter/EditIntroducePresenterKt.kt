/*
 * Process-wide Config cache that EditIntroducePresenter reads and fills.
 */
@file:JvmName("EditIntroducePresenterKt")

package club.daltelio.ui.sns.profile.presenter

import club.daltelio.ui.login.model.Config

var config: Config? = null
