/*
 * Holds two integer experiment switches, carried by LoginExperimentResponseData.
 */
package club.daltelio.ui.splash.model

import club.daltelio.baselibrary.model.NoProguard

data class ExperimentConfig(var useRNLogin:Int, var newCid:Int):NoProguard
